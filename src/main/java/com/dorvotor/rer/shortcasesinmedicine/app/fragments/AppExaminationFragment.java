/*
 * Shows the examination entries of one case and subcase in one of two layouts, chosen by the case
 * id. With caseId 0, each Exam from appDAO becomes a tab: the inner ViewPagerAdapter holds one
 * AppExamintionSubFragment per entry, titled with its name, and the TabLayout is bound to the
 * pager. With any other case id, the tab area is hidden and only the first Exam's content is
 * rendered in the single WebView. The style sheet is chosen once in onCreate from the night-mode
 * flag and is handed to every tab.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.Exam;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndActivity;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndBaseFragment;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndConfig;

import java.util.ArrayList;
import java.util.List;

public class AppExaminationFragment extends FndBaseFragment
{
    /**
     * The container of the pager and its tab strip, not the TabLayout itself; its visibility
     * switches the whole tab area.
     */
    private RelativeLayout tablayout;
    private TabLayout mTabLayout;
    private int caseId, subcaseId;
    private String styleSheet;
    private WebView webview;
    /**
     * Filled in onCreate; onCreateView reads it in both branches, so the fragment has to be
     * created with arguments.
     */
    private ArrayList<Exam> examLst;

    public static AppExaminationFragment newInstance(int caseId, int subcaseId)
    {
        AppExaminationFragment fragment = new AppExaminationFragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", caseId);
        args.putInt("SUBCASE_ID", subcaseId);
        fragment.setArguments(args);
        return fragment;
    }

    public AppExaminationFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            caseId = getArguments().getInt("CASE_ID");
            subcaseId = getArguments().getInt("SUBCASE_ID");
            examLst = appDAO.GetExamination(caseId, subcaseId);

            // Only an explicit night-yes in the masked uiMode selects DARK; every other value
            // selects LIGHT.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_app_examination_layout, container, false);

        tablayout = (RelativeLayout) view.findViewById(R.id.tablayout);
        webview = (WebView) view.findViewById(R.id.webview);

        // Example: caseId 0 with three exams gives three tabs in list order, while caseId 5 with
        // three exams shows only examLst.get(0).
        if (caseId == 0)
        {
            ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
            // The child fragment manager makes the tab fragments belong to this fragment rather
            // than to the activity.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

            for (Exam e : examLst)
            {
                // Each tab gets its content and the style sheet through its own arguments and does
                // no database lookup.
                adapter.addFrag(AppExamintionSubFragment.newInstance(styleSheet, e.getContent()), e.getName());
            }

            viewPager.setAdapter(adapter);
            mTabLayout = (TabLayout) view.findViewById(R.id.pager_header);
            mTabLayout.setupWithViewPager(viewPager);

            // GONE takes the unused WebView out of the layout, so it occupies no space next to the
            // tabs.
            webview.setVisibility(View.GONE);
            tablayout.setVisibility(View.VISIBLE);
        }
        else
        {
            tablayout.setVisibility(View.GONE);

            // INVISIBLE keeps the WebView's space while the page loads; onPageFinished later makes
            // it visible.
            webview.setVisibility(View.INVISIBLE);
            webview.setLongClickable(false);

            webview.getSettings().setJavaScriptEnabled(true);

            webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            webview.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View arg0)
                {
                    return true;
                }
            });

            webview.setLongClickable(false);
            webview.setWebViewClient(new WebViewClient()
            {
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Links stay in this WebView, and returning true marks the load as handled.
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
                    // On a load error the page is replaced by the app's error string.
                    String summary = getResources().getString(R.string.app_erroroccured);
                    webview.loadDataWithBaseURL(null, summary, "text/html; charset=utf-8", "utf-8", null);
                }
            });

            // With no entries nothing is loaded, and the WebView stays invisible.
            if (examLst.size() > 0)
            {
                // Font size stays 1 unless the host activity is an FndActivity.
                int size = 1;

                if(getActivity() instanceof FndActivity)
                {
                    size = ((FndActivity) getActivity()).GetFontSize();
                }

                String content = FndConfig.GetContent(styleSheet, examLst.get(0).getContent(), size);
                webview.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "utf-8", null);
            }
        }

        return view;
    }

    /**
     * Keeps two parallel lists, one of page fragments and one of titles, so a position indexes
     * both. getItem returns the instance built up front instead of creating a new one.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }

        @Override
        public Fragment getItem(int position)
        {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }

        /**
         * Adds a page and its title together, which keeps both lists the same length. Pages are
         * added before the adapter is given to the ViewPager; adding later would also need
         * notifyDataSetChanged.
         */
        public void addFrag(Fragment fragment, String title)
        {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return mFragmentTitleList.get(position);
        }
    }
}
