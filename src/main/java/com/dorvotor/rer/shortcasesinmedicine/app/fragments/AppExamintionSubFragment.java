/*
 * Renders one block of examination HTML in a WebView and serves as a single tab page. It does no
 * database lookup. newInstance puts the content and style sheet into the arguments, onCreate
 * copies them into fields, and onCreateView combines them with the activity's font size through
 * FndConfig.GetContent before loading the page. The WebView stays hidden until loading finishes,
 * keeps links inside itself, shows an error string on a load error and consumes long presses.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndActivity;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndBaseFragment;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndConfig;

public class AppExamintionSubFragment extends FndBaseFragment
{
    /**
     * Read from the arguments so they come back when the fragment is re-created; they stay null if
     * it was built without arguments.
     */
    private String content, styleSheet;
    private WebView webview;

    public static AppExamintionSubFragment newInstance(String styleSheet, String content)
    {
        AppExamintionSubFragment fragment = new AppExamintionSubFragment();
        Bundle args = new Bundle();
        args.putString("CONTENT", content);
        args.putString("STYLESHEET", styleSheet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needed so the pager's fragment manager can re-create this page from its arguments.
     */
    public AppExamintionSubFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            content = getArguments().getString("CONTENT");
            styleSheet = getArguments().getString("STYLESHEET");
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_app_examintion_sub_layout, container, false);

        webview = (WebView) view.findViewById(R.id.webview);
        // Made visible again only in onPageFinished.
        webview.setVisibility(View.INVISIBLE);
        webview.setLongClickable(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebViewClient(new WebViewClient()
        {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Links load in place, and returning true tells the WebView the load was handled
                // here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                webview.setVisibility(View.VISIBLE);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // The error string replaces the failed page and is loaded as inline HTML.
                String summary = getResources().getString(R.string.app_erroroccured);
                webview.loadDataWithBaseURL(null, summary, "text/html; charset=utf-8", "utf-8", null);
            }
        });

        // Defaults to 1 when the host activity is not an FndActivity.
        int size = 1;

        if(getActivity() instanceof FndActivity)
        {
            size = ((FndActivity) getActivity()).GetFontSize();
        }

        String html = FndConfig.GetContent(styleSheet, content, size);
        webview.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "utf-8", null);

        // Returning true consumes every long press on the page.
        webview.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                return true;
            }
        });

        webview.setLongClickable(false);

        return view;
    }
}
