/*
 * Builds a search panel whose rows each pair a field-name combo, an operator combo and a value
 * combo, and turns their contents into SearchCriteria handed to registered SearchListeners. The
 * criteria array set before the controls are built decides which field names appear. Choosing a
 * name fills that row's operator and value combos and stores a clone of the matching criterion on
 * the row's CriteriaEditor. Pressing Search reads every row back, saves typed values as per-field
 * history in the plugin's dialog settings, and fires a SearchEvent. Paging buttons re-run the same
 * path, but once results are supplied through setSearchResults, listeners get a page sliced from
 * that collection. The showHidden and showAllLocks flags come from optional check boxes and travel
 * with each search.
 */
package org.brinorel.qms.search.ui.forms;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.brinorel.qms.paging.forms.PagingForm;
import org.brinorel.qms.paging.model.PagingModel;
import org.brinorel.qms.rcp.util.ProductUtil;
import org.brinorel.qms.search.ui.Messages;
import org.brinorel.qms.search.ui.SearchUIPlugin;
import org.brinorel.qms.search.ui.util.SearchEvent;
import org.brinorel.qms.search.ui.util.SearchListener;
import org.brinorel.qms.search.ui.util.SearchResultsUtil;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.forms.DefaultForm;
import org.brinorel.qms.ui.forms.ExpandableForm;
import org.brinorel.qms.ui.forms.IForm;
import org.brinorel.qms.ui.forms.ScrolledFormContainer;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxEditor;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * The nested forms and listeners below are inner classes, so they all read and write this
 * instance's criteria, cEditors, listeners, pagingForm, results and flags directly rather than
 * through parameters.
 */
public class SearchForm extends ExpandableForm
{
	/**
	 * Holds the SearchCriteriaForm built in createCriteriaForm; TabListener casts it back to that
	 * type to append rows.
	 */
	private IForm criteriaForm;
	private IForm buttonForm;
	/**
	 * Created as a PagingButtonForm in createPagingForm; it can be replaced through setPagingForm,
	 * and performSearch reads its paging model when slicing locally held results.
	 */
	private PagingForm pagingForm;

	/**
	 * Set to null by dispose, so adding or removing a listener after dispose throws a
	 * NullPointerException.
	 */
	private List<SearchListener> listeners = new ArrayList<SearchListener>();

	/**
	 * One entry per criteria row, in the order the rows were created; TabListener treats its size
	 * as the current row count.
	 */
	private List<CriteriaEditor> cEditors = new ArrayList<CriteriaEditor>();

	/**
	 * A single KeySelectionListener instance is registered on every row's key combo input; it
	 * tells rows apart by the event source.
	 */
	private PropertyChangeListener pcl = new KeySelectionListener();
	
	/**
	 * Flipped on every selection of the Show Hidden box rather than read from it, so it matches
	 * the box only because both start unchecked.
	 */
	private boolean showHidden = false;
	private boolean showAllLocks = false;
	/**
	 * Set only by the boolean constructor; together with the session's client attribute it decides
	 * whether the Show Locks box is built.
	 */
	private boolean assessmentPage = false;

	/**
	 * Must be set before the controls are created: an empty or null array means no rows are built,
	 * and the key combos take their items from it at row creation.
	 */
	private SearchCriteria[] criteria;

	/**
	 * Number of rows built up front, and also the cap TabListener checks before appending a row.
	 */
	private final int nRows = 4;

	private final int search_button_horizontal_indent = 20;// XXX:these could be
	// bound to dlg
	// setting
	private final int search_button_vertical_indent = 5;
	/**
	 * The three column widths are applied both to the header labels and to each row's composites,
	 * which keeps headers and combos lined up.
	 */
	private final int field_name_column_width = 150;
	private final int op_column_width = 100;
	private final int value_column_width = 200;
	/**
	 * Height hint for the scrolled criteria area; rows beyond this height are reached by
	 * scrolling.
	 */
	private final int search_area_height = 102;
	/**
	 * Upper bound on the number of history entries kept per field in the dialog settings;
	 * writeListHelper trims to it.
	 */
	private final int history_size = 10;// XXX: make this configurable

	/**
	 * Keyed by field description, the same key used in the dialog settings; each list holds the
	 * most recent value first.
	 */
	private Map<String, List<String>> allHistory = new HashMap<String, List<String>>();

	/**
	 * When non-null and non-empty, performSearch pages through this collection locally instead of
	 * asking listeners to search again.
	 */
	private Collection<?> results = null;

	public SearchForm()
	{
		setHeadingText(Messages.getString("SearchForm.title"));
	}
	
	/**
	 * The flag only affects whether the Show Locks check box can appear.
	 */
	public SearchForm(boolean assessmentPage)
	{
		this.assessmentPage = assessmentPage;
		setHeadingText(Messages.getString("SearchForm.title"));
	}

	/**
	 * Returns the array field itself, not a copy.
	 */
	public SearchCriteria[] getSearchCriteria()
	{
		return criteria;
	}

	/**
	 * Row key combos take their field names when rows are built, so a new array only reaches
	 * existing rows through later field lookups in KeySelectionListener.
	 */
	public void setSearchCriteria(SearchCriteria[] criteria)
	{
		this.criteria = criteria;
	}

	public void addSearchListener(SearchListener listener)
	{
		listeners.add(listener);
	}

