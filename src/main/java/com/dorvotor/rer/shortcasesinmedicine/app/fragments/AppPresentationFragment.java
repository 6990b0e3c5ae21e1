package com.dorvotor.rer.shortcasesinmedicine.app.fragments;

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

/**
 * This class represents the Presentation Fragment corresponding to all actions related to the display of the presentation
 * associated to a case. The presentation is displayed as an html. Note that there are custom styles associated to
 * the light and dark version.
 */
public class AppPresentationFragment extends FndBaseFragment {


    private int caseId;
    private int subcaseId;
    private String styleSheet;
    private String content;
    private WebView webview;

    /**
     * Required empty public constructor
     */
    public AppPresentationFragment() {
    }

    /**
     * Factory method to generate a new instance of the fragment given a case ID and a subcase ID.
     *
     * @param caseId    int
     * @param subCaseId int
     * @return A new instance of fragment AppPresentationFragment.
     */
    public static AppPresentationFragment newInstance(int caseId, int subCaseId) {
        AppPresentationFragment fragment = new AppPresentationFragment();
        Bundle args = new Bundle();

        args.putInt("CASE_ID", caseId);
        args.putInt("SUBCASE_ID", subCaseId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called to do initial creation of a fragment and initialise local variables.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments leave content and styleSheet null; both reach FndConfig.GetContent
        // unchanged.
        if (getArguments() != null) {
            caseId = getArguments().getInt("CASE_ID");
            subcaseId = getArguments().getInt("SUBCASE_ID");
            content = appDAO.GetPresentation(caseId,subcaseId);

            // The night mode at creation time picks the DARK or LIGHT style sheet.
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                styleSheet = appDAO.GetStyleSheet("DARK");
            } else {
                styleSheet = appDAO.GetStyleSheet("LIGHT");
            }

        }

    }

    /**
     * Every time a fragment has to draw its UI for the first time, the system calls onCreateView() to get the View for the
     * fragment's layout. The system passes the LayoutInflater, the ViewGroup, and the saved instance state to
     * the LayoutInflater.inflate() method.
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_presentation_layout, container, false);
        webview = (WebView) view.findViewById(R.id.webview);
        // The view stays hidden until onPageFinished, so the page is not seen while it renders.
        webview.setVisibility(View.INVISIBLE);
        webview.setLongClickable(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load in this same WebView; returning true marks the load as handled here.
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                webview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error message is itself a loaded page, so onPageFinished still makes the
                // view visible.
                webview.loadDataWithBaseURL(null, getResources().getString(R.string.app_erroroccured), "text/html; charset=utf-8", "utf-8", null);
            }
        });

        // Get the Font size
        int fontSizeValue = 1;
        // Falls back to size 1 unless the host activity is an FndActivity.
        if (getActivity() instanceof FndActivity){
            fontSizeValue = ((FndActivity) getActivity()).GetFontSize();
        }
        String htmlContent = FndConfig.GetContent(styleSheet, content, fontSizeValue);
        // A null base URL loads the page as about:blank, so relative references in the content do
        // not resolve.
        webview.loadDataWithBaseURL(null, htmlContent ,"text/html; charset=utf-8", "utf-8", null);

        // Disable Long Clic Events
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press, together with setLongClickable(false), keeps text
                // selection and its menu from opening.
                return true;
            }
        });
        webview.setLongClickable(false);
        return view;
    }
}
