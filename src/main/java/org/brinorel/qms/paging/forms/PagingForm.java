package org.brinorel.qms.paging.forms;

import java.util.function.IntUnaryOperator;

import org.brinorel.qms.paging.model.PagingModel;
import org.brinorel.qms.ui.forms.DefaultForm;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Buttons to the first, previous, next and last page of the paging model, around a label with the
 * current page. A button moves the model, then runs search().
 */
public abstract class PagingForm extends DefaultForm
{
	private PagingModel pagingModel;

	private Button firstButton;
	private Button previousButton;
	private Button nextButton;
	private Button lastButton;
	private Label pageLabel;

	public abstract void search();

	public PagingModel getPagingModel()
	{
		return pagingModel;
	}

	public void setPagingModel(PagingModel pagingModel)
	{
		this.pagingModel = pagingModel;
	}

	protected Control createClientArea(Composite parent, IWidgetSettings settings)
	{
		Composite main = WidgetToolkit.createComposite(parent, SWT.NONE, 5);
		settings.setupControl(main);

		firstButton = createButton(main, settings, "<<", page -> 0);
		previousButton = createButton(main, settings, "<", page -> page - 1);
		pageLabel = WidgetToolkit.createLabel(main, "");
		settings.setupControl(pageLabel);
		nextButton = createButton(main, settings, ">", page -> page + 1);
		lastButton = createButton(main, settings, ">>", page -> pagingModel.getPageCount() - 1);

		refreshButtonsOnActions();
		return main;
	}

	private Button createButton(Composite parent, IWidgetSettings settings, String text, final IntUnaryOperator move)
	{
		Button button = new Button(parent, settings.getStyle("Button.Style"));
		settings.setupControl(button);
		button.setText(text);
		button.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				pagingModel.setPage(move.applyAsInt(pagingModel.getPage()));
				search();
				refreshPagingForm(true);
				refreshButtonsOnActions();
			}
		});
		return button;
	}

	public void refreshButtons(boolean enabled)
	{
		enableButtons(enabled, enabled);
	}

	private void enableButtons(boolean back, boolean forward)
	{
		firstButton.setEnabled(back);
		previousButton.setEnabled(back);
		nextButton.setEnabled(forward);
		lastButton.setEnabled(forward);
	}

	/**
	 * Shows the model's page in the label, and lays the label's parents out again for the new text
	 * when layout is set.
	 */
	public void refreshPagingForm(boolean layout)
	{
		pageLabel.setText(pagingModel == null ? "" : "Page " + (pagingModel.getPage() + 1) + " of " + pagingModel.getPageCount());
		if (layout)
		{
			pageLabel.getShell().layout(new Control[] { pageLabel });
		}
	}

	/**
	 * Enables each button only where the model allows that move.
	 */
	public void refreshButtonsOnActions()
	{
		boolean back = pagingModel != null && pagingModel.getPage() > 0;
		boolean forward = pagingModel != null && pagingModel.getPage() < pagingModel.getPageCount() - 1;
		enableButtons(back, forward);
	}
}