	public void removeSearchListener(SearchListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Disposes the row editors before the child forms and then nulls every collection, so any
	 * later call that touches listeners, cEditors or allHistory fails.
	 */
	public void dispose()
	{
		if (listeners != null)
		{
			listeners.clear();
			listeners = null;
		}
		if (cEditors != null)
		{
			for (CriteriaEditor editor : cEditors)
			{
				editor.dispose();
			}
			cEditors.clear();
			cEditors = null;

		}
		if (allHistory != null)
		{
			allHistory.clear();
			allHistory = null;
		}

		pcl = null;

		if (pagingForm != null)
		{
			pagingForm.dispose();
			pagingForm = null;
		}

		if (criteriaForm != null)
		{
			criteriaForm.dispose();
			criteriaForm = null;
		}

		if (buttonForm != null)
		{
			buttonForm.dispose();
			buttonForm = null;
		}

		criteria = null;
		super.dispose();
	}

	// method for create the client section
	protected Control createClientArea(final Composite parent, final IWidgetSettings settings)
	{
		// The single-column layout has no margins; all padding comes from the nested composites.
		Composite sectionClient = new Composite(parent, SWT.NONE);

		settings.setupControl(sectionClient);
		GridLayout layout = new GridLayout(1, false);

		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;

		layout.marginHeight = 0;
		layout.marginWidth = 0;

		sectionClient.setLayout(layout);

		createSearchArea(sectionClient, settings);

		// History is loaded after the rows exist. It only fills allHistory; a value combo shows it
		// once its field name is chosen and that criterion has no fixed values.
		readConfiguration();

		return sectionClient;
	}

	/**
	 * Lays out a two-column grid: the criteria area on the left, and on the right a column
	 * stacking the buttons above the paging controls.
	 */
	private void createSearchArea(Composite composite, IWidgetSettings settings)
	{

		Composite main = new Composite(composite, SWT.NONE);

		settings.setupControl(main);

		main.setLayout(new GridLayout(2, false));
		main.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite criteriaComp = createCriteriaForm(main, settings);
		criteriaComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Composite mainButtonComp = WidgetToolkit.createComposite(main, SWT.NONE, 1);
		settings.setupControl(mainButtonComp);
		mainButtonComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Composite buttonComp = createButtonForm(mainButtonComp, settings);
		buttonComp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		Composite pagingComp = createPagingForm(mainButtonComp, settings);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, true);
		// The paging controls are pushed right and down by fixed amounts so they sit below the
		// buttons.
		gd.horizontalIndent = 20;
		gd.verticalIndent = 27;
		pagingComp.setLayoutData(gd);
	}

	private Composite createPagingForm(Composite parent, IWidgetSettings settings)
	{
		Composite pagingComp = WidgetToolkit.createComposite(parent, SWT.NONE, 1);
		settings.setupControl(pagingComp);
		// The subclass routes the paging form's search callback back into performSearch, so paging
		// reuses the current rows and flags.
		pagingForm = new PagingButtonForm();
		pagingForm.createControl(pagingComp, settings);
		return pagingComp;
	}

	private Composite createButtonForm(Composite parent, IWidgetSettings settings)
	{
		Composite buttonComp = WidgetToolkit.createComposite(parent, SWT.NONE, 1);

		settings.setupControl(buttonComp);

		buttonForm = new ButtonForm();
		buttonForm.createControl(buttonComp, settings);

		return buttonComp;
	}

	private Composite createCriteriaForm(Composite main, IWidgetSettings settings)
	{
		Composite criteriaComp = WidgetToolkit.createComposite(main, SWT.NONE, 1);

		settings.setupControl(criteriaComp);

		// The container wraps the criteria form in a scrolled composite with a fixed size hint;
		// see CriteriaFormContainer.
		CriteriaFormContainer cft = new CriteriaFormContainer();
		criteriaForm = new SearchCriteriaForm();
		cft.addForm(criteriaForm);
		cft.createControl(criteriaComp, settings);
		return criteriaComp;
	}

	/**
	 * Writes each row's current combo text into the row's criterion and returns those criteria in
	 * row order. The operator comes from the operator combo's text through Operator.getOperator. A
	 * criterion with a label provider has its value replaced by the first listed value whose label
	 * matches the text, ignoring case; otherwise the text itself stays as the value and is
	 * recorded in the field's history.
	 */
	private List<SearchCriteria> getCriteriaList()
	{
		List<SearchCriteria> cList = new ArrayList<SearchCriteria>();

		String text;
		for (CriteriaEditor ce : cEditors)
		{
			// A row without a chosen field is skipped; clear() nulls each row's criterion, so
			// cleared rows contribute nothing.
			if (ce.getSearchCriteria() == null)
			{
				continue;
			}

			QMSFieldEditor valueFieldEditor = ce.getValueEditor().getFieldEditor(null);

			if (valueFieldEditor instanceof ComboBoxFieldEditor)
			{
				ComboBoxFieldEditor combo = (ComboBoxFieldEditor) valueFieldEditor;
				text = combo.getComboField().getText();
			}
			else
			{
				text = ce.getValueEditor().getValue().toString();

			}

			// The raw text is stored first, so if no label matches below, the criterion keeps the
			// typed string as its value.
			ce.getSearchCriteria().setValue(text);

			// get operator
			QMSFieldEditor fieldEditor = ce.getOpEditor().getFieldEditor(null);

			if (fieldEditor instanceof ComboBoxFieldEditor)
			{
				ComboBoxFieldEditor combo = (ComboBoxFieldEditor) fieldEditor;

				String operator = combo.getComboField().getText();
				ce.getSearchCriteria().setOp(Operator.getOperator(operator));
			}
			else
			{

				ce.getSearchCriteria().setOp(Operator.getOperator(ce.getOpEditor().getValue().toString()));
			}

			if (ce.getSearchCriteria().getLabelProvider() != null)
			{
				// Only the first match is used; for example, typed "open" matches a value labelled
				// "Open" and stops the loop.
				for (Object o : ce.getSearchCriteria().getValues())
				{
					if (text.equalsIgnoreCase(ce.getSearchCriteria().getLabelProvider().getText(o)))
					{
						ce.getSearchCriteria().setValue(o);
						break;
					}
				}
			}
			else
			{

				// Value editors are always built as ComboBoxEditor in createOneRow, which this
				// cast depends on.
				ComboBoxFieldEditor fEditor = (ComboBoxFieldEditor) ce.getValueEditor().getFieldEditor(null);

				// The entered text is taken out of this combo's item list, while
				// writeConfiguration moves it to the front of the field's stored history.
				if (Arrays.asList(fEditor.getComboField().getItems()).contains(text))
				{
					fEditor.getComboField().remove(text);
				}

				// The key editor's value is the field description, the same key readConfiguration
				// and getHistory use.
				String key = ce.getKeyEditor().getValue().toString();
				writeConfiguration(key, text);
			}
			cList.add(ce.getSearchCriteria());
		}

		return cList;
	}

