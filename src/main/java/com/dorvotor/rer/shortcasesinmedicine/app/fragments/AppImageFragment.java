package com.dorvotor.rer.shortcasesinmedicine.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.OnDataChangeListener;
import com.dorvotor.rer.shortcasesinmedicine.app.adapters.AppLibraryRvAdapter;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.Library;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the ImageFragment corresponding to all actions related to the display of the
 * images associated to a case
 */
public class AppImageFragment extends FndBaseFragment {

    AppLibraryRvAdapter adapter;
    List<Library> lst;
    RecyclerView listRv;
    private int caseId;
    private int subcaseId;

    /**
     * Required empty public constructor
     */
    public AppImageFragment() {
        // Starting with an empty list lets onCreateView build the adapter even when no arguments
        // were given.
        lst = new ArrayList<Library>();
    }

    /**
     * Factory method to generate a new instance of the fragment given a case ID and a subcase ID.
     * @param caseId int
     * @param subCaseId int
     * @return A new instance of fragment AppImageFragment.
     */
    public static AppImageFragment newInstance(int caseId, int subCaseId) {
        AppImageFragment fragment = new AppImageFragment();
        Bundle args = new Bundle();

        args.putInt("CASE_ID", caseId);
        args.putInt("SUBCASE_ID", subCaseId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory method to generate a new instance of the fragment showing the search results for a query.
     * @param whereClause the search text
     * @return A new instance of fragment AppImageFragment.
     */
    public static AppImageFragment newInstance(String whereClause) {
        AppImageFragment fragment = new AppImageFragment();
        Bundle args = new Bundle();

        // CASE_ID -1 marks search mode. SUBCASE_ID is not stored, so getInt reads it as 0.
        args.putInt("CASE_ID", -1);
        args.putString("WHERE_CLAUSE", whereClause);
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

        if (getArguments() != null) {

            caseId = getArguments().getInt("CASE_ID");
            subcaseId = getArguments().getInt("SUBCASE_ID");
            // Any negative caseId selects the search by WHERE_CLAUSE.
            if (caseId < 0){
                lst = appDAO.GetLibImage(getArguments().getString("WHERE_CLAUSE"));
            } else {
                lst = appDAO.GetLibImage(caseId,subcaseId);
            }
        }
    }

    /**
     * Inflates the layout and sets up the image list.
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_image_layout, container, false);
        // getIdentifier returns 0 if no drawable named "image" exists.
        int resId = getResources().getIdentifier("image", "drawable", getActivity().getPackageName());
        adapter = new AppLibraryRvAdapter(getActivity(), lst,"I",resId);
        listRv = (RecyclerView) view.findViewById(R.id.baseItemRv);
        listRv.setLayoutManager( new LinearLayoutManager(getActivity()));
        listRv.setAdapter(adapter);

        return view;
    }

    /**
     * Reloads the list for the query and swaps in a new adapter. The view must exist, since listRv
     * is set in onCreateView. Index 2 must stay the image tab's position in AppHomeFragment's
     * search pager, whose title shows the count.
     */
    public void Query(String query){
        lst = appDAO.GetLibImage(query);
        if (getParentFragment() instanceof OnDataChangeListener){
            ((OnDataChangeListener)getParentFragment()).onDataChanged(2, lst.size());
        }
        int resId = getResources().getIdentifier("image", "drawable", getActivity().getPackageName());
        adapter = new AppLibraryRvAdapter(getActivity(), lst,"I",resId);
        listRv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In search mode the list is refreshed from the shared query on each resume, so a page
        // created after typing still matches it. Case lists are not reloaded.
        if (caseId<0){
            Query(AppConfig.WHERE_CLAUSE);
        }
    }
}
