/*
 * Carries search criteria and two flags to listeners; getSearchCriteria appends extra filter
 * criteria chosen by those flags.
 */
package org.brinorel.qms.search.ui.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;

public class SearchEvent {
	SearchCriteria[] criteria;
	boolean showHidden;
	/**
	 * Only the three-argument constructor sets this; otherwise it stays false.
	 */
	boolean showAllLocks;
	
	public SearchEvent(SearchCriteria[] criteria, boolean showHidden) {
		this.criteria = criteria;
		this.showHidden = showHidden;
	}

	public SearchEvent(SearchCriteria[] criteria, boolean showHidden, boolean showLockedOnly) {
		this.criteria = criteria;
		this.showHidden = showHidden;
		this.showAllLocks = showLockedOnly;
	}

	public SearchCriteria[] getSearchCriteria() { 
		// With hidden rows excluded, adds hideResident EQ 0.
		if (!this.showHidden) {	
			List<SearchCriteria> cList = new ArrayList<SearchCriteria>(); 
			cList.addAll(Arrays.asList(criteria)); 
			SearchCriteria sc = new SearchCriteria(); 
			sc.setFieldName("hideResident"); 
			sc.setOp(Operator.EQ); 
			sc.setValue(Integer.valueOf(0)); 
			cList.add(sc); 
			// The widened array replaces the field, so every later call appends these criteria
			// again.
			criteria = cList.toArray(new SearchCriteria[cList.size()]); 
		} 
		// Adds rowLocked NE "", keeping only rows whose lock value is non-empty.
		if (showAllLocks) { 
			List<SearchCriteria> cList = new ArrayList<SearchCriteria>(); 
			cList.addAll(Arrays.asList(criteria)); 
			SearchCriteria sc = new SearchCriteria(); 
			sc.setFieldName("rowLocked"); 
			sc.setOp(Operator.NE); 
			sc.setValue(""); 
			cList.add(sc); 
			criteria = cList.toArray(new SearchCriteria[cList.size()]); 
		} 
		return criteria; 
	}
}