	/**
	 * Builds the event from the current rows, then blanks any "^" text in the combos, then
	 * notifies each listener. Criteria values are set before the blanking, so a value typed as "^"
	 * still reaches the event; only the display is cleared.
	 */
	private void performSearch(boolean showHidden, boolean showAllLocks)
	{
		List<SearchCriteria> cList = getCriteriaList();
		SearchEvent event = new SearchEvent(cList.toArray(new SearchCriteria[] {}), showHidden, showAllLocks);
		replaceCaretWithEmptyString();
		for (SearchListener listener : listeners)
		{
			// The choice is made per listener: with no local results, a full search is requested;
			// otherwise the listener gets only the current page.
			if (results==null||results.isEmpty())
			{
				listener.searchPerformed(event);
			}
			else
			{
				PagingModel searchPagingModel = pagingForm.getPagingModel();
				// With local results but no paging model, that listener receives nothing.
				if (searchPagingModel != null)
				{
					// Fully qualified because this type shares its simple name with the paging
					// form's PagingModel; start and page size are copied across before slicing.
					org.brinorel.qms.hibernate.dao.PagingModel hpm = new org.brinorel.qms.hibernate.dao.PagingModel();
					hpm.setStart(searchPagingModel.getStartPosition());
					hpm.setMaxLength(searchPagingModel.getRecordsPerPage());
					Collection<?> c = SearchResultsUtil.subRange(hpm ,results);
					listener.refreshResults(c);
				}
			}
		}
	}

	/**
	 * Checks all three editors of every row for a lone "^".
	 */
	private void replaceCaretWithEmptyString()
	{
		QMSFieldEditor fieldEditor = null;
		for (CriteriaEditor ce : cEditors)
		{
			fieldEditor = ce.getOpEditor().getFieldEditor(null);
			replaceCaretWithEmptyString( fieldEditor, ce);
			
			fieldEditor = ce.getKeyEditor().getFieldEditor(null);
			replaceCaretWithEmptyString( fieldEditor, ce);
			
			fieldEditor = ce.getValueEditor().getFieldEditor(null);
			replaceCaretWithEmptyString( fieldEditor, ce);
		}

	}

	/**
	 * Combo text is compared exactly, while other editors are stripped first; so " ^ " in a combo
	 * stays, but the same text in a non-combo value editor is blanked.
	 */
	private void replaceCaretWithEmptyString(QMSFieldEditor fieldEditor, CriteriaEditor ce)
	{
		String text;
		if (fieldEditor instanceof ComboBoxFieldEditor)
		{
			ComboBoxFieldEditor combo = (ComboBoxFieldEditor) fieldEditor;
			text = combo.getComboField().getText();
		}
		else
		{
			text = StringUtils.stripToEmpty(ce.getValueEditor().getValue().toString());
		}
		if(StringUtils.equals("^", text))
		{
			if (fieldEditor instanceof ComboBoxFieldEditor)
			{
				ComboBoxFieldEditor combo = (ComboBoxFieldEditor) fieldEditor;
				combo.getComboField().setText("");
			}
			else
			{
				ce.getValueEditor().setValue("");
			}			
		}	
	}

	/**
	 * Resets all three editors and drops each row's criterion; item lists stay as they were. Combo
	 * text is set to empty only for combos not marked drop-down, while drop-down ones are only
	 * deselected. No search is fired and the paging state is untouched.
	 */
	private void clear()
	{
		for (CriteriaEditor ce : cEditors)
		{
			ce.getValueEditor().setValue("");
			ce.getOpEditor().setValue("");
			ce.getKeyEditor().setValue("");
			ce.setSearchCriteria(null);

			QMSFieldEditor fieldEditor = ce.getValueEditor().getFieldEditor(null);
			if (fieldEditor instanceof ComboBoxFieldEditor)
			{
				((ComboBoxFieldEditor) fieldEditor).getComboField().clearSelection();
				((ComboBoxFieldEditor) fieldEditor).getComboField().deselectAll();
				if (!((ComboBoxFieldEditor) fieldEditor).isDropDown())
				{
					((ComboBoxFieldEditor) fieldEditor).getComboField().setText("");
				}
			}

			fieldEditor = ce.getOpEditor().getFieldEditor(null);
			if (fieldEditor instanceof ComboBoxFieldEditor)
			{
				((ComboBoxFieldEditor) fieldEditor).getComboField().clearSelection();
							((ComboBoxFieldEditor) fieldEditor).getComboField().deselectAll();
							if (!((ComboBoxFieldEditor) fieldEditor).isDropDown())
							{
								((ComboBoxFieldEditor) fieldEditor).getComboField().setText("");
							}
			}
			
			fieldEditor = ce.getKeyEditor().getFieldEditor(null);
			if (fieldEditor instanceof ComboBoxFieldEditor)
			{
				((ComboBoxFieldEditor) fieldEditor).getComboField().clearSelection();
							((ComboBoxFieldEditor) fieldEditor).getComboField().deselectAll();
							if (!((ComboBoxFieldEditor) fieldEditor).isDropDown())
							{
								((ComboBoxFieldEditor) fieldEditor).getComboField().setText("");
							}
			}
		}
	}

