package org.brinorel.qms.paging.model;

/**
 * The page shown of totalRecords results, recordsPerPage a page; pages count from 0.
 */
public class PagingModel {
	private final int totalRecords;
	private final int recordsPerPage;
	private int page;

	public PagingModel(int totalRecords, int recordsPerPage) {
		this.totalRecords = totalRecords;
		this.recordsPerPage = recordsPerPage;
	}

	public int getStartPosition() { return page * recordsPerPage; }

	public int getRecordsPerPage() { return recordsPerPage; }

	public int getPage() { return page; }

	/**
	 * Pages outside the results are moved to the nearest page within them.
	 */
	public void setPage(int page) { this.page = Math.max(0, Math.min(page, getPageCount() - 1)); }

	/**
	 * At least one page, even with no results.
	 */
	public int getPageCount() { return Math.max(1, (totalRecords + recordsPerPage - 1) / recordsPerPage); }
}
