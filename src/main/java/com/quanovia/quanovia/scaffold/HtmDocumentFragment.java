/*
 * Shows a web page in a WebView. createInstance stores the address in the arguments under URL, and
 * onCreate reads it back. onCreateView inflates the layout, enables JavaScript and sets a client
 * that hides the progress bar when a page finishes. onStart loads the address, so the page is
 * requested again each time the fragment starts.
 */
package com.quanovia.quanovia.scaffold;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;

public class HtmDocumentFragment extends BaseFragment {
    public static final String URL = "URL";
    private String url;
    private View rootView;
    ProgressBar progressDialog;
    WebView webView;

    public static HtmDocumentFragment createInstance(final String contentName) {

        Bundle arguments = new Bundle();
        arguments.putString(URL, contentName);

        HtmDocumentFragment fragment = new HtmDocumentFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    public HtmDocumentFragment() {

    }

    @Override
    public String getScreenName() {
        return "web_screen";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString(URL);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);

        webView = rootView.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The client is set before progressDialog is looked up; this works because onPageFinished
        // only runs after a load, and loading begins in onStart.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.setVisibility(View.GONE);
            }
        });
        progressDialog = rootView.findViewById(R.id.progress);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        webView.loadUrl(url);
    }
}
