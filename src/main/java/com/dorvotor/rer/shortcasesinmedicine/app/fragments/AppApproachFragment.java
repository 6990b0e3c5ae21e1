/*
 * Shows the approach text for one case and subcase in a WebView. newInstance stores the two ids in
 * the argument bundle. onCreate reads them back, fetches the text through appDAO, and picks the
 * DARK or LIGHT style sheet from the current night-mode flag. onCreateView then passes the style
 * sheet, the text and the activity's font size to FndConfig.GetContent and loads the result as
 * inline HTML. The WebView stays invisible until loading finishes, and long presses are consumed.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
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

public class AppApproachFragment extends FndBaseFragment
{
    /**
     * Filled only in onCreate and only when arguments exist; otherwise content and styleSheet stay
     * null when onCreateView passes them on.
     */
    private int caseId, subcaseId;
    private WebView webview;
    private String content, styleSheet;

    /**
     * The keys written here must match the ones onCreate reads back.
     */
    public static AppApproachFragment newInstance(int caseId, int subcaseId)
    {
        AppApproachFragment fragment = new AppApproachFragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", caseId);
        args.putInt("SUBCASE_ID", subcaseId);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The framework re-creates fragments through this no-argument constructor, so all state
     * travels in the arguments bundle.
     */
    public AppApproachFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            caseId = getArguments().getInt("CASE_ID");
            subcaseId = getArguments().getInt("SUBCASE_ID");
            content = appDAO.GetApproach(caseId,subcaseId);

            // Masking uiMode keeps only the night bits, so only an explicit night-yes picks DARK;
            // night-no and undefined both fall through to LIGHT.
            if((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
            {
                styleSheet = appDAO.GetStyleSheet("DARK");
            }
            else
            {
                styleSheet = appDAO.GetStyleSheet("LIGHT");
            }
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_app_approach_layout, container, false);

        webview = (WebView) view.findViewById(R.id.webview);
        // Kept invisible until onPageFinished makes it visible, so nothing is shown before the
        // page has loaded.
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
                // Links open in this same WebView rather than another app; returning true tells
                // the WebView the load has been handled here.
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
                // On a load error the page is replaced by the app's error string, loaded as HTML
                // in the same way as the real content.
                String summary = getResources().getString(R.string.app_erroroccured);
                webview.loadDataWithBaseURL(null, summary, "text/html; charset=utf-8", "utf-8", null);
            }
        });
        // Font size stays 1 when the host activity is not an FndActivity.
        int size = 1;

        if(getActivity() instanceof FndActivity)
        {
            size = ((FndActivity) getActivity()).GetFontSize();
        }

        String html = FndConfig.GetContent(styleSheet, content, size);
        webview.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "utf-8", null);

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
