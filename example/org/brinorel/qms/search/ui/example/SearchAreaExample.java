/*
 * Builds a standalone search panel and answers its searches with sample data. logIn starts the
 * plug-in, opens the assessment perspective and stores the role and client flag in that
 * perspective's session. createSearchArea then defines three criteria and builds the panel, and a
 * SampleResults listener answers each search. logIn runs before createSearchArea, and the test
 * class builds the panel in the same order. main then runs the SWT event loop until the shell is
 * closed.
 */
package org.brinorel.qms.search.ui.example;

import java.util.ArrayList;
import java.util.Collection;

import org.brinorel.qms.paging.model.PagingModel;
import org.brinorel.qms.search.ui.SearchUIPlugin;
import org.brinorel.qms.search.ui.forms.SearchArea;
import org.brinorel.qms.search.ui.forms.SearchForm;
import org.brinorel.qms.search.ui.util.SearchEvent;
import org.brinorel.qms.search.ui.util.SearchListener;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.PerspectiveUtils;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Shows the search panel as a view of the product does: the user's role is the first argument.
 * Searches print their criteria and answer with 25 sample rows, 10 a page.
 */
public class SearchAreaExample
{
	/**
	 * logIn opens this perspective, so getCurrentPerspectiveId, and with it the session key,
	 * returns this id.
	 */
	public static final String PERSPECTIVE_ID = "org.brinorel.qms.perspective.assessment";

	/**
	 * Indexed by the status values 0 to 2; the test expects picking In Review to send the Integer
	 * 1.
	 */
	static final String[] STATUS_LABELS = { "Open", "In Review", "Closed" };

	public static final IWidgetSettings SETTINGS = new IWidgetSettings()
	{
		public void setupControl(Control control)
		{
			// A background of its own would hide a check button's mark under GTK.
			if (!(control instanceof Button))
			{
				control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			}
		}

		// Every key gets SWT.PUSH, so the paging buttons made with the Button.Style key are push
		// buttons.
		public int getStyle(String key)
		{
			return SWT.PUSH;
		}
	};

	public static void main(String[] args)
	{
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Search");
		shell.setLayout(new GridLayout());
		logIn(args.length > 0 ? args[0] : "System Administrator");
		SearchArea area = createSearchArea(shell);
		area.getSearchForm().addSearchListener(new SampleResults(area.getSearchForm()));
		shell.setSize(900, 300);
		shell.open();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		display.dispose();
	}

	/**
	 * Starts the plug-in, opens the perspective and logs the user into its session.
	 */
	public static ISession logIn(String role)
	{
		// The constructor stores this instance as the one SearchUIPlugin.getDefault returns, and
		// the test reads dialog settings through it.
		new SearchUIPlugin();
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.showPerspective(PERSPECTIVE_ID, workbench.getActiveWorkbenchWindow());
		// Sessions are kept per perspective id in a static map, so later lookups for this
		// perspective get this same session and see these attributes.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		session.setAttribute("USER_ROLE", role);
		session.setAttribute("client", Boolean.TRUE);
		return session;
	}

	public static SearchArea createSearchArea(Composite parent)
	{
		// A criterion's operator list decides what its Condition combo offers; the test expects
		// Status to offer = and <>.
		SearchCriteria status = criteria("status", "Status", Operator.EQ, Operator.NE);
		status.setValues(new Object[] { 0, 1, 2 });
		status.setLabelProvider(new LabelProvider()
		{
			public String getText(Object element)
			{
				return STATUS_LABELS[(Integer) element];
			}
		});
		SearchCriteria name = criteria("name", "Resident Name", Operator.EQ, Operator.NE, Operator.LIKE);
		SearchCriteria room = criteria("room", "Room", Operator.EQ, Operator.LT, Operator.GT);

		SearchArea area = new SearchArea(true);
		// The criteria are set before createControl, and the test expects every row's field combo
		// to list their descriptions in this order.
		area.getSearchForm().setSearchCriteria(new SearchCriteria[] { status, name, room });
		area.createControl(parent, SETTINGS);
		return area;
	}

	private static SearchCriteria criteria(String fieldName, String fieldDesc, Operator... ops)
	{
		SearchCriteria criteria = new SearchCriteria();
		criteria.setFieldName(fieldName);
		criteria.setFieldDesc(fieldDesc);
		criteria.setOps(ops);
		return criteria;
	}

	/**
	 * Keeps the form so it can hand the results and a paging model back to it from inside the
	 * search callback.
	 */
	static class SampleResults implements SearchListener
	{
		private final SearchForm form;

		SampleResults(SearchForm form)
		{
			this.form = form;
		}

		public void searchPerformed(SearchEvent evt)
		{
			for (SearchCriteria sc : evt.getSearchCriteria())
			{
				System.out.println("criterion: " + sc.getFieldName() + " " + sc.getOp() + " " + sc.getValue());
			}
			ArrayList<String> rows = new ArrayList<String>();
			for (int i = 0; i < 25; i++)
			{
				rows.add("row " + i);
			}
			form.setSearchResults(rows);
			// 25 rows at 10 a page give (25 + 9) / 10 = 3 pages.
			form.getPagingForm().setPagingModel(new PagingModel(rows.size(), 10));
			// The first page, rows 0 to 9, is passed to refreshResults directly.
			refreshResults(rows.subList(0, 10));
		}

		public void refreshResults(Collection<?> results)
		{
			System.out.println("page: " + results);
		}
	}
}
