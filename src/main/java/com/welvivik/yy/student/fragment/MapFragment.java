/*
 * Reuses the parent's WebView setup and changes only the loaded address to the map URL.
 */
package com.welvivik.yy.student.fragment;

import com.welvivik.yy.student.utils.UrlConstant;

/**
 * 地图：网页显示驾校地图
 */
public class MapFragment extends HomeFragment {

	@Override
	protected String getUrl() {
		return UrlConstant.MAP_URL_STRING;
	}
}
