/*
 * Shows a list of subcases in a RecyclerView: either those of one case or those matching a where
 * clause passed to the DAO. onCreate loads the rows through GetSubCases and builds lstWithAdz, a
 * copy with empty SubCase placeholders mixed in when the app is not purchased and native ads are
 * enabled. onCreateView hands that list to a four-column grid adapter on tablets and to a linear
 * adapter otherwise. In where-clause mode (caseId below zero), onResume calls Query, which reloads
 * the rows, reports the new count to an OnDataChangeListener parent and rebuilds the list and
 * adapter.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.OnDataChangeListener;
import com.dorvotor.rer.shortcasesinmedicine.app.adapters.AppSubcaseAdapter;
import com.dorvotor.rer.shortcasesinmedicine.app.adapters.TabletAdapterCard;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.SubCase;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndBaseFragment;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndConfig;

import java.util.ArrayList;
import java.util.List;

public class AppSubcaseLstFragment extends FndBaseFragment {

    RecyclerView subcaseRv;

    //Cards
    AppSubcaseAdapter adapter;
    TabletAdapterCard tabletAdapterCard;

    /**
     * Rows from the DAO with their drawable ids resolved and no placeholders; its size is the
     * count reported to the parent in Query.
     */
    List<SubCase> lst;

    /**
     * What the adapters show: lst plus placeholders, so its indices differ from lst's once a
     * placeholder has been inserted.
     */
    ArrayList<SubCase> lstWithAdz;

    /**
     * A value of -1 selects where-clause mode; it is set only from the arguments in onCreate.
     */
    int caseId;
    String whereCaluse;

    public static AppSubcaseLstFragment newInstance(int caseId) {
        AppSubcaseLstFragment fragment = new AppSubcaseLstFragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", caseId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores caseId -1 so that onCreate takes the where branch; the where string is passed
     * unchanged to appDAO.GetAllSubCases.
     */
    public static AppSubcaseLstFragment newInstance(String where) {
        AppSubcaseLstFragment fragment = new AppSubcaseLstFragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", -1);
        args.putString("WHERE_CLAUSE",where);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            caseId=getArguments().getInt("CASE_ID");
            if (caseId<0){
                whereCaluse=getArguments().getString("WHERE_CLAUSE");
                lst=GetSubCases(whereCaluse);
            }else {
                lst = GetSubCases(caseId);
            }

            // A placeholder goes in before the next row whenever the list is non-empty and its
            // size plus one is a multiple of ADMOB_NATIVE_INTERVAL. With an interval of 4, rows
            // sit at 0, 1 and 2, a placeholder at 3, the next row at 4, and further placeholders
            // at 7, 11 and so on. The first entry is always a row, and nothing is added after the
            // last row.
            lstWithAdz = new ArrayList<>();
            for (int i=0;i<lst.size();i++){
                //add fake object to create a new card
                if (!GetPurchased()) {
                    if (FndConfig.ADMOB_NATIVE) {
                        if (lstWithAdz.size() != 0) {
                            if ((lstWithAdz.size() + 1) % FndConfig.ADMOB_NATIVE_INTERVAL == 0)
                                lstWithAdz.add(new SubCase());
                        }
                    }
                }
                lstWithAdz.add(lst.get(i));
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_app_subcase_lst_layout, container, false);

        subcaseRv = (RecyclerView)view.findViewById(R.id.baseItemRv);

        // Both branches read lstWithAdz, which is built only when arguments are present; both
        // factories set them.
        if (isTablet){
            tabletAdapterCard = new TabletAdapterCard(getActivity(),lstWithAdz,"N",0);
            subcaseRv.setLayoutManager(new GridLayoutManager(getContext(), 4));
            subcaseRv.setAdapter(tabletAdapterCard);
            tabletAdapterCard.notifyDataSetChanged();
        }else{
            adapter = new AppSubcaseAdapter(getActivity(),lstWithAdz,0);

            subcaseRv.setLayoutManager(new LinearLayoutManager(getActivity()));
            subcaseRv.setAdapter(adapter);

        }

        return view;
    }

    /**
     * Needs onCreateView to have run, since it sets an adapter on subcaseRv. The parent receives
     * lst.size(), the row count without placeholders, before the display list is rebuilt. Every
     * call replaces the adapter and layout manager with new ones instead of updating them in
     * place.
     */
    public void Query(String where){
        lst = GetSubCases(where);

        //Update parent fragment
        if (getParentFragment() instanceof OnDataChangeListener) {
            OnDataChangeListener odcl = (OnDataChangeListener) getParentFragment();
            odcl.onDataChanged(0, lst.size());
        }

        //add fake object to create a new card
        lstWithAdz = new ArrayList<>();
        for (int i=0;i<lst.size();i++){
            if (!GetPurchased()) {
                if (FndConfig.ADMOB_NATIVE) {
                    if (lstWithAdz.size() != 0) {
                        if ((lstWithAdz.size() + 1) % FndConfig.ADMOB_NATIVE_INTERVAL == 0)
                            lstWithAdz.add(new SubCase());
                    }
                }
            }
            lstWithAdz.add(lst.get(i));
        }

        if (isTablet) {
            tabletAdapterCard = new TabletAdapterCard(getActivity(), lstWithAdz, "N",0);
            subcaseRv.setLayoutManager(new GridLayoutManager(getContext(), 4));
            subcaseRv.setAdapter(tabletAdapterCard);
            tabletAdapterCard.notifyDataSetChanged();

        }else{
            adapter = new AppSubcaseAdapter(getActivity(),lstWithAdz,0);

            subcaseRv.setLayoutManager(new LinearLayoutManager(getActivity()));
            subcaseRv.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resolves each row's image name, and its case's small rounded image name, to drawable ids
     * with getIdentifier, which returns 0 for a name with no such drawable. Needs an attached
     * activity, because it calls getActivity().
     */
    private List<SubCase> GetSubCases(int caseId){
        List<SubCase> orgLst=appDAO.GetSubCases(caseId);
        List<SubCase> addLst=new ArrayList<>();

        for (int i=0;i<orgLst.size();i++){

            SubCase sc = orgLst.get(i);
            sc.setImageResourceId(getResources().getIdentifier(sc.getImageId(), "drawable", getActivity().getPackageName()));
            sc.setCaseImageResourceId(getResources().getIdentifier(appDAO.getCaseSmallRImageRounded(sc.getCaseId()), "drawable", getActivity().getPackageName()));
            addLst.add(sc);

        }
        return addLst;

    }

    /**
     * Same drawable resolution as the caseId overload, applied to the rows matched by the where
     * clause.
     */
    private List<SubCase> GetSubCases(String whereCause){
        List<SubCase> subcases=new ArrayList<>();
        List<SubCase> orglst=appDAO.GetAllSubCases(whereCause);

        for (int i=0;i<orglst.size();i++){

            SubCase sc = orglst.get(i);
            sc.setImageResourceId(getResources().getIdentifier(sc.getImageId(), "drawable", getActivity().getPackageName()));
            sc.setCaseImageResourceId(getResources().getIdentifier(appDAO.getCaseSmallRImageRounded(sc.getCaseId()), "drawable", getActivity().getPackageName()));
            subcases.add(sc);

        }
        return subcases;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requeries with AppConfig.WHERE_CLAUSE rather than the stored whereCaluse, so after the
        // first load the shared clause decides which rows appear. This runs after onCreateView, so
        // subcaseRv is already set.
        if (caseId<0){
            Query(AppConfig.WHERE_CLAUSE);
        }
    }



}
