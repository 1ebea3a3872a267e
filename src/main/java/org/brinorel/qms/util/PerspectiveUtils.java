/*
 * Reads the id of the perspective in the active workbench window's active page.
 */
package org.brinorel.qms.util;

import org.eclipse.ui.PlatformUI;

public class PerspectiveUtils {
	private PerspectiveUtils() {
	}

	public static String getCurrentPerspectiveId() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();
	}
}
