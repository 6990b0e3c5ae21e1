/*
 * Builds the home screen: a case pager with one subcase-list tab per case from the database, and a
 * search pager whose four tabs list matching cases, FAQs, images and audios. Typing in the search
 * field plays a one-shot GIF icon animation and passes the text to Query. Query stores the text in
 * AppConfig.WHERE_CLAUSE and, from two characters on, hides the case pager, shows the search pager
 * and forwards the text to each search page that has a view. Search pages can report result counts
 * back through onDataChanged, which appends them to the tab titles. Both pagers write the selected
 * index into the shared AppConfig.CURRENT_TAB, and when AppConfig.PROFILE_FRAG is zero the stored
 * text and tab are put back as the view is built.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.OnDataChangeListener;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.Case;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndBaseFragment;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.adapters.FndViewPagerAdapter;

import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * This class represents the HomeFragment corresponding to all actions related to the display or update of the
 * content displayed on the main screen
 */
public class AppHomeFragment extends FndBaseFragment  implements OnDataChangeListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    LinearLayout layoutSearch;
    LinearLayout layoutAdapter;
    FndViewPagerAdapter adapter,adapter_search;
    EditText txtSearch;
    private GifDrawable gifDrawable;
    private GifImageView gifImageView;
    private TabLayout tablayout_search;
    private ViewPager viewpager_search;
    LinearLayout layoutSearchAdapter;
    /**
     * Tracks which icon animation ran last: true at start and after the back animation, false
     * after the search animation, so the search animation plays once each time the text goes from
     * empty to non-empty.
     */
    boolean reseted = true;

    /**
     * Required empty public constructor
     */
    public AppHomeFragment() {
    }

    /**
     * Creates a new instance of this fragment
     * @return a new instance of AppHomeFragment
     */
    public static AppHomeFragment newInstance() {
        return new AppHomeFragment();
    }

    /**
     * Called to do initial creation of a fragment.
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout and sets up the case tabs, the search tabs and the search field.
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_home_layout, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        viewpager_search = (ViewPager) view.findViewById(R.id.viewpager_search);
        adapter = new FndViewPagerAdapter(getChildFragmentManager());
        // This adapter is set on the search pager empty, and replaced further down before any
        // page is added, so only the later instance holds pages.
        adapter_search = new FndViewPagerAdapter(getChildFragmentManager());

        layoutSearch = (LinearLayout)view.findViewById(R.id.layoutSearch);
        layoutAdapter = (LinearLayout)view.findViewById(R.id.layoutAdapter);
        layoutSearchAdapter = (LinearLayout) view.findViewById(R.id.layoutSearchAdapter);
        // The search field layout is shown only when isTablet is false; otherwise GONE removes it
        // so it takes no space.
        if (!isTablet){
            layoutSearch.setVisibility(View.VISIBLE);
        } else {layoutSearch.setVisibility(View.GONE);
        }
        List<Case> lstCase = appDAO.GetCases();
        // Add Case tabs
        for (Case mCase : lstCase) {
            // Each tab is a subcase list for one case id, titled with the case name, in the order
            // GetCases returns the cases.
            adapter.addFrag(AppSubcaseLstFragment.newInstance(mCase.getCaseId()), mCase.getCaseName());
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both pagers write the same static index, so a tab picked in one pager is the
                // index used for whichever pager is selected when the view is next built; picking
                // the third tab stores 2.
                AppConfig.CURRENT_TAB = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        viewpager_search.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AppConfig.CURRENT_TAB = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // The adapter is set before setupWithViewPager so the tab layout can read its page titles.
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        viewpager_search.setAdapter(adapter_search);
        tablayout_search = (TabLayout) view.findViewById(R.id.tablayout_search);

        // Search Field layout
        txtSearch  = (EditText)view.findViewById(R.id.txtSearch);
        gifImageView  = (GifImageView)view.findViewById(R.id.gifImageView);
        gifDrawable = (GifDrawable) gifImageView.getDrawable();
        // Stops the GIF so the icon stays still until text is first typed.
        gifDrawable.stop();
        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Clicking the icon clears only non-empty text; setText("") fires the text watcher,
               // which runs Query("") and the back animation, and the tab index is then reset to
               // the first tab.
               if (txtSearch.getText().length()>0){
                   txtSearch.setText("");
                   AppConfig.CURRENT_TAB = 0;
               }
            }
        });
        gifDrawable.addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int i) {
                // When a one-shot animation ends, the drawable held in the field is moved to its
                // last frame so the icon rests on its final image.
                gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames()-1);
            }
        });

        adapter_search = new FndViewPagerAdapter(getChildFragmentManager());

        // An empty string makes each page a search page; for the image page this sets CASE_ID to
        // -1, which switches it to search results.
        adapter_search.addFrag(AppSubcaseLstFragment.newInstance(""),getResources().getString(R.string.app_tab_cases));
        adapter_search.addFrag(AppFaqFragment.newInstance(""),getResources().getString(R.string.app_tab_faq));
        adapter_search.addFrag(AppImageFragment.newInstance(""),getResources().getString(R.string.app_tab_images));
        adapter_search.addFrag(AppAudioFragment.newInstance(""),getResources().getString(R.string.app_tab_audios));

        viewpager_search.setAdapter(adapter_search);
        // With a limit of count minus one (3 for four pages) every search page stays alive off
        // screen, so its view remains and Query can reach it.
        viewpager_search.setOffscreenPageLimit(adapter_search.getCount()-1);
        tablayout_search.setupWithViewPager(viewpager_search);

        // The hint is cleared while the field has focus and put back when it loses focus.
        txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    txtSearch.setHint("");
                } else{
                   txtSearch.setHint(getResources().getString(R.string.app_search));
                }
            }
        });
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The animation reacts to any text, while Query switches to search only from two
                // characters; typing "a" plays the search animation but keeps the case pager
                // shown.
                AnimateSearch((charSequence.length()>0?true:false));
                if (txtSearch.getText().toString().length() == 0){
                    txtSearch.setHint(getResources().getString(R.string.app_search));
                }
                Query(txtSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        if (AppConfig.PROFILE_FRAG == 0){
            // Setting the text fires the text watcher, so Query runs and picks the visible pager
            // before the tab is selected below.
            txtSearch.setText(AppConfig.WHERE_CLAUSE);

            // The same two-character rule as in Query decides which pager gets the stored tab
            // index.
            if (AppConfig.WHERE_CLAUSE.length()<2){
                viewPager.setCurrentItem(AppConfig.CURRENT_TAB,true);

            } else {
                viewpager_search.setCurrentItem(AppConfig.CURRENT_TAB,true);

            }
        }
        return view;
    }

    private void AnimateSearch(boolean queryAvailable){
        // The search animation needs reseted true and no animation running; the back animation
        // needs only empty text and no running animation. Each swaps the image resource, takes the
        // new drawable and plays it once.
        if (reseted && queryAvailable && !gifDrawable.isRunning()){
            gifImageView.setImageResource(R.drawable.search_gif);
            gifDrawable = (GifDrawable) gifImageView.getDrawable();
            gifDrawable.setLoopCount(1);
            gifDrawable.start();
            reseted  =false;
        } else if (!queryAvailable && !gifDrawable.isRunning()){
            gifImageView.setImageResource(R.drawable.back_gif);
            gifDrawable = (GifDrawable) gifImageView.getDrawable();
            gifDrawable.setLoopCount(1);
            gifDrawable.start();
            reseted = true;
        }
    }

    /**
     * Stores the query and shows the search tabs for queries of at least two characters,
     * forwarding the query to each search fragment whose view exists.
     * @param mQuery the search text
     */
    public void Query(String mQuery) {
        // Calls that arrive before onCreateView has found the layouts are ignored, and the query
        // is not stored then.
        if (layoutAdapter == null){
            return;
        }
        // The text is stored even below two characters, so what was typed is what gets restored
        // when the view is rebuilt.
        AppConfig.WHERE_CLAUSE = mQuery;
        if (mQuery.length()<2){
            layoutAdapter.setVisibility(View.VISIBLE);
            layoutSearchAdapter.setVisibility(View.GONE);
        } else {
            layoutAdapter.setVisibility(View.GONE);
            layoutSearchAdapter.setVisibility(View.VISIBLE);
            for (int position = 0; position < adapter_search.getCount(); position++) {

                // Pages whose view does not exist yet are skipped; the image page, for one,
                // queries AppConfig.WHERE_CLAUSE itself in onResume.
                if (adapter_search.getItem(position) instanceof AppSubcaseLstFragment && (((AppSubcaseLstFragment)adapter_search.getItem(position)).getView() != null)){
                    ((AppSubcaseLstFragment)adapter_search.getItem(position)).Query(mQuery);
                }

                if (adapter_search.getItem(position) instanceof AppFaqFragment && (((AppFaqFragment)adapter_search.getItem(position)).getView() != null)){
                    ((AppFaqFragment)adapter_search.getItem(position)).Query(mQuery);
                }
                if (adapter_search.getItem(position) instanceof AppImageFragment && (((AppImageFragment)adapter_search.getItem(position)).getView() != null)){
                    ((AppImageFragment)adapter_search.getItem(position)).Query(mQuery);
                }
                if (adapter_search.getItem(position) instanceof AppAudioFragment && (((AppAudioFragment)adapter_search.getItem(position)).getView() != null)){
                    ((AppAudioFragment)adapter_search.getItem(position)).Query(mQuery);
                }

            }
        }
    }

    @Override
    public void onDataChanged(int position, int dataCount) {
        TabLayout.Tab tab = null;
        // Positions follow the order the search tabs were added; a position with no tab, or above
        // 3, changes nothing. For example onDataChanged(2, 5) sets the images tab title to its
        // label followed by " (5)".
        if ((tab = tablayout_search.getTabAt(position))!=null){
            if (position == 0){
                tab.setText(getResources().getString(R.string.app_tab_cases) + " (" + dataCount + ")");
            } else
            if (position == 1){
                tab.setText(getResources().getString(R.string.app_tab_faq) + " (" + dataCount + ")");
            } else
            if (position == 2){
                tab.setText(getResources().getString(R.string.app_tab_images) + " (" + dataCount + ")");
            } else
            if (position == 3){
                tab.setText(getResources().getString(R.string.app_tab_audios) + " (" + dataCount + ")");
            }
        }
    }
}
