/*
 * Lists the audio clips for one case and subcase and plays a chosen clip inside a full-height
 * dialog. onCreate loads the clip list through AppUtilDAO, and onCreateView binds it to a ListView
 * through CustomLibraryListAdapter. Tapping an available item builds the dialog with
 * PlayAudioDialog, which then starts playback through PlayAudio. The dialog cannot be cancelled,
 * so it closes only through onClick on its two close views, which stops and releases the
 * MediaPlayer. Resource names from each Library entry are resolved at run time with getIdentifier.
 */
package com.dorvotor.rer.shortcasesinmedicine.fragments;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.adapters.CustomLibraryListAdapter;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.objects.Library;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link audio_fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class audio_fragment extends Fragment implements View.OnClickListener {

    private int caseId;
    private int subcaseId;
    private AppUtilDAO dao;

    private Handler mHandler;

    /**
     * Holds the one player in use. onClick sets it to null after release, so onDestroy only
     * releases a player that is still live.
     */
    private MediaPlayer mPlayer;
    /**
     * These are static, so their values are shared by every instance of this fragment; PlayAudio
     * stores the current clip's duration in eTime.
     */
    private static int oTime =0, sTime = 0, eTime = 0, fTime = 5000, bTime = 5000;
    /**
     * Loaded in PlayAudioDialog and reused by PlayAudio, which sets its duration to match the
     * clip.
     */
    Animation animation ;

    ListView list;
    Dialog audio_player_dialog;
    Button btnClose;
    RelativeLayout btnlayout_Close;
    ImageView img_waveform;
    ImageView img_animate;
    ImageView img_background;
    TextView txtTitle;
    TextView txtDescription;


    /**
     * Starts empty, so the list shows no rows when the fragment has no arguments; onCreate
     * replaces it with the clips from the DAO.
     */
    List<Library> lst = new ArrayList<Library>();


    private OnFragmentInteractionListener mListener;

    public audio_fragment() {
        // Required empty public constructor
    }

    public static audio_fragment newInstance(int caseId, int subcaseId) {
        audio_fragment fragment = new audio_fragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", caseId);
        args.putInt("SUBCASE_ID", subcaseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dao = new AppUtilDAO(getContext());
        if (getArguments() != null) {
            caseId = getArguments().getInt("CASE_ID");
            subcaseId = getArguments().getInt("SUBCASE_ID");
            // The clip list is loaded before onCreateView, because the adapter and the click
            // handler both index into lst.
            lst = dao.GetLibAudio(caseId, subcaseId);
        }

        mHandler = new Handler();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.audio_fragment_layout, container, false);
        // getIdentifier returns the drawable id for the name "audio", or 0 if no such drawable
        // exists; the id is handed to the adapter.
        int id = this.getResources().getIdentifier("audio", "drawable", getActivity().getPackageName());
        CustomLibraryListAdapter adapter = new CustomLibraryListAdapter(getActivity(), lst, 1,"A",id);
        list = (ListView)rootView.findViewById(R.id.ListView01);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
                // The ListView position indexes straight into lst, because the adapter was built
                // from that same list.
                if(lst.get(position).getAvailable() ) {
                    ShowToast("Best heard with headphones on", R.drawable.headphone);
                    PlayAudioDialog(lst.get(position));
                }else{
                    ShowToast("Only Available on Premium Version", R.drawable.premium_black);
                }

            }
        });

        return rootView;
    }
    /**
     * Builds a short toast from the custom_toast_view layout, setting its text and icon from the
     * arguments.
     */
    private void ShowToast(String ToastText, int Image){
        View layout = getLayoutInflater().inflate(R.layout.custom_toast_view, null);
        Toast toast = new Toast(getContext());
        TextView txtToast = (TextView) layout.findViewById(R.id.txtToastText);
        ImageView imgToast = (ImageView) layout.findViewById(R.id.imgToastImage);
        imgToast.setImageResource(Image);
        txtToast.setText(ToastText);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
    /**
     * Each call builds a new dialog and rebinds the view fields, so they always refer to the
     * dialog currently shown.
     */
    private void PlayAudioDialog(Library l){
            audio_player_dialog = new Dialog(getContext(), R.style.FullHeightDialog);
            audio_player_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With cancel and outside-touch cancel both off, back and outside taps cannot close
            // the dialog; only the two close views registered below can, and they also stop the
            // audio.
            audio_player_dialog.setCancelable(false);
            audio_player_dialog.setCanceledOnTouchOutside(false);
            audio_player_dialog.setContentView(R.layout.audio_player_layout);
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in);
            animation.setInterpolator(new LinearInterpolator());
            img_waveform = audio_player_dialog.findViewById(R.id.img_waveform);
            img_animate = audio_player_dialog.findViewById(R.id.img_animate);
            img_background = audio_player_dialog.findViewById(R.id.img_background);
            txtTitle = audio_player_dialog.findViewById(R.id.txtTitle);
            txtDescription = audio_player_dialog.findViewById(R.id.txtDescription);
            btnlayout_Close = audio_player_dialog.findViewById(R.id.btnlayout_Close);
            btnClose = audio_player_dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(this);
            btnlayout_Close.setOnClickListener(this);
            txtTitle.setText(l.getName());
            txtDescription.setText(Html.fromHtml(l.getDescription()));
            int id = this.getResources().getIdentifier("img_background", "drawable", getActivity().getPackageName());
            img_background.setImageResource(id);
            id = this.getResources().getIdentifier("img_animation", "drawable", getActivity().getPackageName());
            img_animate.setImageResource(id);
            // The waveform image is named by the Library entry and resolved as a drawable at run
            // time.
            id = this.getResources().getIdentifier(l.getAudioImagePath(), "drawable", getActivity().getPackageName());
            img_waveform.setImageResource(id);
         // The sliding image stays hidden until PlayAudio starts its animation together with the
         // sound.
         img_animate.setVisibility(View.INVISIBLE);
         audio_player_dialog.show();
        // The clip is looked up by name in res/raw; PlayAudio must come after the dialog is set
        // up, because it uses img_animate and animation.
        int audioId = this.getResources().getIdentifier(l.getPath(), "raw", getActivity().getPackageName());
        PlayAudio(audioId);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    /**
     * MediaPlayer.create prepares the clip, so start can run at once. The animation duration is
     * set to the clip length in milliseconds; for example, a 12,000 ms clip makes the slide take
     * 12 seconds, so it ends with the sound.
     */
    private void PlayAudio(int id){
        mPlayer = MediaPlayer.create(getContext(), id);
        mPlayer.start();
        eTime = mPlayer.getDuration();
        animation.setDuration(eTime );
        img_animate.setVisibility(View.VISIBLE);
        img_animate.startAnimation(animation);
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

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // A clip still playing when the screen goes is released with it.
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {

        // Responds to either close view; stopping and releasing before the dismiss frees the
        // player, and setting it to null prevents a second release in onDestroy.
        if (v == btnClose || v== btnlayout_Close) {
            if (audio_player_dialog != null) {
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                }
                audio_player_dialog.dismiss();
            }
        }
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
