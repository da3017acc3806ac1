/*
 * Shows a web page as the fragment's whole view. A WebView with JavaScript enabled loads the
 * address that getUrl returns, and subclasses override getUrl to show another page.
 */
package com.welvivik.yy.student.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvivik.yy.student.utils.UrlConstant;

/**
 * 首页：网页显示驾校主页
 */
public class HomeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, clicked links would be handed to an outside browser instead of
		// loading in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getUrl());
		return webView;
	}

	protected String getUrl() {
		return UrlConstant.HOME_URL_STRING;
	}
}
