/*
 * Lists the image entries of one case and subcase, and opens a full-screen viewer for a tapped
 * entry. newInstance stores both ids in the arguments. onCreate reads them and loads the entries
 * through AppUtilDAO, and onCreateView binds that list to a CustomLibraryListAdapter. Tapping an
 * entry not marked available shows a premium-only toast instead of opening the viewer.
 */
package com.dorvotor.rer.shortcasesinmedicine.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.adapters.CustomLibraryListAdapter;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.fullscreen_view_activity;
import com.dorvotor.rer.shortcasesinmedicine.objects.Library;

import java.util.ArrayList;
import java.util.List;

public class image_fragment extends Fragment {
    /**
     * Stays 0 when the fragment is created without arguments.
     */
    private int caseId;
    private int subcaseId;
    private OnFragmentInteractionListener mListener;
    ListView list;
    /**
     * Starts empty so the adapter still has a list when there are no arguments. It is replaced in
     * onCreate.
     */
    List<Library> lst = new ArrayList<>();
    private AppUtilDAO dao;
    private Handler mHandler;

    public image_fragment() {
        // Required empty public constructor
    }

    /**
     * The keys written here must match those read in onCreate.
     */
    public static image_fragment newInstance(int caseId , int subcaseId) {
        image_fragment fragment = new image_fragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", caseId);
        args.putInt("SUBCASE_ID", subcaseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the arguments are read, because the library query below needs it.
        dao = new AppUtilDAO(getContext());

        if (getArguments() != null) {
            caseId = getArguments().getInt("CASE_ID");
            subcaseId = getArguments().getInt("SUBCASE_ID");
            //GET LIB DATA FOR THE CASE & SUBCASE
            lst = dao.GetLibImage(caseId,subcaseId);
        }

        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.image_fragment_layout, container, false);

        // Looks up a drawable named "image" by name at runtime. getIdentifier returns 0 if no such
        // resource exists.
        int resID = getResources().getIdentifier("image", "drawable", getActivity().getPackageName());
        CustomLibraryListAdapter adapter = new CustomLibraryListAdapter(getActivity() , lst , 0 , "I" , resID);

        list = (ListView) view.findViewById(R.id.ListView01);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The position indexes lst directly. This is the same list given to the adapter,
                // so rows and entries stay aligned.
                if(lst.get(position).getAvailable()) {
                    Intent intent = new Intent(getActivity(), fullscreen_view_activity.class);
                    // Only the position and the two ids are passed, not the entry itself.
                    intent.putExtra("POSITION" , position);
                    intent.putExtra("CASE_ID", caseId);
                    intent.putExtra("SUBCASE_ID", subcaseId);
                    startActivity(intent);
                } else {
                    ShowToast("Only Available on Premium Version" , R.drawable.premium_black);
                }
            }
        });


        return view;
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
     * Inflates the custom toast layout with no parent, fills in the icon and text, and shows it
     * briefly.
     */
    private void ShowToast(String _text , int _image) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_toast_view,null);
        Toast toast = new Toast(getContext());
        TextView txt = view.findViewById(R.id.txtToastText);
        ImageView img = view.findViewById(R.id.imgToastImage);

        img.setImageResource(_image);
        txt.setText(_text);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
