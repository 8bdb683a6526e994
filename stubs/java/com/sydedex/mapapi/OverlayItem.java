/*
 * Stand-in for the map SDK's OverlayItem: one marked point with a title and a snippet.
 * Written for this project from its callers; not the vendor's code.
 */
package com.sydedex.mapapi;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
