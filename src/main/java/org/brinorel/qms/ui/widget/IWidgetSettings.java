package org.brinorel.qms.ui.widget;

import org.eclipse.swt.widgets.Control;

/**
 * The look of a product's forms, handed in by whoever shows them.
 */
public interface IWidgetSettings
{
	/**
	 * Gives the control the settings' look.
	 */
	public void setupControl(Control control);

	/**
	 * The SWT style bits for a kind of control, such as "Button.Style".
	 */
	public int getStyle(String key);
}
