package org.brinorel.qms.ui.forms;

import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Holds its forms in a scrolled composite, which scrolls when they outgrow it.
 */
public class ScrolledFormContainer extends DefaultFormContainer
{
	/**
	 * Returns the ScrolledComposite, with GridData layout data.
	 */
	public Control createControl(Composite parent, IWidgetSettings settings)
	{
		ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		settings.setupControl(scrolled);
		scrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Control content = super.createControl(scrolled, settings);
		scrolled.setContent(content);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		scrolled.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return scrolled;
	}
}
