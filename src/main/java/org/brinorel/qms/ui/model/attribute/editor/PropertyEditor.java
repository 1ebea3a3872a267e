package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;

/**
 * Edits one value through a field editor, which is made on the first call of getFieldEditor.
 */
public abstract class PropertyEditor
{
	private String labelText = "";
	private QMSFieldEditor fieldEditor;

	public String getLabelText()
	{
		return labelText;
	}

	public void setLabelText(String labelText)
	{
		this.labelText = labelText;
	}

	/**
	 * Later calls return the field editor made by the first, whatever parent they pass.
	 */
	public QMSFieldEditor getFieldEditor(Composite parent)
	{
		if (fieldEditor == null)
		{
			fieldEditor = createFieldEditor(parent);
		}
		return fieldEditor;
	}

	protected abstract QMSFieldEditor createFieldEditor(Composite parent);

	public abstract Object getValue();

	public abstract void setValue(Object value);

	public void dispose()
	{
		if (fieldEditor != null)
		{
			fieldEditor.dispose();
			fieldEditor = null;
		}
	}
}
