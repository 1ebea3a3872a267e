package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

/**
 * A combo box offering the items of its input. What the user picks or types becomes the input's
 * value.
 */
public class ComboBoxFieldEditor extends QMSFieldEditor
{
	private final DefaultComboBoxValueAdapter input;
	private boolean dropDown = false;
	private Combo comboField;

	public ComboBoxFieldEditor(String labelText, IWidgetSettings settings, DefaultComboBoxValueAdapter input)
	{
		super(labelText, settings);
		this.input = input;
	}

	public boolean isDropDown()
	{
		return dropDown;
	}

	/**
	 * A drop-down combo is read-only: the user picks from its list. Set it before getControls.
	 */
	public void setDropDown(boolean dropDown)
	{
		this.dropDown = dropDown;
	}

	public Combo getComboField()
	{
		return comboField;
	}

	protected Control createField(Composite parent)
	{
		comboField = new Combo(parent, dropDown ? SWT.DROP_DOWN | SWT.READ_ONLY : SWT.DROP_DOWN);
		settings.setupControl(comboField);
		for (Object element : input.getElements())
		{
			comboField.add(String.valueOf(element));
		}
		Listener listener = event -> input.setValue(comboField.getText());
		comboField.addListener(SWT.Modify, listener);
		comboField.addListener(SWT.Selection, listener);
		return comboField;
	}
}
