/*
 * Shows the examination notes for one case and subcase. onCreate loads the list of Exam entries
 * and the stylesheet through AppUtilDAO. When subcaseId is 0, onCreateView builds a tabbed
 * ViewPager with one examination_sub_fragmnet per entry. Any other subcaseId shows the first
 * entry's content, styled through AppConfig.GetContent, in a single WebView. The inner
 * ViewPagerAdapter keeps each page fragment and its tab title in two parallel lists.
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
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.objects.Exam;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link examination_fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class examination_fragment extends Fragment {

    /**
     * Filled in onCreate; onCreateView reads it in both branches.
     */
    private ArrayList<Exam> examLst;

    private int caseId;
    private int subcaseId;
    /**
     * Boxed flag from the arguments; it controls whether the header slides in.
     */
    private Boolean show_animation;
    private AppUtilDAO dao;
    private String styleSheet;
    private WebView webview;
    private LinearLayout lay_header;
    private RelativeLayout tablayout;
    private TabLayout mTabLayout;


    private Handler mHandler;

    private OnFragmentInteractionListener mListener;

    public examination_fragment() {
        // Required empty public constructor
    }

    public static examination_fragment newInstance(int caseId, int subcaseId, Boolean animate) {
        examination_fragment fragment = new examination_fragment();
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
            examLst = dao.GetExamination(caseId, subcaseId);
            styleSheet = dao.GetStyleSheet();
        }

        mHandler = new Handler();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.examination_fragment_layout, container, false);

        // Same 500 ms linear slide as the approach screen: 500L is stored as a float and cast back
        // to long.
        Animation animSlideRight = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in);
        animSlideRight.setInterpolator(new LinearInterpolator());
        float duration = 500L;
        animSlideRight.setDuration((long) duration);

        lay_header =  rootView.findViewById(R.id.lay_menu1);
        if (show_animation){
            lay_header.startAnimation(animSlideRight);
        }

        tablayout = rootView.findViewById(R.id.tablayout);
        webview = rootView.findViewById(R.id.webview);

        // A subcaseId of 0 selects the tabbed view with one tab per Exam; any other value selects
        // the single WebView.
        if (subcaseId == 0){
            ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.pager);
            // getChildFragmentManager is used because the pages are fragments nested inside this
            // fragment.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
            for (Exam ex : examLst)
            {
                // Each tab receives the stylesheet and that entry's HTML, and the entry name
                // becomes the tab title, so tab order follows the order of examLst.
                adapter.addFrag(examination_sub_fragmnet.newInstance(styleSheet, ex.getContent()), ex.getName());
            }
            viewPager.setAdapter(adapter);
            mTabLayout = rootView.findViewById(R.id.pager_header);
            // setupWithViewPager creates the tabs from the adapter's getPageTitle values.
            mTabLayout.setupWithViewPager(viewPager);
            webview.setVisibility(View.GONE);
            tablayout.setVisibility(View.VISIBLE);
        }else{
            tablayout.setVisibility(View.GONE);

            // Kept invisible until onPageFinished shows it.
            webview.setVisibility(View.INVISIBLE);
            webview.setLongClickable(false);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            // Returning true consumes long presses, so the WebView's own long-press handling does
            // not run.
            webview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View paramView) {
                    return true;
                }
            });
            webview.setLongClickable(false);
            webview.setWebViewClient(new WebViewClient() {
                // Keeps link navigation inside this WebView instead of handing the URL to another
                // app.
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
                    // Replaces the failed page with the localized error text.
                    String summary = getResources().getString(R.string.erroroccured);
                    webview.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
                }
            });
            // Only the first entry is shown here. With an empty list nothing is loaded,
            // onPageFinished never fires, and the WebView stays invisible.
            if (examLst.size() > 0){
                String strHtml = AppConfig.GetContent(styleSheet, examLst.get(0).getContent(), GetFontSize());
                webview.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8", null);
            }
        }
        return rootView;
    }
    /**
     * Returns the saved FONT_SIZE preference, or 0 when none is saved.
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
    /**
     * Serves pages from the fragments given to addFrag. getItem, getCount and getPageTitle all
     * index the two lists by the same position.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adding to both lists in one call keeps each title at the same index as its fragment.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
