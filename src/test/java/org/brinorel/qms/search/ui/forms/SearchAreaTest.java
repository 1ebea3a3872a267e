/*
 * Tests the search panel by building it through SearchAreaExample, finding its widgets in the
 * shell's tree and firing SWT events on them the way a user's picks, typing and clicks would. The
 * listener added in create records each search's criteria as one string and each page passed to
 * refreshResults, and the tests compare those lists. Combos are found by position, three to a row.
 * tearDown clears the product property and disposes the shell after every test.
 */
package org.brinorel.qms.search.ui.forms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.brinorel.qms.paging.model.PagingModel;
import org.brinorel.qms.search.ui.Messages;
import org.brinorel.qms.search.ui.SearchUIPlugin;
import org.brinorel.qms.search.ui.example.SearchAreaExample;
import org.brinorel.qms.search.ui.util.SearchEvent;
import org.brinorel.qms.search.ui.util.SearchListener;
import org.brinorel.qms.search.util.SearchCriteria;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * Drives the search panel as a user would, joined as the example joins it.
 */
public class SearchAreaTest
{
	private static final String ADMIN = "System Administrator";

	private Shell shell;
	private SearchArea area;
	private SearchForm form;
	/**
	 * Rows the listener installs as results; while it is null, searches set no results and no
	 * paging model.
	 */
	private List<String> sampleRows;
	/**
	 * One entry per search: field, operator, value and value class of each criterion, joined by a
	 * comma and a space.
	 */
	private final List<String> searches = new ArrayList<String>();
	/**
	 * A copy of each collection passed to refreshResults, in call order.
	 */
	private final List<Collection<?>> pages = new ArrayList<Collection<?>>();

	/**
	 * The client flag is overwritten before create, because the tests expect the panel's check
	 * buttons to depend on the role and client flag when it is built.
	 */
	private void open(String role, boolean client)
	{
		SearchAreaExample.logIn(role).setAttribute("client", client);
		create();
	}

	private void create()
	{
		shell = new Shell(Display.getDefault());
		shell.setLayout(new GridLayout());
		area = SearchAreaExample.createSearchArea(shell);
		form = area.getSearchForm();
		form.addSearchListener(new SearchListener()
		{
			public void searchPerformed(SearchEvent evt)
			{
				List<String> criteria = new ArrayList<String>();
				for (SearchCriteria sc : evt.getSearchCriteria())
				{
					criteria.add(sc.getFieldName() + " " + sc.getOp() + " " + sc.getValue() + " " + sc.getValue().getClass().getSimpleName());
				}
				searches.add(String.join(", ", criteria));
				if (sampleRows != null)
				{
					// The form gets a copy, so nothing it does to the list changes sampleRows.
					form.setSearchResults(new ArrayList<String>(sampleRows));
					// 25 sample rows at 10 a page give 3 pages.
					form.getPagingForm().setPagingModel(new PagingModel(sampleRows.size(), 10));
				}
			}

			public void refreshResults(Collection<?> results)
			{
				pages.add(new ArrayList<Object>(results));
			}
		});
		shell.setSize(900, 300);
		shell.open();
	}

	@After
	public void tearDown()
	{
		// qms.product is a JVM-wide system property, so it is cleared here to keep one test's
		// product out of the next test.
		System.clearProperty("qms.product");
		if (shell != null)
		{
			shell.dispose();
		}
	}

	/**
	 * Walks the shell's tree depth-first, adding a parent before its children.
	 */
	private <T extends Control> List<T> find(Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		collect(shell, type, found);
		return found;
	}

	private static <T extends Control> void collect(Control control, Class<T> type, List<T> found)
	{
		if (type.isInstance(control))
		{
			found.add(type.cast(control));
		}
		// Only item 0 is followed, because the panel's expand bar holds a single item.
		if (control instanceof ExpandBar)
		{
			// The expand bar lists its item's control as no child of its own.
			collect(((ExpandBar) control).getItem(0).getControl(), type, found);
		}
		if (control instanceof Composite)
		{
			for (Control child : ((Composite) control).getChildren())
			{
				collect(child, type, found);
			}
		}
	}

	/**
	 * Matches the whole text, mnemonic ampersand included, and returns null when no button
	 * matches; several tests rely on that null to check a button is absent.
	 */
	private Button button(String text)
	{
		for (Button button : find(Button.class))
		{
			if (button.getText().equals(text))
			{
				return button;
			}
		}
		return null;
	}

	private List<String> labelTexts()
	{
		List<String> texts = new ArrayList<String>();
		for (Label label : find(Label.class))
		{
			texts.add(label.getText());
		}
		return texts;
	}

	private Combo combo(int row, int column)
	{
		// Combos appear in tree order as field, condition and value for each row, so combo(3, 1)
		// is index 10.
		return find(Combo.class).get(row * 3 + column);
	}

