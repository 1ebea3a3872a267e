package org.brinorel.qms.ui.forms;

import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A form whose top control holds the client area that the subclass creates.
 */
public abstract class DefaultForm implements IForm
{
	private Control control;

	/**
	 * getControl() returns the top control already while createClientArea runs.
	 */
	public Control createControl(Composite parent, IWidgetSettings settings)
	{
		Composite composite = WidgetToolkit.createComposite(parent, SWT.NONE, 1);
		settings.setupControl(composite);
		control = composite;
		createClientArea(composite, settings);
		return composite;
	}

	protected abstract Control createClientArea(Composite parent, IWidgetSettings settings);

	public Control getControl()
	{
		return control;
	}

	public void dispose()
	{
		if (control != null && !control.isDisposed())
		{
			control.dispose();
		}
		control = null;
	}
}
