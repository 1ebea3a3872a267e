/*
 * Connects a property editor to a combo box. getValue and setValue go straight to the input
 * adapter, and the field editor is a ComboBoxFieldEditor over that same adapter. As a result, a
 * value the user picks or types is what getValue returns.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits the value of its input, a combo box value adapter, in a combo box.
 */
public class ComboBoxEditor extends PropertyEditor
{
	private final IWidgetSettings settings;
	private DefaultComboBoxValueAdapter input;

	public ComboBoxEditor(IWidgetSettings settings)
	{
		this.settings = settings;
	}

	public DefaultComboBoxValueAdapter getInput()
	{
		return input;
	}

	public void setInput(DefaultComboBoxValueAdapter input)
	{
		this.input = input;
	}

	/**
	 * The input must be set before the first getFieldEditor call, because the field editor keeps
	 * the adapter it is given.
	 */
	protected QMSFieldEditor createFieldEditor(Composite parent)
	{
		return new ComboBoxFieldEditor(getLabelText(), settings, input);
	}

	public Object getValue()
	{
		return input.getValue();
	}

	public void setValue(Object value)
	{
		input.setValue(value);
	}

	public void dispose()
	{
		// The adapter's listeners are removed before the field editor's controls are disposed.
		if (input != null)
		{
			input.dispose();
		}
		super.dispose();
	}
}
