package org.brinorel.qms.search.ui.util;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.brinorel.qms.hibernate.dao.PagingModel;

public class SearchResultsUtil {
	/**
	 * Handle a subrange of search results, when necessary.
	 * 
	 * @param paging paging information object (may be null)
	 * @param results collection of search results
	 * @return collection of search results subrange (empty when paging is null)
	 */
	public static Collection<?> subRange(PagingModel paging, Collection<?> results) {
		Collection<?> ret = new ArrayList<Object>();
		
		// Initialize starting & ending row positions for paging
		int start = 0;
		int pageLimit = 0;
		int end;

		if (paging != null)	{
			Assert.isTrue(paging.getStart() >= 0, "Paging start position may not be negative.");
			start = paging.getStart();

			// A negative max length leaves the limit at 0, so the range is empty.
			if (paging.getMaxLength() >= 0) {
				pageLimit = paging.getMaxLength();				
			}
			
			// For example, start 20, limit 10 and 25 results give rows 20 to 24.
			end = (start + pageLimit);
			if (end > results.size()) {
				end = results.size();
			}
			// results must be an ArrayList. The returned list is a view backed by it. A start past
			// its size throws.
			ret = ((ArrayList<?>)results).subList(start, end);
		}

		return ret;		
	}
}
