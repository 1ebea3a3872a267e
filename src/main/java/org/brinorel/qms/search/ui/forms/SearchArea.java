/*
 * Wraps one SearchForm in a form container, built with the default or assessment-tab constructor.
 */
package org.brinorel.qms.search.ui.forms;

import org.brinorel.qms.ui.forms.DefaultFormContainer;

public class SearchArea extends DefaultFormContainer {
	private SearchForm form = null;
	
	public SearchArea() {
		form = new SearchForm();
		this.addForm(form);
	}
	
	public SearchArea(boolean isAssessmentTab) {
		form = new SearchForm(isAssessmentTab);
		this.addForm(form);
	}
	
	public SearchForm getSearchForm() { return form; }
	
	/**
	 * Drops the form reference before the container disposes; getSearchForm then returns null.
	 */
	public void dispose() {
		form = null;
		super.dispose();
	}
}
