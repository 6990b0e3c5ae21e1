/*
 * Lists audio library entries in a RecyclerView, loaded either for one case and subcase or by a
 * search clause. The second factory marks search mode by storing CASE_ID -1, and onCreate uses
 * that sign to choose which GetLibAudio overload fills lst. In search mode onResume re-runs Query
 * with the shared AppConfig.WHERE_CLAUSE, so the list follows the current search each time the
 * fragment resumes. Query also reports the new count, tagged 3, to a parent that implements
 * OnDataChangeListener.
 */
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

public class AppAudioFragment extends FndBaseFragment
{
    /**
     * Starts as an empty list so onCreateView can still build an adapter when no arguments were
     * given.
     */
    List<Library> lst = new ArrayList<>();
    AppLibraryRvAdapter adapter;
    RecyclerView listRv;
    private int caseId, subcaseId;

    public static AppAudioFragment newInstance(int caseId, int subcaseId)
    {
        AppAudioFragment fragment = new AppAudioFragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", caseId);
        args.putInt("SUBCASE_ID", subcaseId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * SUBCASE_ID is not stored here, so onCreate's getInt reads it as 0, the Bundle default.
     */
    public static AppAudioFragment newInstance(String WHERE_CLAUSE)
    {
        AppAudioFragment fragment = new AppAudioFragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", -1);
        args.putString("WHERE_CLAUSE", WHERE_CLAUSE);
        fragment.setArguments(args);
        return fragment;
    }

    public AppAudioFragment()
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

            // A negative case id means search mode, set only by the WHERE_CLAUSE factory.
            if(caseId < 0)
            {
                lst = appDAO.GetLibAudio(getArguments().getString("WHERE_CLAUSE"));
            }
            else
            {
                lst = appDAO.GetLibAudio(caseId, subcaseId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_app_audio_layout, container, false);
        // The icon is looked up by resource name; getIdentifier returns 0 when no drawable of that
        // name exists.
        int id = this.getResources().getIdentifier("audio", "drawable", getActivity().getPackageName());

        adapter = new AppLibraryRvAdapter(getActivity(), lst, "A", id);
        listRv = (RecyclerView) v.findViewById(R.id.baseItemRv);
        listRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        listRv.setAdapter(adapter);
        return v;
    }

    /**
     * Replaces the list and builds a fresh adapter rather than updating the old one. It uses
     * listRv and getActivity, so it must run after onCreateView while the fragment is attached;
     * onResume keeps that order.
     */
    public void Query(String where)
    {
        lst = appDAO.GetLibAudio(where);
        // The parent receives tag 3 and the size of the new list, e.g. 7 for a search that matches
        // seven audio entries.
        if(getParentFragment() instanceof OnDataChangeListener)
        {
            ((OnDataChangeListener) getParentFragment()).onDataChanged(3, lst.size());
        }

        int id = this.getResources().getIdentifier("audio", "drawable", getActivity().getPackageName());

        adapter = new AppLibraryRvAdapter(getActivity(), lst, "A", id);
        listRv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (caseId < 0)
        {
            Query(AppConfig.WHERE_CLAUSE);
        }
    }
}
