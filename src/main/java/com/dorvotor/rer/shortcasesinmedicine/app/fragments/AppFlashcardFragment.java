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
 * This class represents the Flashcard Fragment corresponding to all actions related to the display of the
 * case flashcard: The flashcard is implemented as an html content that is displayed. Note that there are custom
 * css styles according to the theme version that is displayed.
 */
public class AppFlashcardFragment extends FndBaseFragment {

    private int caseId;
    private int subcaseId;
    private String styleSheet;
    private String content;
    private WebView webview;

    /**
     * Required empty public constructor
     */
    public AppFlashcardFragment() {
    }

    /**
     * Factory method to generate a new instance of the fragment given a case ID and a subcase ID.
     * @param caseId int
     * @param subCaseId int
     * @return A new instance of fragment AppFlashcardFragment.
     */
    public static AppFlashcardFragment newInstance(int caseId, int subCaseId) {
        AppFlashcardFragment fragment = new AppFlashcardFragment();
        Bundle args = new Bundle();

        args.putInt("CASE_ID", caseId);
        args.putInt("SUBCASE_ID", subCaseId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called to do initial creation of a fragment and initialise local variables.
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, content and styleSheet stay null and are passed to
        // FndConfig.GetContent as they are.
        if (getArguments() != null) {
            caseId = getArguments().getInt("CASE_ID");
            subcaseId = getArguments().getInt("SUBCASE_ID");
            content = appDAO.GetFlashCard(caseId,subcaseId);
            // The style sheet follows the night mode in effect when the fragment is created.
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
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_flashcard_layout, container, false);
        // Set Flashcard Here
        webview = (WebView) view.findViewById(R.id.webview);
        // The WebView stays hidden until onPageFinished, so a half-rendered page is not shown.
        webview.setVisibility(View.INVISIBLE);
        webview.setLongClickable(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebViewClient(new WebViewClient() {
            // Links open inside this WebView; returning true tells it the load was handled here.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                webview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error text is loaded as a page of its own, so onPageFinished still makes the
                // view visible.
                webview.loadDataWithBaseURL(null, getResources().getString(R.string.app_erroroccured), "text/html; charset=utf-8", "utf-8", null);
            }
        });

        // Font size 1 is used when the host activity is not an FndActivity.
        int fontSizeValue = 1;
            if (getActivity() instanceof FndActivity){
                fontSizeValue = ((FndActivity) getActivity()).GetFontSize();
            }

        String htmlContent = FndConfig.GetContent(styleSheet, content, fontSizeValue);
        // With a null base URL the page loads as about:blank, so relative references in the
        // content do not resolve.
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
