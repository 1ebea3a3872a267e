package org.brinorel.qms.hibernate.dao;

/**
 * The window of rows to fetch: maxLength rows from start on.
 */
public class PagingModel {
	private int start;
	private int maxLength;

	public int getStart() { return start; }

	public void setStart(int start) { this.start = start; }

	public int getMaxLength() { return maxLength; }

	public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
}
