/*
 * Stand-in for the Eclipse workbench's IWorkbenchWindow: only the member that this plug-in calls.
 */
package org.eclipse.ui;

public interface IWorkbenchWindow {
	public IWorkbenchPage getActivePage();
}
