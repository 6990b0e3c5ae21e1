/*
 * Builds a tabbed media library for one case and subcase: an image page always, plus an audio page
 * when the inherited appDAO reports audio for that pair. The ids arrive through newInstance's
 * arguments and are read in onCreate, so onCreateView can pass them on to each child page. The tab
 * strip is hidden when only one page exists. A host that implements OnFragmentInteractionListener
 * is kept from attach to detach and receives onButtonPressed calls.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndBaseFragment;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.adapters.FndViewPagerAdapter;

public class AppLibraryFragment extends FndBaseFragment
{
    private int caseId;
    private int subcaseId;
    private OnFragmentInteractionListener mListener;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private int[] tabIcons = {R.drawable.image, R.drawable.audio};

    public AppLibraryFragment()
    {

    }

    /**
     * The ids go into the arguments bundle so the framework can restore them when it recreates
     * the fragment.
     */
    public static AppLibraryFragment newInstance(int caseId, int subcaseId) {
        AppLibraryFragment fragment = new AppLibraryFragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", caseId);
        args.putInt("SUBCASE_ID", subcaseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the ids stay 0.
        if (getArguments() != null) {
            caseId = getArguments().getInt("CASE_ID");
            subcaseId = getArguments().getInt("SUBCASE_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_app_library_layout, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        // Asked each time the view is created, using the ids read in onCreate.
        Boolean hasAudio = appDAO.hasAudio(caseId, subcaseId);

        // The child fragment manager makes the pages owned by this fragment rather than by the
        // host activity.
        FndViewPagerAdapter adapter = new FndViewPagerAdapter(getChildFragmentManager());

        // The image page is added first, so it is always the first tab; audio, when present,
        // becomes the second.
        adapter.addFrag(AppImageFragment.newInstance(caseId, subcaseId), getString(R.string.app_image_gallery));
        if(hasAudio)
          adapter.addFrag(AppAudioFragment.newInstance(caseId, subcaseId), getString(R.string.app_audio_gallery));

        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.pager_header);
        // The tabs mirror the pages of the adapter set above.
        tabLayout.setupWithViewPager(viewPager);

        // Only the image gallery exists, so the tab strip is not needed
        if(!hasAudio)
          tabLayout.setVisibility(View.GONE);

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        // Stays null when the host does not implement the listener, and then the call is dropped.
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
        // Clearing the reference keeps the detached fragment from holding onto its former host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
