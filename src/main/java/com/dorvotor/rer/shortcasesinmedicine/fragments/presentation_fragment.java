/*
 * Shows the presentation of one case and subcase as HTML in a WebView, with an optional slide-in
 * of the header panel. onCreate reads the ids and the animation flag from the arguments and
 * fetches the presentation body and style sheet once through AppUtilDAO. onCreateView combines
 * them with the stored font size via AppConfig.GetContent and loads the result. The WebView stays
 * hidden until a page finishes loading, and a load error is replaced with a localized message. A
 * host implementing OnFragmentInteractionListener receives onButtonPressed calls while attached.
 */
package com.dorvotor.rer.shortcasesinmedicine.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;

public class presentation_fragment extends Fragment {
    private int caseId;
    private int subcaseId;
    private LinearLayout lay_header;
    private WebView webview;
    private String content;
    private AppUtilDAO dao;
    private String styleSheet;
    private Handler mHandler;
    private Boolean show_animation;
    private OnFragmentInteractionListener mListener;

    public presentation_fragment() {

    }

    public static presentation_fragment newInstance(int caseId, int subcaseId, Boolean animation) {
        presentation_fragment fragment = new presentation_fragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", caseId);
        args.putInt("SUBCASE_ID", subcaseId);
        args.putBoolean("ANIMATION", animation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the argument check, so the DAO exists even when no arguments were given.
        dao = new AppUtilDAO(getContext());
        if (getArguments() != null) {
            caseId = getArguments().getInt("CASE_ID");
            subcaseId = getArguments().getInt("SUBCASE_ID");
            show_animation = getArguments().getBoolean("ANIMATION");
            // Fetched here rather than in onCreateView, so a recreated view reuses the same text
            // without another query.
            content = dao.GetPresentation(caseId, subcaseId);
            styleSheet = dao.GetStyleSheet();
        }
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.presentation_fragment_layout, container, false);

        Animation slidePanel = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in);
        slidePanel.setInterpolator(new LinearInterpolator());
        // The fixed 500 ms duration replaces whatever the animation resource specifies.
        slidePanel.setDuration(500);
        lay_header = (LinearLayout) rootView.findViewById(R.id.lay_menu1);
        if (show_animation)
            lay_header.startAnimation(slidePanel);

        webview = (WebView) rootView.findViewById(R.id.webview);
        // Hidden until onPageFinished, so a half-rendered page is never shown.
        webview.setVisibility(View.INVISIBLE);
        webview.setLongClickable(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebViewClient(new WebViewClient() {
            // Keep navigation inside this WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // Also runs after the error page below loads, which makes the view visible in that
            // case too.
            @Override
            public void onPageFinished(WebView view,
                                       String url) {
                webview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                String error = getResources().getString(R.string.erroroccured);

                // The error text is loaded as the page itself, with no base URL.
                webview.loadDataWithBaseURL(null, error, "text/html", "utf-8",
                        null);
            }
        });

        // The font size is read at each view creation, so a changed setting takes effect the next
        // time the view is built.
        webview.loadDataWithBaseURL(null,
                AppConfig.GetContent(styleSheet, content, GetFontSize()),
                "text/html", "utf-8", null);

        // Swallow long clicks so no selection or context menu appears
        webview.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Setting the long-click listener makes the view long-clickable again, so this is cleared
        // once more after it.
        webview.setLongClickable(false);
        return rootView;
    }

    private int GetFontSize() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        // Returns 0 when FONT_SIZE has never been stored.
        return settings.getInt("FONT_SIZE", 0);
    }

    public void onButtonPressed(Uri uri) {
        // Null when the host is not a listener or the fragment is detached; the call is then
        // dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