	/**
	 * The collection is kept by reference; pressing Search calls clear() on it, which empties the
	 * caller's collection as well.
	 */
	public void setSearchResults(Collection<?> results)
	{
		this.results = results;
	}

	class SearchCriteriaForm extends DefaultForm
	{

		/**
		 * Parent of all row composites; created only when criteria is non-empty, and addRow needs
		 * it non-null.
		 */
		Composite panelCriteria;
		IWidgetSettings settings;

		public void dispose()
		{
			if (panelCriteria != null && !panelCriteria.isDisposed())
			{
				panelCriteria.dispose();
			}
			panelCriteria = null;
			settings = null;
			super.dispose();
		}

		protected Control createClientArea(Composite parent, IWidgetSettings settings)
		{
			// Kept so addRow can style rows added after creation, for example from TabListener.
			this.settings = settings;
			Composite main = WidgetToolkit.createComposite(parent, SWT.NONE, 1);

			settings.setupControl(main);

			// Header row with three columns whose width hints match the row columns below.
			Composite c = WidgetToolkit.createComposite(main, SWT.NONE, 3);

			GridLayout gl = (GridLayout) c.getLayout();

			gl.marginLeft = 5;
			gl.marginBottom = 2;
			settings.setupControl(c);

			Label labelName = WidgetToolkit.createLabel(c, "Field Name");

			GridData data = (GridData) labelName.getLayoutData();// XXX:parametrize
			// this
			data.grabExcessHorizontalSpace = false;
			data.widthHint = field_name_column_width;
			settings.setupControl(labelName);

			Label labelCondition = WidgetToolkit.createLabel(c, "Condition");
			data = (GridData) labelCondition.getLayoutData();// XXX:parametrize
			// this
			data.widthHint = op_column_width;
			settings.setupControl(labelCondition);

			Label labelValue = WidgetToolkit.createLabel(c, "Field Value");
			data = (GridData) labelValue.getLayoutData();// XXX:parametrize this
			data.widthHint = value_column_width;
			settings.setupControl(labelValue);

			createWidgets(main);

			return main;
		}

		// add one row for serach criteria
		public void addRow()
		{
			// Each row is its own three-column composite inside panelCriteria; the outer layout is
			// redone so a row added after the form is shown becomes visible.
			Composite c = WidgetToolkit.createComposite(panelCriteria, SWT.NONE, 3);
			GridLayout gl = (GridLayout) c.getLayout();
			gl.horizontalSpacing = 0;
			settings.setupControl(c);
			createOneRow(c);
			getControl().getParent().layout();
		}

		// create control - search criteria row
		private void createWidgets(Composite parent)
		{
			// Without criteria there are no field names to offer, so no panel and no rows are
			// built.
			if (criteria != null && criteria.length != 0)
			{
				panelCriteria = WidgetToolkit.createComposite(parent, SWT.NONE, 1);
				settings.setupControl(panelCriteria);
			}
			else
			{
				return;
			}

			for (int i = 0; i < nRows; i++)
			{
				addRow();
			}
		}

