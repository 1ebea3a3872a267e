/*
 * Static helpers that create grid-laid composites and labels with shared layout defaults.
 */
package org.brinorel.qms.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WidgetToolkit {
	private WidgetToolkit() {
	}

	/**
	 * A composite with a GridLayout of the given columns, and GridData that grabs horizontal space.
	 */
	public static Composite createComposite(Composite parent, int style, int columns) {
		Composite composite = new Composite(parent, style);
		// false lets each column take its own width instead of an equal share.
		composite.setLayout(new GridLayout(columns, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return composite;
	}

	public static Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		// A default GridData puts the label in its grid cell at its own size.
		label.setLayoutData(new GridData());
		return label;
	}
}
