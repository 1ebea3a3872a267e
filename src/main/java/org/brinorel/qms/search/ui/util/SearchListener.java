/*
 * Callbacks for receiving search events and refreshed result collections.
 */
package org.brinorel.qms.search.ui.util;

import java.util.Collection;

public interface SearchListener {
	public void searchPerformed(SearchEvent evt);
	public void refreshResults(Collection<?> results);
}
