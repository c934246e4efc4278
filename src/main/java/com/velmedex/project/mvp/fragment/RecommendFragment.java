/*
 * Recommend tab that shows the page from the url argument with JavaScript on; a plain
 * WebViewClient keeps link navigation inside this WebView.
 */
package com.velmedex.project.mvp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velmedex.project.R;

/**
 * 推荐：网页展示参数url
 */
public class RecommendFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        WebView webView = (WebView) view.findViewById(R.id.recommend_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Requires arguments holding a url string; without arguments, getArguments() is null and
        // this call throws.
        webView.loadUrl(getArguments().getString("url"));
        return view;
    }
}
