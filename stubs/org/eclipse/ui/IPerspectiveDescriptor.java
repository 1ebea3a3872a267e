/*
 * Stand-in for the Eclipse workbench's IPerspectiveDescriptor: only the member that this plug-in
 * calls.
 */
package org.eclipse.ui;

public interface IPerspectiveDescriptor {
	public String getId();
}
