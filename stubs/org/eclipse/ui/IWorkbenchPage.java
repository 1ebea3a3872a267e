/*
 * Stand-in for the Eclipse workbench's IWorkbenchPage: only the member that this plug-in calls.
 */
package org.eclipse.ui;

public interface IWorkbenchPage {
	public IPerspectiveDescriptor getPerspective();
}
