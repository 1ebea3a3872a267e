/*
 * A piece of UI that builds its control under a parent, returns it, and disposes it.
 */
package org.brinorel.qms.ui.forms;

import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IForm
{
	public Control createControl(Composite parent, IWidgetSettings settings);

	public Control getControl();

	public void dispose();
}
