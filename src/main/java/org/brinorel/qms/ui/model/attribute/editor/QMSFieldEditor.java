/*
 * Base class for a labelled field. getControls makes a label with the settings' look, then asks
 * the subclass for its field, and keeps both controls for dispose.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A label and the field that edits a value.
 */
public abstract class QMSFieldEditor
{
	private final String labelText;
	protected final IWidgetSettings settings;
	/**
	 * Stays empty until getControls runs, so a dispose before that call has nothing to dispose.
	 */
	private Control[] controls = new Control[0];

	protected QMSFieldEditor(String labelText, IWidgetSettings settings)
	{
		this.labelText = labelText;
		this.settings = settings;
	}

	/**
	 * Makes the label, then the field, in the parent.
	 */
	public Control[] getControls(Composite parent)
	{
		Label label = new Label(parent, SWT.NONE);
		settings.setupControl(label);
		label.setText(labelText);
		// Each call makes new controls and replaces this array, so dispose reaches only the
		// controls from the last call.
		controls = new Control[] { label, createField(parent) };
		return controls;
	}

	protected abstract Control createField(Composite parent);

	public void dispose()
	{
		for (Control control : controls)
		{
			if (!control.isDisposed())
			{
				control.dispose();
			}
		}
	}
}
