/*
 * Checks the search helpers with JUnit: the paging window that SearchResultsUtil.subRange cuts
 * from a list, the criteria SearchEvent appends for its hidden and locked flags, operator text
 * round-trips, how Messages marks an absent key, and SessionManager's reuse of sessions per
 * perspective id. The tests share only the ROWS fixture and two small builders.
 */
package org.brinorel.qms.search.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brinorel.qms.hibernate.dao.PagingModel;
import org.brinorel.qms.search.ui.Messages;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.session.SessionManager;
import org.eclipse.core.runtime.AssertionFailedException;
import org.junit.Test;

public class SearchRulesTest {
	/**
	 * Holds 0 to 24, so each value equals its index and an expected window reads directly as
	 * positions.
	 */
	private static final List<Integer> ROWS = new ArrayList<Integer>();
	static {
		for (int i = 0; i < 25; i++) {
			ROWS.add(i);
		}
	}

	private static PagingModel paging(int start, int maxLength) {
		PagingModel paging = new PagingModel();
		paging.setStart(start);
		paging.setMaxLength(maxLength);
		return paging;
	}

	@Test
	public void subRangeCutsTheWindowOfTheResults() {
		assertEquals(Arrays.asList(10, 11, 12), SearchResultsUtil.subRange(paging(10, 3), ROWS));
		// Start 20 with length 10 runs past the 25 rows, so the window is cut to the five that
		// remain, 20 to 24.
		assertEquals(Arrays.asList(20, 21, 22, 23, 24), SearchResultsUtil.subRange(paging(20, 10), ROWS));
		// A null paging model or a negative length gives an empty list rather than an exception.
		assertEquals(0, SearchResultsUtil.subRange(null, ROWS).size());
		assertEquals(0, SearchResultsUtil.subRange(paging(5, -1), ROWS).size());
	}

	@Test(expected = AssertionFailedException.class)
	public void subRangeRefusesANegativeStart() {
		SearchResultsUtil.subRange(paging(-1, 10), ROWS);
	}

	private static String criteria(boolean showHidden, boolean showLockedOnly) {
		SearchCriteria room = new SearchCriteria();
		room.setFieldName("room");
		room.setOp(Operator.GT);
		room.setValue("12");
		List<String> texts = new ArrayList<String>();
		// Renders each criterion SearchEvent returns as "field op 'value'", so both the added
		// filters and their order are compared.
		for (SearchCriteria sc : new SearchEvent(new SearchCriteria[] { room }, showHidden, showLockedOnly).getSearchCriteria()) {
			texts.add(sc.getFieldName() + " " + sc.getOp().stringOperator() + " '" + sc.getValue() + "'");
		}
		return String.join(", ", texts);
	}

	@Test
	public void searchEventAddsTheFiltersOfItsFlags() {
		// showHidden false appends hideResident, showLockedOnly true appends rowLocked, both after
		// the caller's criteria.
		assertEquals("room > '12', hideResident = '0'", criteria(false, false));
		assertEquals("room > '12'", criteria(true, false));
		assertEquals("room > '12', rowLocked <> ''", criteria(true, true));
		assertEquals("room > '12', hideResident = '0', rowLocked <> ''", criteria(false, true));
	}

	@Test
	public void operatorTextMapsBackToItsOperatorOnly() {
		for (Operator op : Operator.values()) {
			assertSame(op, Operator.getOperator(op.stringOperator()));
		}
		assertNull(Operator.getOperator(""));
		assertNull(Operator.getOperator("~"));
	}

	@Test
	public void messagesMarkAMissingKey() {
		assertEquals("Search", Messages.getString("SearchForm.title"));
		assertEquals("!SearchForm.none!", Messages.getString("SearchForm.none"));
	}

	@Test
	public void sessionManagerKeepsOneSessionAPerspective() {
		// Two separate newInstance calls still return the same session for "a", so sessions are
		// held per perspective id beyond any one instance.
		assertSame(SessionManager.newInstance().getSession("a"), SessionManager.newInstance().getSession("a"));
		assertNotSame(SessionManager.newInstance().getSession("a"), SessionManager.newInstance().getSession("b"));
	}
}
