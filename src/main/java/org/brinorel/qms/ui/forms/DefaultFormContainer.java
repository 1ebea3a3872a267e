/*
 * Builds a one-column composite and has each added form create its control inside it, in list
 * order. dispose disposes every form, empties the list and then disposes the composite.
 */
package org.brinorel.qms.ui.forms;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Holds forms one under another, in the order they were added.
 */
public class DefaultFormContainer
{
	private List<IForm> forms = new ArrayList<IForm>();
	private Control control;

	public void addForm(IForm form)
	{
		forms.add(form);
	}

	public Control createControl(Composite parent, IWidgetSettings settings)
	{
		Composite composite = WidgetToolkit.createComposite(parent, SWT.NONE, 1);
		settings.setupControl(composite);
		for (IForm form : forms)
		{
			form.createControl(composite, settings);
		}
		// Assigned only after every form has been created.
		control = composite;
		return composite;
	}

	public void dispose()
	{
		for (IForm form : forms)
		{
			form.dispose();
		}
		// Once cleared, a later createControl builds an empty composite.
		forms.clear();
		if (control != null && !control.isDisposed())
		{
			control.dispose();
		}
		control = null;
	}
}