	private static void pick(Combo combo, String item)
	{
		combo.select(combo.indexOf(item));
		// select sends no event of its own, so Selection is fired here to reach the form's
		// listeners.
		combo.notifyListeners(SWT.Selection, new Event());
	}

	private static void type(Combo combo, String text)
	{
		combo.setText(text);
		// Modify is sent explicitly, so the listeners see the typed text.
		combo.notifyListeners(SWT.Modify, new Event());
	}

	private static void press(Button button)
	{
		// A check button is toggled first, as a click would toggle it, before Selection is sent.
		if ((button.getStyle() & SWT.CHECK) != 0)
		{
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	private void search()
	{
		press(button(Messages.getString("SearchForm.search_button_text")));
	}

	private void row(int row, String field, String op)
	{
		// The field is picked first, because the condition combo gets its items only after the
		// row's field is chosen.
		pick(combo(row, 0), field);
		pick(combo(row, 1), op);
	}

	@Test
	public void opensWithHeadingRowsButtonsAndPaging()
	{
		open(ADMIN, true);
		assertEquals("Search", find(ExpandBar.class).get(0).getItem(0).getText());
		assertTrue(labelTexts().containsAll(Arrays.asList("Field Name", "Condition", "Field Value")));
		// Four rows of three combos each.
		assertEquals(12, find(Combo.class).size());
		for (int row = 0; row < 4; row++)
		{
			assertArrayEquals(new String[] { "Status", "Resident Name", "Room" }, combo(row, 0).getItems());
		}
		assertTrue(button("&Clear") != null && button("&Search") != null);
		for (String text : new String[] { "<<", "<", ">", ">>" })
		{
			// No paging model exists before the first search, so every page button is disabled.
			assertFalse(button(text).isEnabled());
		}
	}

	@Test
	public void pickingAFieldFillsOnlyItsRow()
	{
		open(ADMIN, true);
		pick(combo(1, 0), "Status");
		// Status offers only its two operators, and its values are shown through the label
		// provider.
		assertArrayEquals(new String[] { "=", "<>" }, combo(1, 1).getItems());
		assertArrayEquals(new String[] { "Open", "In Review", "Closed" }, combo(1, 2).getItems());
		// Row 0 is left empty, because picking a field fills only the row it was picked in.
		assertEquals(0, combo(0, 1).getItemCount());
		assertEquals(0, combo(0, 2).getItemCount());
	}

	@Test
	public void freeTextFieldOffersItsStoredHistory()
	{
		SearchAreaExample.logIn(ADMIN);
		// The history lives in the section named after SearchForm's class, under the field's
		// description, and is written before the panel is built.
		SearchUIPlugin.getDefault().getDialogSettings().addNewSection(SearchForm.class.getName()).put("Resident Name", new String[] { "Smith", "Jones" });
		create();
		pick(combo(0, 0), "Resident Name");
		assertArrayEquals(new String[] { "Smith", "Jones" }, combo(0, 2).getItems());
	}

	@Test
	public void searchSendsRowCriteriaWithValueObjectsAndHideResident()
	{
		open(ADMIN, true);
		row(0, "Status", "<>");
		pick(combo(0, 2), "In Review");
		row(2, "Resident Name", "like");
		type(combo(2, 2), "Smi");
		search();
		// The In Review label is sent as its value, the Integer 1. Rows 1 and 3 have no field and
		// send nothing, and hideResident is added although no row names it.
		assertEquals(Arrays.asList("status NE 1 Integer, name LIKE Smi String, hideResident EQ 0 Integer"), searches);
		// The typed value is written to the field's history.
		String[] history = SearchUIPlugin.getDefault().getDialogSettings().getSection(SearchForm.class.getName()).getArray("Resident Name");
		assertArrayEquals(new String[] { "Smi" }, history);
	}

	@Test
	public void labelThatMatchesNoValueKeepsTheTypedText()
	{
		open(ADMIN, true);
		row(0, "Status", "=");
		// The lowercase text still matches the Closed label and is sent as the Integer 2, while
		// Pending matches no label and is sent as a String.
		type(combo(0, 2), "closed");
		search();
		type(combo(0, 2), "Pending");
		search();
		assertEquals(Arrays.asList("status EQ 2 Integer, hideResident EQ 0 Integer", "status EQ Pending String, hideResident EQ 0 Integer"), searches);
	}

	@Test
	public void clearEmptiesEveryRow()
	{
		open(ADMIN, true);
		row(0, "Status", "=");
		pick(combo(0, 2), "Open");
		row(1, "Room", ">");
		type(combo(1, 2), "12");
		press(button("&Clear"));
		for (Combo combo : find(Combo.class))
		{
			assertEquals("", combo.getText());
		}
		// After Clear, only the hideResident criterion is sent.
		search();
		assertEquals(Arrays.asList("hideResident EQ 0 Integer"), searches);
	}

	@Test
	public void showHiddenDropsTheFilterForAdministratorsOnly()
	{
		open(ADMIN, true);
		press(button("Sho&w Hidden"));
		search();
		// With Show Hidden checked the hideResident criterion is dropped, so the recorded criteria
		// string is empty.
		assertEquals(Arrays.asList(""), searches);
		shell.dispose();
		open("Nurse", true);
		// A Nurse gets no Show Hidden button.
		assertNull(button("Sho&w Hidden"));
	}

	@Test
	public void showLocksAddsRowLockedForClientSessions()
	{
		System.setProperty("qms.product", "HART");
		open(ADMIN, true);
		// With the HART product the locks check button uses the HART label instead of the default
		// one.
		assertNull(button(Messages.getString("SearchForm.show_locks_checkbox")));
		press(button(Messages.getString("SearchForm.show_locks_checkbox_hart")));
		search();
		// The lock filter sends rowLocked NE with an empty String, so two spaces stand between NE
		// and String.
		assertEquals(Arrays.asList("hideResident EQ 0 Integer, rowLocked NE  String"), searches);
		shell.dispose();
		System.clearProperty("qms.product");
		open(ADMIN, false);
		// Without a product and with client false, no locks button is shown.
		assertNull(button(Messages.getString("SearchForm.show_locks_checkbox")));
	}

	@Test
	public void pageButtonsDeliverPagesOfTheCachedResults()
	{
		open(ADMIN, true);
		sampleRows = new ArrayList<String>();
		for (int i = 0; i < 25; i++)
		{
			sampleRows.add("row " + i);
		}
		search();
		String[] moves = { ">", ">>", "<", "<<" };
		// From page 0, > moves to page 1 (row 10), >> to the last page 3 - 1 = 2 (row 20), < back
		// to 1, and << to 0.
		int[] firstRows = { 10, 20, 10, 0 };
		String[] labels = { "Page 2 of 3", "Page 3 of 3", "Page 2 of 3", "Page 1 of 3" };
		for (int i = 0; i < moves.length; i++)
		{
			press(button(moves[i]));
			List<?> page = (List<?>) pages.get(i);
			assertEquals("row " + firstRows[i], page.get(0));
			// The last page holds 25 - 20 = 5 rows; every other page holds 10.
			assertEquals(Math.min(10, 25 - firstRows[i]), page.size());
			assertTrue(labelTexts().contains(labels[i]));
			assertEquals(firstRows[i] > 0, button("<").isEnabled());
			assertEquals(firstRows[i] < 20, button(">").isEnabled());
		}
		// Page moves reuse the cached results: the listener saw a single search, yet four pages
		// were delivered.
		assertEquals(1, searches.size());
		type(combo(0, 2), "x");
		// Editing a value after the search disables paging forward.
		assertFalse(button(">").isEnabled());
	}

	@Test
	public void caretIsBlankedAfterTheSearchButSent()
	{
		open(ADMIN, true);
		row(0, "Resident Name", "=");
		type(combo(0, 2), "^");
		search();
		// The caret is sent as typed, but the value field is blank once the search has run.
		assertEquals("", combo(0, 2).getText());
		assertEquals(Arrays.asList("name EQ ^ String, hideResident EQ 0 Integer"), searches);
	}

	@Test
	public void accessibleNamesFollowTheirSetters() throws Exception
	{
		open(ADMIN, true);
		assertEquals("Clear all search criteria.", accessibleName(button("&Clear")));
		form.setFieldNameAccessibleDescription("field");
		form.setConditionAccessibleDescription("condition");
		form.setFieldValueAccessibleDescription("value");
		form.setSearchButtonAccessibleDescription("search");
		form.setClearButtonAccessibleDescription("clear");
		// The setters reach row 3 as well as row 0.
		assertEquals("field", accessibleName(combo(3, 0)));
		assertEquals("condition", accessibleName(combo(3, 1)));
		assertEquals("value", accessibleName(combo(3, 2)));
		assertEquals("search", accessibleName(button("&Search")));
		assertEquals("clear", accessibleName(button("&Clear")));
	}

	private static String accessibleName(Control control) throws Exception
	{
		// Reads Accessible's private listener list by reflection and asks each listener for a
		// name; the last one to set result decides, and result stays null if none sets it.
		Field listeners = Accessible.class.getDeclaredField("accessibleListeners");
		listeners.setAccessible(true);
		AccessibleEvent event = new AccessibleEvent(control);
		for (Object listener : (List<?>) listeners.get(control.getAccessible()))
		{
			((AccessibleListener) listener).getName(event);
		}
		return event.result;
	}

	@Test
	public void disposeLeavesNoControls()
	{
		open(ADMIN, true);
		List<Control> controls = find(Control.class);
		area.dispose();
		for (Control control : controls)
		{
			// Every control except the shell is disposed, including the controls inside the expand
			// bar.
			assertTrue(control == shell || control.isDisposed());
		}
		// After dispose the area no longer returns a search form.
		assertNull(area.getSearchForm());
	}
}
