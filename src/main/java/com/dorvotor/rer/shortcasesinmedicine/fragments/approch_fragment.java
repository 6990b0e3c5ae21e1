/*
 * Shows the approach text for one case and subcase as styled HTML in a WebView. newInstance packs
 * the ids and an animation flag into the fragment arguments. onCreate reads them and loads the
 * HTML body and the stylesheet through AppUtilDAO. onCreateView then merges the body, the
 * stylesheet and the saved font size with AppConfig.GetContent and loads the result. The WebView
 * stays invisible until the page finishes loading, and a load error swaps in a localized error
 * message.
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link approch_fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class approch_fragment extends Fragment {

    /**
     * caseId and subcaseId come only from the arguments; both select the row that dao.GetApproach
     * reads.
     */
    private int caseId;
    private int subcaseId;
    /**
     * Boxed Boolean read from the arguments; it decides whether the header slides in when the view
     * is created.
     */
    private Boolean show_animation;
    /**
     * The HTML body loaded once in onCreate and reused each time the view is recreated.
     */
    private String content;
    private AppUtilDAO dao;
    private String styleSheet;
    private LinearLayout lay_header;
    private Handler mHandler;
    private WebView webview;

    private OnFragmentInteractionListener mListener;

    public approch_fragment() {
        // Required empty public constructor
    }

    /**
     * The ids and the animation flag travel in the argument Bundle, which the framework keeps when
     * it recreates the fragment, so onCreate can read them back.
     */
    public static approch_fragment newInstance(int caseId, int subcaseId, Boolean animate) {
        approch_fragment fragment = new approch_fragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", caseId);
        args.putInt("SUBCASE_ID", subcaseId);
        args.putBoolean("ANIMATION",animate);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao = new AppUtilDAO(getContext());
        if (getArguments() != null) {
            caseId = getArguments().getInt("CASE_ID");
            subcaseId = getArguments().getInt("SUBCASE_ID");
            show_animation =getArguments().getBoolean("ANIMATION");
            // Content and stylesheet are read here, before onCreateView, which needs both to build
            // the page.
            content = dao.GetApproach(caseId, subcaseId);
            styleSheet = dao.GetStyleSheet();


        }

        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.approch_fragment_layout, container, false);
        Animation animSlideRight = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in);
        animSlideRight.setInterpolator(new LinearInterpolator());
        // 500L becomes 500.0f and is cast back to long, so the slide lasts 500 ms.
        float duration = 500L;
        animSlideRight.setDuration((long) duration);

        lay_header =  rootView.findViewById(R.id.lay_menu1);
        if (show_animation){
            lay_header.startAnimation(animSlideRight);
        }

        webview = rootView.findViewById(R.id.webview);
        // Hidden until onPageFinished runs, so the page is never shown half-loaded.
        webview.setVisibility(View.INVISIBLE);
        webview.setLongClickable(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webview.setWebViewClient(new WebViewClient() {
            // Loads any clicked link in this same WebView and returns true, so navigation stays
            // inside the fragment rather than going to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                webview.setVisibility(View.VISIBLE);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failed page with the app's error string, loaded the same way as the
                // normal content.
                String summary = getResources().getString(R.string.erroroccured);
                webview.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
            }
        });
        // Font size 0 is passed when the user never saved one (see GetFontSize).
        String strHtml = AppConfig.GetContent(styleSheet, content, GetFontSize());
        webview.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8", null);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View paramView) {
                return true;
            }
        });
        webview.setLongClickable(false);
        return rootView;
    }

    /**
     * Reads FONT_SIZE from the default shared preferences, falling back to 0 when the key is
     * absent.
     */
    private int GetFontSize(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int retVal = prefs.getInt("FONT_SIZE", 0);
        return retVal;
    }
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host activity implements the interface; otherwise
        // onButtonPressed does nothing.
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
