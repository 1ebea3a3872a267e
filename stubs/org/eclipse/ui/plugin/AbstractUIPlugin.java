/*
 * Stand-in for the Eclipse workbench's AbstractUIPlugin: only the member that this plug-in calls.
 * The dialog settings live in memory for as long as the plug-in instance does.
 */
package org.eclipse.ui.plugin;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;

public abstract class AbstractUIPlugin {
	private IDialogSettings dialogSettings;

	public IDialogSettings getDialogSettings() {
		if (dialogSettings == null) {
			dialogSettings = new DialogSettings("Workbench");
		}
		return dialogSettings;
	}
}
