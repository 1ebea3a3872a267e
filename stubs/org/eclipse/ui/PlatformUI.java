/*
 * Stand-in for the Eclipse workbench: one workbench with one window and one page, whose
 * perspective is the one last opened with IWorkbench.showPerspective.
 */
package org.eclipse.ui;

public final class PlatformUI {
	private static IPerspectiveDescriptor perspective;

	private static final IWorkbenchPage PAGE = () -> perspective;

	private static final IWorkbenchWindow WINDOW = () -> PAGE;

	private static final IWorkbench WORKBENCH = new IWorkbench() {
		public IWorkbenchWindow getActiveWorkbenchWindow() {
			return WINDOW;
		}

		public IWorkbenchPage showPerspective(String perspectiveId, IWorkbenchWindow window) {
			perspective = () -> perspectiveId;
			return window.getActivePage();
		}
	};

	private PlatformUI() {
	}

	public static IWorkbench getWorkbench() {
		return WORKBENCH;
	}
}
