/*
 * Tablet detail screen: a RecyclerView of subcases beside a panel whose ChipNavigationBar swaps
 * child fragments (approach, examination, presentation, library, Q&A, flashcards) for the active
 * subcase. onCreate loads either one case's subcases (source "N") or the bookmarked ones.
 * onCreateView binds the header views, builds lstWithAdz with ad placeholders, resolves the
 * starting index into act_pos and opens that entry through onSubcaseClick before it creates the
 * adapter. The act_ fields hold the active entry, and the bookmark and notes buttons, the tab
 * switch and LoadFragment all read them; after setup only onSubcaseClick changes them.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ismaeldivita.chipnavigation.ChipNavigationBar;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.OnListItemListner;
import com.dorvotor.rer.shortcasesinmedicine.app.OnRecycleViewItemListner;
import com.dorvotor.rer.shortcasesinmedicine.app.OnTabletListItemListner;
import com.dorvotor.rer.shortcasesinmedicine.app.adapters.AppSubcaseAdapter;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.Library;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.SubCase;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndActivity;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndBaseFragment;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndConfig;

import java.util.ArrayList;
import java.util.List;

public class AppTabletTechniqueFragment extends FndBaseFragment implements OnTabletListItemListner, ChipNavigationBar.OnItemSelectedListener, OnRecycleViewItemListner{


    RecyclerView subcaseRv;
    AppSubcaseAdapter adapter;
    List<SubCase> lst;

    ImageView imgIcon;
    ImageView imgFav;
    ImageView imgNotes;
    TextView txtCategory;
    TextView txtInfo;
    TextView txtTitle;
    TextView txtSubTitle;
    RelativeLayout RlayoutMain;
    ChipNavigationBar navigator;
    ArrayList<SubCase> lstWithAdz;

    /**
     * Ids of the entry shown in the detail panel; the bookmark toggle, the notes button and every
     * tab read them at click time.
     */
    private int act_caseId;
    private int act_subcaseId;
    /**
     * Index into lstWithAdz, counting placeholders, of the active entry; it is -1 until
     * onCreateView resolves it for source "N".
     */
    private int act_pos;
    private String act_where;
    private String act_source;

    /**
     * A pos of -1 means find the entry by caseId and subcaseId. A source of "N" loads the case's
     * subcases (and finds the entry by ids) and any other value loads bookmarks. Neither where nor
     * source may be null, since both are dereferenced.
     */
    public static AppTabletTechniqueFragment newInstance(int caseId, int subcaseId, int pos,String where,String source) {
        AppTabletTechniqueFragment fragment = new AppTabletTechniqueFragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", caseId);
        args.putInt("SUBCASE_ID", subcaseId);
        args.putInt("POSITION", pos);
        args.putString("WHERE", where);
        args.putString("SOURCE", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            act_caseId = getArguments().getInt("CASE_ID");
            act_subcaseId = getArguments().getInt("SUBCASE_ID");
            act_pos = getArguments().getInt("POSITION");
            act_where = getArguments().getString("WHERE");
            act_source=getArguments().getString("SOURCE");

            // Only the "N" branch resets act_pos, so for bookmarks the POSITION argument is used
            // directly as an index into lstWithAdz as built in onCreateView.
            if (act_source.equals("N")){
                lst = GetSubCases(act_caseId);
                act_pos = -1; // a search result's position is not one of this list: found by ids below
            }else {
                lst = GetFavouriteSubCases();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_app_tablet_technique_layout, container, false);

        navigator=(ChipNavigationBar) view.findViewById(R.id.chip_navigator);
        navigator.setOnItemSelectedListener(this);
        // Marks the approach tab as selected; onSubcaseClick below selects it again and loads its
        // fragment directly.
        navigator.setItemSelected(R.id.menu_approach,true);

        RlayoutMain=(RelativeLayout)view.findViewById(R.id.RlayoutMain);
        imgIcon=(ImageView) view.findViewById(R.id.imgIcon);
        txtCategory=(TextView) view.findViewById(R.id.txtCategory);
        txtInfo=(TextView) view.findViewById(R.id.txtInfo);
        txtTitle=(TextView) view.findViewById(R.id.txtTitle);
        txtSubTitle=(TextView) view.findViewById(R.id.txtSubTitle);
        imgFav=(ImageView) view.findViewById(R.id.imgFav);
        imgNotes=(ImageView) view.findViewById(R.id.imgNotes);

        // Toggles the bookmark of the active entry in the DAO and updates the icon to match. lst
        // is not reloaded, so in bookmark mode a removed entry stays listed until the fragment is
        // created again.
        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appDAO.IsBookMarked(act_caseId, act_subcaseId)) {
                    appDAO.RemoveBookmark(act_caseId, act_subcaseId);
                    SetBookMarked(false);
                }else{
                    appDAO.AddBookmark(act_caseId,act_subcaseId);
                    SetBookMarked(true);

                }
            }
        });

        imgNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notes screen is opened by the host activity, and only when the host
                // implements OnListItemListner.
                if (getContext() instanceof OnListItemListner) {
                    OnListItemListner mainAct = (OnListItemListner) getContext();
                    mainAct.onClickNotes(act_caseId,act_subcaseId);
                }
            }
        });

        // A non-empty where string is shown as a search result. Otherwise the size of lst (rows
        // only, no placeholders) picks the string: 1 gives case_count, while 0 or 2 give
        // cases_count.
        if (act_where.length()>0){
            txtInfo.setText(getResources().getString(R.string.search_result,act_where));
        }else{
            if (lst.size()==1){
                txtInfo.setText(getResources().getString(R.string.case_count,lst.size()));
            }else {
                txtInfo.setText(getResources().getString(R.string.cases_count,lst.size()));
            }
        }

        // For source "N" the header shows the case's name, large background and small icon,
        // resolved by drawable name; for bookmarks it shows fixed favourites resources.
        if (act_source.equals("N")) {
            txtCategory.setText(appDAO.GetCaseName(act_caseId));
            RlayoutMain.setBackgroundResource(getResources().getIdentifier(appDAO.getCaseLargeImageRounded(act_caseId), "drawable", getContext().getPackageName()));
            imgIcon.setImageResource(getResources().getIdentifier(appDAO.getCaseSmallImageRounded(act_caseId), "drawable", getContext().getPackageName()));
        }else{
            txtCategory.setText(getResources().getString(R.string.fnd_favoutites));
            RlayoutMain.setBackgroundResource(R.drawable.img_fav_fav);
            imgIcon.setImageResource(R.drawable.img_fav);
        }

        //add fake object to create a new card
        lstWithAdz = new ArrayList<>();
        // Placeholders follow the same rule as the subcase list; with an interval of 4 they sit at
        // indices 3, 7 and 11. The id match is checked after any placeholder for this row has been
        // inserted, so lstWithAdz.size() is the index this row is about to take. act_pos must end
        // up a valid index of lstWithAdz for the get call below.
        for (int i=0;i<lst.size();i++){
            if (!GetPurchased()) {
                if (FndConfig.ADMOB_NATIVE) {
                    if (lstWithAdz.size() != 0) {
                        if ((lstWithAdz.size() + 1) % FndConfig.ADMOB_NATIVE_INTERVAL == 0)
                            lstWithAdz.add(new SubCase());
                    }
                }
            }
            SubCase obj = lst.get(i);
            if (act_pos==-1) { //fix to position from card
                if (lst.get(i).getCaseId() == act_caseId && lst.get(i).getSubCaseId() == act_subcaseId)
                    act_pos = lstWithAdz.size();
            }
            // The starting entry is marked free so that onSubcaseClick's check accepts it whatever
            // its real status; this changes the SubCase object itself.
            if (lstWithAdz.size()==act_pos)
                obj.setIsFree(true);
            lstWithAdz.add(obj);

        }

        // Runs before the adapter exists but after the header views, navigator and imgFav are
        // bound, since onSubcaseClick writes to them.
        onSubcaseClick(lstWithAdz.get(act_pos),act_pos);

        subcaseRv = (RecyclerView)view.findViewById(R.id.baseItemRv);

         // This fragment is passed as the click listener, so taps in the list come back to
         // onSubcaseClick; act_pos is passed as the starting index.
         adapter = new AppSubcaseAdapter(this,getContext(),lstWithAdz,2,act_pos);
        subcaseRv.setLayoutManager(new LinearLayoutManager(getContext()));
        subcaseRv.setAdapter(adapter);

        subcaseRv.scrollToPosition(act_pos);

        //Load bottom banner
        if (getContext() instanceof FndActivity) {
            FndActivity parentAct = (FndActivity) getContext();
            parentAct.adContainerView = (FrameLayout) view.findViewById(R.id.ad_view_container);
            parentAct.imgBottomBar=(ImageView) view.findViewById(R.id.imgBottomBar);
            parentAct.LoadBannerAd(0.6f);
        }

        return view;
    }

    @Override
    public void onSubcaseClick(SubCase sc,int position) {
        // Only free, offered or promotion subcases become active here. Others go to the host with
        // source "N", and the act_ fields and the bookmark icon stay unchanged.
        if (sc.getIsFree() || sc.getOffered() || sc.getIsPromotion()) {
            // The bookmark state is read from the DAO for the tapped ids before the act_ fields
            // switch to them. Because the approach tab is reselected and loaded explicitly below,
            // any accepted tap resets the panel to approach for the new entry.
            SetBookMarked(appDAO.IsBookMarked(sc.getCaseId(),sc.getSubCaseId()));
            act_caseId = sc.getCaseId();
            act_subcaseId = sc.getSubCaseId();
            act_pos=position;
            txtTitle.setText(sc.getSubCaseName());
            // The subtitle view is hidden when the tag is empty and shown otherwise, and its text
            // is set in both cases.
            if (sc.getTag().length()==0){
                txtSubTitle.setVisibility(View.GONE);
            }else{
                txtSubTitle.setVisibility(View.VISIBLE);
            }
            txtSubTitle.setText(sc.getTag());

            navigator.setItemSelected(R.id.menu_approach, true);
            onItemSelected(R.id.menu_approach);
        }else{
            if (getContext() instanceof OnListItemListner) {
                OnListItemListner mainAct = (OnListItemListner) getContext();
                mainAct.onClickTabletExplorer(sc,position,"N");
            }
        }

    }

    private void SetBookMarked(boolean isBookMarked){
        if (isBookMarked)
            imgFav.setImageResource(R.drawable.bookmark_a);
        else
            imgFav.setImageResource(R.drawable.bookmark_d);
    }

    @Override
    public void onItemSelected(int itemId) {
        // Each tab builds a new child fragment from the current act_caseId and act_subcaseId; an
        // id with no matching case does nothing.
        switch (itemId){
            case R.id.menu_approach: {
                LoadFragment(AppApproachFragment.newInstance(act_caseId, act_subcaseId));
                break;
            }

            case R.id.menu_examination: {
                LoadFragment(AppExaminationFragment.newInstance(act_caseId, act_subcaseId));
                break;
            }

            case R.id.menu_presentation: {
                LoadFragment(AppPresentationFragment.newInstance(act_caseId, act_subcaseId));
                break;
            }

            case R.id.menu_library: {
                LoadFragment(AppLibraryFragment.newInstance(act_caseId, act_subcaseId));
                break;
            }

            case R.id.menu_qa: {
                LoadFragment(AppFaqFragment.newInstance(act_caseId, act_subcaseId));
                break;
            }

            case R.id.menu_flashcards: {
                LoadFragment(AppFlashcardFragment.newInstance(act_caseId, act_subcaseId));
                break;
            }
        }
    }

    /**
     * The transaction runs inside a Runnable handed to mHandler.post instead of directly in the
     * calling listener. It uses the child fragment manager, so the detail fragments belong to this
     * fragment and replace whatever currently fills frame_layout_subcases.
     */
    private void LoadFragment(final Fragment fragment){
        mHandler.post(new Runnable() {
            public void run() {
                FragmentManager manager = AppTabletTechniqueFragment.this.getChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.frame_layout_subcases, fragment);
                transaction.commit();
            }
        });
    }

    /**
     * Resolves drawable ids the same way the subcase list does, using the case's small rounded
     * image; getIdentifier returns 0 for an unknown name.
     */
    private List<SubCase> GetSubCases(int caseId){
        List<SubCase> orgLst=appDAO.GetSubCases(caseId);
        List<SubCase> addLst=new ArrayList<>();

        for (int i=0;i<orgLst.size();i++){

            SubCase sc = orgLst.get(i);
            sc.setImageResourceId(getResources().getIdentifier(sc.getImageId(), "drawable", getContext().getPackageName()));
            sc.setCaseImageResourceId(getResources().getIdentifier(appDAO.getCaseSmallImageRounded(sc.getCaseId()), "drawable", getContext().getPackageName()));
            addLst.add(sc);

        }
        return addLst;

    }

    /**
     * Same resolution as above, applied to the rows the DAO matches for the where clause.
     */
    private List<SubCase> GetSubCases(String whereCause){
        List<SubCase> subcases=new ArrayList<>();
        List<SubCase> orglst=appDAO.GetAllSubCases(whereCause);

        for (int i=0;i<orglst.size();i++){

            SubCase sc = orglst.get(i);
            sc.setImageResourceId(getResources().getIdentifier(sc.getImageId(), "drawable", getContext().getPackageName()));
            sc.setCaseImageResourceId(getResources().getIdentifier(appDAO.getCaseSmallImageRounded(sc.getCaseId()), "drawable", getContext().getPackageName()));
            subcases.add(sc);

        }
        return subcases;
    }

    /**
     * Bookmarked subcases from the DAO, with the same drawable resolution; onCreate uses these
     * whenever the source is not "N".
     */
    private List<SubCase> GetFavouriteSubCases(){
        List<SubCase> orgLst=appDAO.GetBookMarkCases();
        List<SubCase> addLst=new ArrayList<>();

        for (int i=0;i<orgLst.size();i++){

            SubCase sc = orgLst.get(i);
            sc.setImageResourceId(getResources().getIdentifier(sc.getImageId(), "drawable", getContext().getPackageName()));
            sc.setCaseImageResourceId(getResources().getIdentifier(appDAO.getCaseSmallImageRounded(sc.getCaseId()), "drawable", getContext().getPackageName()));
            addLst.add(sc);

        }
        return addLst;
    }


    @Override
    public void onClickRecycleViewItem(int pos, Library library, String str) {

    }

}
