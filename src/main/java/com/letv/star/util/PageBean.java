/*
 * Works out page count, start offset and whether a next page exists from page size, current page
 * and row count.
 */
package com.letv.star.util;

/**
 * 分页参数，页码从 1 开始。
 */
public class PageBean {
	private int pageSize;// 每页行数
	private int curPage;// 当前页
	private int totalRows;// 总行数

	public PageBean(int pageSize, int curPage, int totalRows) {
		this.pageSize = pageSize;
		this.curPage = curPage;
		this.totalRows = totalRows;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalRows() {
		return totalRows;
	}

	/**
	 * 总页数，例如每页 20 行共 45 行为 3 页
	 */
	public int getTotalPages() {
		// A pageSize of 0 throws ArithmeticException here and in isHasNextPage.
		return (totalRows + pageSize - 1) / pageSize;
	}

	/**
	 * 当前页第一行的下标（从 0 开始）
	 */
	public int getStartNum() {
		// Page 3 with 20 rows per page starts at row 40.
		return (curPage - 1) * pageSize;
	}

	public boolean isHasNextPage() {
		// With 45 rows at 20 per page there are 3 pages, so pages 1 and 2 have a next page and
		// page 3 does not.
		return curPage < getTotalPages();
	}
}
