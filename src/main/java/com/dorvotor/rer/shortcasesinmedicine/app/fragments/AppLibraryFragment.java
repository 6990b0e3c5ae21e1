package com.dorvotor.rer.shortcasesinmedicine.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a case's media as pager pages: an image gallery always, plus an audio gallery only when
 * the case has audio.
 */
public class library_fragment extends Fragment
{
    private LinearLayout lay_header;
    private int caseId;
    private int subcaseId;
    private OnFragmentInteractionListener mListener;
    private AppUtilDAO dao;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private int[] tabIcons = {R.drawable.image, R.drawable.audio};
    private Handler mHandler;
    private Boolean show_animation;

    public library_fragment()
    {

    }

    /**
     * The ids and the animation flag go into the arguments bundle so the framework can restore
     * them when it recreates the fragment.
     */
    public static library_fragment newInstance(int caseId, int subcaseId, Boolean animation) {
        library_fragment fragment = new library_fragment();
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
        dao = new AppUtilDAO(getContext());
        // Without arguments the ids stay 0 and show_animation stays null.
        if (getArguments() != null) {
            caseId = getArguments().getInt("CASE_ID");
            subcaseId = getArguments().getInt("SUBCASE_ID");
            show_animation = getArguments().getBoolean("ANIMATION");
        }
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.library_fragment_layout, container, false);

        Animation slidePanel = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in);
        slidePanel.setInterpolator(new LinearInterpolator());
        slidePanel.setDuration(500);
        lay_header = (LinearLayout) rootView.findViewById(R.id.lay_menu1);
        // The header slides in linearly over 500 ms, and only when the caller asked for animation.
        if(show_animation)
          lay_header.startAnimation(slidePanel);

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        Boolean isAudio = dao.hasAudio(caseId, subcaseId);

        // The pages are nested inside this fragment, so they belong to the child fragment manager.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        // The image page always sits at position 0. The audio page, when present, sits at position
        // 1.
        adapter.addFrag(image_fragment.newInstance(caseId, subcaseId), "Image Gallery");
        if(isAudio)
          adapter.addFrag(audio_fragment.newInstance(caseId, subcaseId), "Audio Gallery");

        // All pages are added before the adapter is attached, because the pager reads the page
        // count at that point.
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.pager_header);
        // Creates one tab per page, each titled from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // Only the image gallery exists, so the tab strip is not needed
        if(!isAudio)
          tabLayout.setVisibility(View.GONE);

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the listener are allowed. mListener then stays null and
        // button presses are dropped.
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
     * addFrag appends to both lists together, so position i maps to the i-th fragment and the i-th
     * title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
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
