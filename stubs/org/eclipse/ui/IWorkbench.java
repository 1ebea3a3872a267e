/*
 * Stand-in for the Eclipse workbench's IWorkbench: only the members that this plug-in and its
 * example call.
 */
package org.eclipse.ui;

public interface IWorkbench {
	public IWorkbenchWindow getActiveWorkbenchWindow();

	public IWorkbenchPage showPerspective(String perspectiveId, IWorkbenchWindow window);
}
