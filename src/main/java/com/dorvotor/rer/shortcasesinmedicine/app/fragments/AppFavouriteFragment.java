package com.dorvotor.rer.shortcasesinmedicine.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.adapters.AppSubcaseAdapter;
import com.dorvotor.rer.shortcasesinmedicine.app.adapters.TabletAdapterCard;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.SubCase;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndBaseFragment;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the Favourite Fragment corresponding to all actions related to the display or update of the
 * favourite cases
 */
public class AppFavouriteFragment extends FndBaseFragment {

    AppSubcaseAdapter adapter;
    RecyclerView subcaseRv;
    List<SubCase> lst;
    ArrayList<SubCase> lstWithAdz;

    /**
     * Required empty public constructor
     */
    public AppFavouriteFragment() {
    }

    /**
     * Factory method to generate a new instance of the fragment.
     * @return A new instance of fragment AppFavouriteFragment.
     */
    public static AppFavouriteFragment newInstance() {
        AppFavouriteFragment fragment = new AppFavouriteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called to do initial creation of a fragment and initialise local variables.
     * An empty SubCase is inserted as native ad placeholder at regular intervals when ads are shown.
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The favourites are read once per fragment instance and onCreateView reuses this list, so
        // bookmarks changed later appear only in a new instance.
        lst = GetFavouriteSubCases();
        lstWithAdz = new ArrayList<SubCase>();
        // Placeholders count toward lstWithAdz.size(), so the interval counts rows, not cases.
        // With an interval of 5, an empty SubCase lands at indexes 4, 9, 14 and so on. One is only
        // added just before a real case, never at the end.
        for (int i = 0;i<lst.size();i++){
            // The size check keeps a placeholder out of the first row even when the interval is 1.
            // An empty favourites list gives an empty result.
            if (!GetPurchased() && FndConfig.ADMOB_NATIVE &&
                    lstWithAdz.size()!=0 && (lstWithAdz.size()+1)%FndConfig.ADMOB_NATIVE_INTERVAL == 0){
                lstWithAdz.add(new SubCase());
            }
            lstWithAdz.add(lst.get(i));
        }
    }

    /**
     * Inflates the layout and sets up the favourite list, as a grid on tablets and as a list otherwise.
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_app_favourite_layout, container, false);
        subcaseRv = (RecyclerView) view.findViewById(R.id.baseItemRv);
        if (isTablet){
            TabletAdapterCard tabletAdapter = new TabletAdapterCard(getActivity(),lstWithAdz,"F",0);
            subcaseRv.setLayoutManager(new GridLayoutManager(getContext(),4));
            subcaseRv.setAdapter(tabletAdapter);
            tabletAdapter.notifyDataSetChanged();
        } else {
            adapter = new AppSubcaseAdapter(getActivity(), lstWithAdz,0);
            subcaseRv.setLayoutManager(new LinearLayoutManager(getActivity()));
            subcaseRv.setAdapter(adapter);
        }
        return view;
    }

    /**
     * This method gets the bookmarked subcases and resolves their image resource ids.
     *
     * @return the list of favourite subcases
     */
    private List<SubCase> GetFavouriteSubCases(){
        List<SubCase> lstSubCase = appDAO.GetBookMarkCases();
        List<SubCase> lstNew = new ArrayList<SubCase>();
        for (SubCase item : lstSubCase) {
            // getIdentifier returns 0 when no drawable has the given name. The DAO's objects are
            // updated in place and then added to lstNew.
            item.setImageResourceId(getResources().getIdentifier(item.getImageId(),
                    "drawable", getContext().getPackageName()));
            item.setCaseImageResourceId(getResources().getIdentifier(appDAO.getCaseSmallImageRounded(item.getCaseId()),
                    "drawable", getContext().getPackageName()));
            lstNew.add(item);
        }
        return lstNew;
    }

}
