package org.brinorel.qms.ui.forms;

import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Listener;

/**
 * A form under a heading that the user clicks to collapse and expand it.
 */
public abstract class ExpandableForm extends DefaultForm
{
	private String headingText = "";
	private ExpandBar expandBar;

	public void setHeadingText(String headingText)
	{
		this.headingText = headingText;
	}

	/**
	 * Returns the expand bar, whose one item holds the form's control.
	 */
	public Control createControl(Composite parent, IWidgetSettings settings)
	{
		expandBar = new ExpandBar(parent, SWT.NONE);
		settings.setupControl(expandBar);
		expandBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ExpandItem item = new ExpandItem(expandBar, SWT.NONE);
		item.setText(headingText);
		Control client = super.createControl(expandBar, settings);
		item.setControl(client);
		item.setHeight(client.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		item.setExpanded(true);
		// The bar's size changes with the item, so its parents are laid out again.
		Listener relayout = event -> expandBar.requestLayout();
		expandBar.addListener(SWT.Expand, relayout);
		expandBar.addListener(SWT.Collapse, relayout);
		return expandBar;
	}

	public void dispose()
	{
		super.dispose();
		if (expandBar != null && !expandBar.isDisposed())
		{
			expandBar.dispose();
		}
		expandBar = null;
	}
}