		private void createOneRow(Composite parent)
		{

			// The three accessible listeners are built by the first row and then shared by every
			// row; each reads its description at query time.
			if (fieldNameAccessibleListener == null)
			{
				fieldNameAccessibleListener = new AccessibleAdapter()
				{
					public void getName(AccessibleEvent event)
					{
						event.result = getFieldNameAccessibleDescription();
					}
				};
			}

			if (conditionAccessibleListener == null)
			{
				conditionAccessibleListener = new AccessibleAdapter()
				{
					public void getName(AccessibleEvent event)
					{
						event.result = getConditionAccessibleDescription();
					}
				};
			}

			if (fieldValueAccessibleListener == null)
			{
				fieldValueAccessibleListener = new AccessibleAdapter()
				{
					public void getName(AccessibleEvent event)
					{
						event.result = getFieldValueAccessibleDescription();
					}
				};
			}

			CriteriaEditor criEditor = new CriteriaEditor();
			Composite c = WidgetToolkit.createComposite(parent, SWT.NONE, 2);
			GridData data = (GridData) c.getLayoutData();// XXX:parametrize this
			data.grabExcessHorizontalSpace = false;
			data.widthHint = field_name_column_width;
			settings.setupControl(c);
			GridLayout layout = (GridLayout) c.getLayout();
			layout.horizontalSpacing = 0;

			ComboBoxEditor editor = new ComboBoxEditor(settings);
			editor.setLabelText("");
			// The key combo's items are the field descriptions as they are when this row is built.
			editor.setInput(new ComboBoxValueProvider(getFieldDescriptions()));

			ComboBoxFieldEditor fieldEditor = (ComboBoxFieldEditor) editor.getFieldEditor(c);

			fieldEditor.setDropDown(true);
			fieldEditor.getControls(c);
			Combo combo = fieldEditor.getComboField();
			combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// Sized so every field name shows in the drop-down list without scrolling.
			combo.setVisibleItemCount(getFieldDescriptions().length);
			// KeySelectionListener finds this row by comparing the event source with the key
			// editor's input, so the listener goes on the input rather than the combo.
			editor.getInput().addValueChangeListener(pcl);
			criEditor.setKeyEditor(editor);

			combo.getAccessible().addAccessibleListener(fieldNameAccessibleListener);

			Composite opComp = WidgetToolkit.createComposite(parent, SWT.NONE, 2);
			GridData opData = (GridData) opComp.getLayoutData();// XXX:parametrize
			// this
			opData.grabExcessHorizontalSpace = false;
			opData.widthHint = op_column_width;
			settings.setupControl(opComp);
			GridLayout opLayout = (GridLayout) opComp.getLayout();
			opLayout.horizontalSpacing = 0;

			ComboBoxEditor opEditor = new ComboBoxEditor(settings);
			opEditor.setLabelText("");
			// Starts with no operators; KeySelectionListener fills them once a field is chosen.
			opEditor.setInput(new ComboBoxValueProvider(new Object[] {}));

			ComboBoxFieldEditor opFieldEditor = (ComboBoxFieldEditor) opEditor.getFieldEditor(opComp);

			opFieldEditor.setDropDown(true);
			opFieldEditor.getControls(opComp);

			Combo opCombo = opFieldEditor.getComboField();
			// Sized for the full Operator set, the most operators any field can offer.
			opCombo.setVisibleItemCount(Operator.values().length);
			opCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

			criEditor.setOpEditor(opEditor);

			opCombo.getAccessible().addAccessibleListener(conditionAccessibleListener);

			Composite valueComp = WidgetToolkit.createComposite(parent, SWT.NONE, 2);
			GridData valueData = (GridData) valueComp.getLayoutData();// XXX:parametrize
			// this
			valueData.grabExcessHorizontalSpace = true;
			valueData.widthHint = value_column_width;
			settings.setupControl(valueComp);
			GridLayout valueLayout = (GridLayout) valueComp.getLayout();
			valueLayout.horizontalSpacing = 0;

			ComboBoxEditor valueEditor = new ComboBoxEditor(settings);

			valueEditor.setLabelText("");
			// Also starts empty; KeySelectionListener fills it with fixed values or history.
			valueEditor.setInput(new ComboBoxValueProvider(new Object[] {}));

			ComboBoxFieldEditor valueFieldEditor = (ComboBoxFieldEditor) valueEditor.getFieldEditor(valueComp);

			Control[] valueControls = valueFieldEditor.getControls(valueComp);
			Combo valueCombo = valueFieldEditor.getComboField();

			GridData gridData = new GridData();
			gridData.widthHint = value_column_width;
			// The second control returned for the value editor gets the fixed value-column width.
			valueControls[1].setLayoutData(gridData);
			// The row number is computed before this row is appended to cEditors, so it is
			// 1-based: the first row gets 1 and the fourth gets 4.
			valueCombo.addTraverseListener(new TabListener(cEditors.size() + 1));
			criEditor.setValueEditor(valueEditor);

			valueCombo.getAccessible().addAccessibleListener(fieldValueAccessibleListener);

			// Any change to a row's value refreshes the paging buttons with false.
			valueEditor.getInput().addValueChangeListener(new PropertyChangeListener()
			{

				@Override
				public void propertyChange(PropertyChangeEvent event)
				{
					pagingForm.refreshButtons(false);
				}
			});

			// Appended last, after all listeners are registered, so the row's index in cEditors
			// matches its TabListener number minus one.
			cEditors.add(criEditor);
		}
	}

	// button form contains the Search and Clear buttons and the optional Show Hidden / Show Locks check buttons
	class ButtonForm extends DefaultForm
	{

		/**
		 * btnHide and btnLocks stay null unless the role and session checks in createWidgets build
		 * them.
		 */
		private Button btnSearch = null;
		private Button btnClear = null;
		private Button btnHide = null;
		private Button btnLocks = null;

		protected Control createClientArea(Composite parent, IWidgetSettings settings)
		{
			Composite main = WidgetToolkit.createComposite(parent, SWT.NONE, 1);

			settings.setupControl(main);

			createWidgets(main, settings);

			return main;
		}

		private void createWidgets(Composite parent, IWidgetSettings settings)
		{
			// Four columns fit Search, Clear and up to two check boxes on one line.
			Composite main = WidgetToolkit.createComposite(parent, SWT.NONE, 4);
			GridData data = (GridData) main.getLayoutData();// XXX:parametrize
			// this
			data.grabExcessHorizontalSpace = false;
			settings.setupControl(main);
			
			// The session is found by the current perspective id; its USER_ROLE and client
			// attributes decide which check boxes appear.
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			String role = (String) session.getAttribute("USER_ROLE");
			
			createSearchButton(main, settings);
			
			GridData searchGd = (GridData) btnSearch.getLayoutData();
			searchGd.horizontalIndent = search_button_horizontal_indent;
			searchGd.verticalIndent = search_button_vertical_indent;
			
			if (searchButtonAccessibleListener == null)
			{
				searchButtonAccessibleListener = new AccessibleAdapter()
				{
					public void getName(AccessibleEvent event)
					{
						event.result = getSearchButtonAccessibleDescription();
					}	
				};
			}
			
			btnSearch.getAccessible().addAccessibleListener(searchButtonAccessibleListener);
			
			createClearButton(main, settings);
			
			GridData clearGd = (GridData) btnClear.getLayoutData();
			clearGd.verticalIndent = search_button_vertical_indent;
			
			if (clearButtonAccessibleListener == null)
			{
				clearButtonAccessibleListener = new AccessibleAdapter()
				{
					public void getName(AccessibleEvent event)
					{
						event.result = getClearButtonAccessibleDescription();
					}	
				};
			}
			
			btnClear.getAccessible().addAccessibleListener(clearButtonAccessibleListener);
			
			// Show Hidden check button, for system administrators only
			if(role.equals("System Administrator"))
			{
				createShowHidden(main, settings);
				GridData hideGd = (GridData) btnHide.getLayoutData();
				hideGd.verticalIndent = search_button_vertical_indent;
				
				// Show Locks check button, for client sessions on the assessment page
				Boolean client = (Boolean) session.getAttribute("client");
				// Nested inside the role check, so Show Locks needs all three conditions: the role
				// match, a true client attribute and the assessmentPage flag from the constructor.
				if(client && assessmentPage) {
					createShowLocks(main, settings);
					GridData locksGd = (GridData) btnLocks.getLayoutData();
					locksGd.verticalIndent = search_button_vertical_indent;
				}
			}
	
		}
		
