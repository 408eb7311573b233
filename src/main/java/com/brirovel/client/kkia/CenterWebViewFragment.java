package com.brirovel.client.kkia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page in the centre panel.
 */
public class CenterWebViewFragment extends Fragment {
	
	public String url;
	
	public CenterWebViewFragment() {
	}

	public CenterWebViewFragment(String url) {
		// Kept in the arguments, so a fragment the framework rebuilds still knows its page.
		Bundle arguments = new Bundle();
		arguments.putString("url", url);
		setArguments(arguments);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		url = getArguments().getString("url");
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// Followed links stay in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		return webView;
	}
}