		// Show Hidden check button
		private void createShowHidden(Composite parent, IWidgetSettings settings)
		{
			btnHide = new Button(parent, SWT.CHECK);
			settings.setupControl(btnHide);
			// The ampersand marks "w" as the mnemonic key.
			btnHide.setText("Sho&w Hidden");
			btnHide.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, true));
			btnHide.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent e)
				{
					showHidden = !showHidden;
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{
				}
			});
		}

		// Show Locks check button
		private void createShowLocks(Composite parent, IWidgetSettings settings)
		{
			btnLocks = new Button(parent, SWT.CHECK);
			settings.setupControl(btnLocks);
			// The label text is chosen by comparing the active product identifier; every other
			// product gets the default message.
			if(StringUtils.equals("HART", ProductUtil.getActiveProduct())){
				btnLocks.setText(Messages.getString("SearchForm.show_locks_checkbox_hart"));
			} else {
				btnLocks.setText(Messages.getString("SearchForm.show_locks_checkbox"));
			}
			btnLocks.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, true));
			btnLocks.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent e)
				{
					showAllLocks = !showAllLocks;
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{
				}
			});
		}
		
		private void createClearButton(Composite parent, IWidgetSettings settings)
		{
			// The button style comes from the widget settings under the "Button.Style" key.
			btnClear = new Button(parent, settings.getStyle("Button.Style"));

			settings.setupControl(btnClear);
			btnClear.setText(Messages.getString("SearchForm.clear_button_text"));// XXX:loc
			btnClear.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, true));
			btnClear.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent e)
				{
					clear();
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{
				}
			});
		}

		private void createSearchButton(Composite parent, IWidgetSettings settings)
		{
			btnSearch = new Button(parent, settings.getStyle("Button.Style"));
			settings.setupControl(btnSearch);

			btnSearch.setText(Messages.getString("SearchForm.search_button_text"));// XXX:loc
			btnSearch.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, true));
			btnSearch.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// Search starts fresh: the paging model is dropped and local results are
					// emptied and released, so performSearch takes the searchPerformed path for
					// every listener. The paging form is refreshed after the listeners run.
					pagingForm.setPagingModel(null);
					if(results!= null&&!results.isEmpty())
					{
						results.clear();
					}
					results = null;		
					performSearch(showHidden, showAllLocks);
					// Refresh the paging form
					pagingForm.refreshPagingForm(true);
					pagingForm.refreshButtonsOnActions();
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{
				}
			});
		}

		/**
		 * Each button is disposed only if it still exists and is alive, then released.
		 */
		public void dispose()
		{

			if (btnSearch != null && !btnSearch.isDisposed())
			{
				btnSearch.dispose();
				btnSearch = null;
			}
			if (btnClear != null && !btnClear.isDisposed())
			{
				btnClear.dispose();
				btnClear = null;
			}
			if (btnHide != null && !btnHide.isDisposed())
			{
				btnHide.dispose();
				btnHide = null;
			}
			if (btnLocks != null && !btnLocks.isDisposed())
			{
				btnLocks.dispose();
				btnLocks = null;
			}
		}
	}

	/**
	 * Paging navigation calls search(); when local results are set, performSearch slices the page
	 * using the paging model's start position and records per page.
	 */
	class PagingButtonForm extends PagingForm
	{

		@Override
		public void search()
		{

			performSearch(showHidden, showAllLocks);

		}
	}

	class CriteriaFormContainer extends ScrolledFormContainer
	{
		public Control createControl(Composite parent, IWidgetSettings settings)
		{
			// The cast relies on the parent container returning a ScrolledComposite with GridData;
			// the fixed hints bound the criteria area at 400 by 102 pixels.
			ScrolledComposite c = (ScrolledComposite) super.createControl(parent, settings);
			GridData gd = (GridData) c.getLayoutData();
			gd.heightHint = search_area_height;
			gd.widthHint = 400;
			return c;
		}
	}

	/**
	 * Field descriptions in criteria array order, or an empty array when criteria is null or
	 * empty.
	 */
	private String[] getFieldDescriptions()
	{
		List<String> desc = new ArrayList<String>();
		if (criteria != null && criteria.length > 0)
		{
			for (SearchCriteria sc : criteria)
			{
				desc.add(sc.getFieldDesc());
			}
		}
		return desc.toArray(new String[] {});
	}

	// Combo box value provider
	class ComboBoxValueProvider extends DefaultComboBoxValueAdapter
	{

		/**
		 * The array is held by reference and returned for any input, so a combo's items stay fixed
		 * at what it was given when built.
		 */
		Object[] items;

		public ComboBoxValueProvider(Object[] items)
		{
			this.items = items;
		}

		/**
		 * Ignores the input element and always lists the items passed to the constructor.
		 */
		@Override
		protected IListContentProvider createListContentProvider(Object object)
		{
			return new DefaultAttributeListContentProvider()
			{
				@Override
				public Object[] getElements(Object inputElement)
				{
					return items;
				}
			};
		}

		public void dispose()
		{
			items = null;
			super.dispose();
		}
	}

	// Listener for value column
	class TabListener implements TraverseListener
	{
		/**
		 * The 1-based number of the row whose value combo this listener watches.
		 */
		int row;

		public TabListener(int row)
		{
			this.row = row;
		}

		@Override
		public void keyTraversed(TraverseEvent e)
		{
			// Adds a row only when Tab is pressed in the value combo of the last row and fewer
			// than nRows rows exist; in row 3 of 3, for example, 3 equals the size and 3 is below
			// 4, so a fourth row is appended.
			if (e.keyCode == SWT.TAB && row == cEditors.size() && row < nRows)
			{
				((SearchCriteriaForm) criteriaForm).addRow();
			}
		}

	}

	/**
	 * Holds one row's three editors and the criterion chosen in its key combo; that criterion is
	 * null until a field is chosen and again after clear.
	 */
	public class CriteriaEditor
	{
		private SearchCriteria criteria;
		private ComboBoxEditor keyEditor;
		private ComboBoxEditor opEditor;

		private PropertyEditor valueEditor;

		public ComboBoxEditor getKeyEditor()
		{
			return keyEditor;
		}

		public void setKeyEditor(ComboBoxEditor fieldEditor)
		{
			this.keyEditor = fieldEditor;
		}

		public ComboBoxEditor getOpEditor()
		{
			return opEditor;
		}

		public void setOpEditor(ComboBoxEditor opEditor)
		{
			this.opEditor = opEditor;
		}

		public PropertyEditor getValueEditor()
		{
			return valueEditor;
		}

		public void setValueEditor(PropertyEditor valueEditor)
		{
			this.valueEditor = valueEditor;
		}

		public SearchCriteria getSearchCriteria()
		{
			return criteria;
		}

		public void setSearchCriteria(SearchCriteria criteria)
		{
			this.criteria = criteria;
		}

		/**
		 * Besides its own editors, this also nulls the form's shared accessible listener fields,
		 * so the first row disposed clears them for every row.
		 */
		public void dispose()
		{

			fieldNameAccessibleListener = null;
			conditionAccessibleListener = null;
			fieldValueAccessibleListener = null;
			clearButtonAccessibleListener = null;
			searchButtonAccessibleListener = null;
			criteria = null;
			if (keyEditor != null)
			{
				keyEditor.dispose();
				keyEditor = null;
			}
			if (opEditor != null)
			{
				opEditor.dispose();
				opEditor = null;
			}

			if (valueEditor != null)
			{
				valueEditor.dispose();
				valueEditor = null;
			}
		}
	}

	/**
	 * Returns the live list, not a copy; changes made through it affect which rows searches read.
	 */
	public List<CriteriaEditor> getCEditors()
	{
		return cEditors;
	}

	class KeySelectionListener implements PropertyChangeListener
	{

		@Override
		public void propertyChange(final PropertyChangeEvent event)
		{
			// BusyIndicator runs the work synchronously on the current display and shows a busy
			// cursor meanwhile.
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable()
			{
				@Override
				public void run()
				{

					// The key combo's new value is a field description, matched exactly against
					// the criteria array.
					String desc = event.getNewValue().toString();

					SearchCriteria sc = findSearchCriteria(desc);

					CriteriaEditor editor = findCriteriaEditor(event.getSource());

					if (sc != null && editor != null)
					{
						List<String> ops = new ArrayList<String>();

						for (Operator op : sc.getOps())
						{
							ops.add(op.stringOperator());
						}

						// The operator combo is refilled with the chosen criterion's operators;
						// the first is preselected only when the combo is not drop-down and at
						// least one operator exists.
						ComboBoxFieldEditor fEditor = (ComboBoxFieldEditor) editor.getOpEditor().getFieldEditor(null);

						fEditor.getComboField().setItems(ops.toArray(new String[] {}));
						
						if(ops.size()>0&&!fEditor.isDropDown())
						{
							fEditor.getComboField().setText(fEditor.getComboField().getItems()[0]);
						}

						ILabelProvider labelProvider;
						List<String> values = new ArrayList<String>();
						labelProvider = sc.getLabelProvider();

						// Fixed values are shown through the label provider when one is present,
						// otherwise through toString.
						for (Object o : sc.getValues())
						{
							if (labelProvider == null)
							{
								values.add(o.toString());
							}
							else
							{
								values.add(labelProvider.getText(o));
							}
						}
						// History is offered only when the criterion has no fixed values.
						// getHistory creates and stores an empty list for an unknown key, so
						// choosing such a field leaves an empty entry in allHistory.
						if (values.isEmpty())
						{
							List<String> h = getHistory(desc);
							if (h != null)
							{
								values = h;
							}
						}

						ComboBoxFieldEditor valueFEditor = (ComboBoxFieldEditor) editor.getValueEditor().getFieldEditor(null);
						valueFEditor.getComboField().removeAll();
						valueFEditor.getComboField().setItems(values.toArray(new String[] {}));

						// A clone is stored so setValue and setOp in getCriteriaList change the
						// row's copy, not the shared template in the criteria array.
						editor.setSearchCriteria((SearchCriteria) sc.clone());
					}
					
					// Runs even when no criterion or row matched.
					pagingForm.refreshButtons(false);
				}

				// Returns the first criterion whose description equals desc exactly; criteria must
				// be non-null here.
				private SearchCriteria findSearchCriteria(String desc)
				{
					for (SearchCriteria sc : criteria)
					{
						if (sc.getFieldDesc().equals(desc))
						{
							return sc;
						}
					}
					return null;
				}

				// Matches by identity between the event source and each row's key editor input.
				private CriteriaEditor findCriteriaEditor(Object source)
				{
					CriteriaEditor editor;
					for (Iterator<CriteriaEditor> iterator = cEditors.iterator(); iterator.hasNext();)
					{
						editor = iterator.next();
						if (editor.getKeyEditor().getInput() == source)
						{
							return editor;
						}
					}
					return null;
				}
			});
		}
	}

	/**
	 * Never returns null; a missing key gets a new empty list that is stored, and callers receive
	 * the live list.
	 */
	public List<String> getHistory(String key)
	{
		List<String> l = allHistory.get(key);
		if (l == null)
		{
			l = new ArrayList<String>();
			allHistory.put(key, l);
		}
		return l;
	}

	/**
	 * Only fields with a stored array are loaded; fields without stored history get a list later
	 * through getHistory.
	 */
	private void readConfiguration()
	{
		IDialogSettings settings = getDialogSettings();

		for (String field : getFieldDescriptions())
		{

			String[] values = settings.getArray(field);

			if (values != null)
			{
				List<String> l = new ArrayList<String>();
				for (String value : values)
				{
					l.add(value);
				}
				allHistory.put(field, l);
			}
		}
	}

	/**
	 * Moves the value to the front of the field's history without duplicating it, then saves the
	 * trimmed list. For example, history [b, a] and value a become [a, b].
	 */
	private void writeConfiguration(String key, String value)
	{
		IDialogSettings settings = getDialogSettings();

		// store the history in the live display instead of load on request
		List<String> history = getHistory(key);
		if (history.contains(value))
		{
			history.remove(value);
		}
		history.add(0, value);
		writeListHelper(settings, key, history);
	}

	private void writeListHelper(IDialogSettings s, String key, List<String> history)
	{
		// The oldest entries are dropped from the end until at most history_size remain, then the
		// list is stored as an array under key.
		while (history.size() > history_size)
		{
			// With history_size 10, an eleventh value added at the front pushes out the entry at
			// index 10.
			history.remove(history.size() - 1);
		}
		s.put(key, history.toArray(new String[] {}));
	}

	/**
	 * Uses a section of the plugin's dialog settings named after the runtime class, creating it on
	 * first use, so a subclass keeps its own separate history.
	 */
	private IDialogSettings getDialogSettings()
	{

		IDialogSettings s = SearchUIPlugin.getDefault().getDialogSettings();

		IDialogSettings settings = s.getSection(getClass().getName());

		if (settings == null)
		{
			settings = s.addNewSection(getClass().getName());
		}
		return settings;
	}

	public PagingForm getPagingForm()
	{
		return pagingForm;
	}

	public void setPagingForm(PagingForm pagingForm)
	{
		this.pagingForm = pagingForm;
	}
	
	/******************* Accessibility Stuff **********************/
	
	protected AccessibleListener fieldNameAccessibleListener;
	
	/**
	 * Each listener reads its description through a getter whenever assistive technology asks for
	 * a name, so the setters below also apply to controls already built.
	 */
	protected AccessibleListener conditionAccessibleListener;
	
	protected AccessibleListener fieldValueAccessibleListener;
	
	protected AccessibleListener searchButtonAccessibleListener;
	
	protected AccessibleListener clearButtonAccessibleListener;
	
	/**
	 * Returned as the accessible names of the field-name combos, the operator combos, the value
	 * combos, and the Search and Clear buttons.
	 */
	private String fieldNameAccessibleDescription = "Select the field name you\u0092d like to use in your Search Criteria.";
	
	private String conditionAccessibleDescription = "Select the conditional operator you\u0092d like to use for your Search criteria.";
	
	private String fieldValueAccessibleDescription = "Type the value for which to perform your Search.";
	
	private String searchButtonAccessibleDescription = "Perform Search on entered criteria.  A search with no criteria will return all records.";
	
	private String clearButtonAccessibleDescription = "Clear all search criteria.";

	public String getFieldNameAccessibleDescription()
	{
		return fieldNameAccessibleDescription;
	}

	/**
	 * The new text applies at the next accessibility query; no listener needs to be registered
	 * again.
	 */
	public void setFieldNameAccessibleDescription(String fieldNameAccessibleDescription)
	{
		this.fieldNameAccessibleDescription = fieldNameAccessibleDescription;
	}

	public String getConditionAccessibleDescription()
	{
		return conditionAccessibleDescription;
	}

	public void setConditionAccessibleDescription(String conditionAccessibleDescription)
	{
		this.conditionAccessibleDescription = conditionAccessibleDescription;
	}

	public String getFieldValueAccessibleDescription()
	{
		return fieldValueAccessibleDescription;
	}

	public void setFieldValueAccessibleDescription(String fieldValueAccessibleDescription)
	{
		this.fieldValueAccessibleDescription = fieldValueAccessibleDescription;
	}
	
	public String getSearchButtonAccessibleDescription()
	{
		return searchButtonAccessibleDescription;
	}

	public void setSearchButtonAccessibleDescription(String searchButtonAccessibleDescription)
	{
		this.searchButtonAccessibleDescription = searchButtonAccessibleDescription;
	}

	public String getClearButtonAccessibleDescription()
	{
		return clearButtonAccessibleDescription;
	}

	public void setClearButtonAccessibleDescription(String clearButtonAccessibleDescription)
	{
		this.clearButtonAccessibleDescription = clearButtonAccessibleDescription;
	}
	
}
