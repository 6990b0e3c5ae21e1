/*
 * Shows the signed-in user's name, a profile image chosen by gender, and an accuracy and duration
 * for each of seven cases, and lets the user clear those results after confirming. onCreateView
 * binds the views and creates both DAOs, then SetDefaultData reads the user and the performance
 * list and fills the text views through FormatAccuracy and FormatTime. One onClick handles both
 * the reset controls on the page and the yes/no controls of the dialog, telling them apart by
 * comparing the clicked view against stored fields. Confirming clears the stored performance,
 * reloads the screen through SetDefaultData and then closes the dialog.
 */
package com.dorvotor.rer.shortcasesinmedicine.userprofile;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.database.RegistrationUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.objects.Performance;
import com.dorvotor.rer.shortcasesinmedicine.objects.User;

import java.util.ArrayList;

/**
 * The fragment is its own click listener for every button, so onClick has to tell the buttons
 * apart by comparing view identity against the fields below.
 */
public class performance_fragment extends Fragment implements View.OnClickListener{

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Set only when the host context implements the interface and cleared on detach, which is why
     * onButtonPressed checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    private Button btnReset, btnYes, btnNo;
    RelativeLayout layoutbtnReset, layoutbtnYes, layoutbtnNo;
    /**
     * A new dialog is created on each reset tap, and btnYes, btnNo and their layouts are rebound
     * to that dialog's views, so onClick always dismisses the current one.
     */
    private Dialog confirmDialog;
    private ImageView imgProfile;
    TextView txtName,case1_accuracy,case1_duration,case2_accuracy,case2_duration,case3_accuracy,case3_duration,case4_accuracy,case4_duration,case5_accuracy,case5_duration,case6_accuracy,case6_duration,case7_accuracy,case7_duration;
    RegistrationUtilDAO regdao;
    ArrayList<Performance> PerformLst;
    private AppUtilDAO dao;

    public performance_fragment() {
        // Required empty public constructor
    }

    public static performance_fragment newInstance(String param1, String param2) {
        performance_fragment fragment = new performance_fragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.performance_fragment_layout, container, false);
        // The DAOs are created here because SetDefaultData, called at the end of this method,
        // reads from both of them.
        regdao = new RegistrationUtilDAO(getContext());
        dao = new AppUtilDAO(getContext());

        btnReset = view.findViewById(R.id.btnReset);
        layoutbtnReset = view.findViewById(R.id.layoutbtnReset);

        btnReset.setOnClickListener(this);
        layoutbtnReset.setOnClickListener(this);

        imgProfile = view.findViewById(R.id.imgProfile);
        txtName= view.findViewById(R.id.txtName);

        case1_accuracy= view.findViewById(R.id.case1_accuracy);
        case2_accuracy= view.findViewById(R.id.case2_accuracy);
        case3_accuracy= view.findViewById(R.id.case3_accuracy);
        case4_accuracy= view.findViewById(R.id.case4_accuracy);
        case5_accuracy= view.findViewById(R.id.case5_accuracy);
        case6_accuracy= view.findViewById(R.id.case6_accuracy);
        case7_accuracy= view.findViewById(R.id.case7_accuracy);

        case1_duration= view.findViewById(R.id.case1_duration);
        case2_duration= view.findViewById(R.id.case2_duration);
        case3_duration= view.findViewById(R.id.case3_duration);
        case4_duration= view.findViewById(R.id.case4_duration);
        case5_duration= view.findViewById(R.id.case5_duration);
        case6_duration= view.findViewById(R.id.case6_duration);
        case7_duration= view.findViewById(R.id.case7_duration);

        // Must run after every view lookup above, because it writes into the case text views, the
        // image and the name.
        SetDefaultData();

        return view;
    }

    private void showConfirmDialog(){
        confirmDialog = new Dialog(getContext());
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With back-button and outside-touch cancelling turned off, the dialog can only close
        // through the yes or no controls, and both of them call dismiss in onClick.
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setContentView(R.layout.dialog_confirm_reset);

        btnYes= confirmDialog.findViewById(R.id.btnYes);
        btnNo= confirmDialog.findViewById(R.id.btnNo);
        layoutbtnYes = confirmDialog.findViewById(R.id.layoutbtnYes);
        layoutbtnNo = confirmDialog.findViewById(R.id.layoutbtnNo);

        // Both the wrapping layout and the button itself receive the listener so a tap on either
        // one counts, and onClick accepts either view of each pair.
        layoutbtnYes.setOnClickListener(this);
        layoutbtnNo.setOnClickListener(this);

        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        confirmDialog.show();
    }

    /**
     * Each performance row is written into the text views for its case id, and ids outside 1 to 7
     * match no branch and are skipped. A case with no row in the list keeps whatever text its
     * views already show.
     */
    private void SetDefaultData()
    {
        User user = regdao.GetUser();

        PerformLst = dao.GetPerformances();

        // If two rows share a case id, the later row in list order overwrites the earlier one.
        for(Performance obj : PerformLst) {
            switch (obj.getCaseId())
            {
                case 1:
                    case1_accuracy.setText(FormatAccuracy(obj.getAccuracy()));
                    case1_duration.setText(FormatTime(obj.getDuration()));
                    break;
                case 2:
                    case2_accuracy.setText(FormatAccuracy(obj.getAccuracy()));
                    case2_duration.setText(FormatTime(obj.getDuration()));
                    break;
                case 3:
                    case3_accuracy.setText(FormatAccuracy(obj.getAccuracy()));
                    case3_duration.setText(FormatTime(obj.getDuration()));
                    break;
                case 4:
                    case4_accuracy.setText(FormatAccuracy(obj.getAccuracy()));
                    case4_duration.setText(FormatTime(obj.getDuration()));
                    break;
                case 5:
                    case5_accuracy.setText(FormatAccuracy(obj.getAccuracy()));
                    case5_duration.setText(FormatTime(obj.getDuration()));
                    break;
                case 6:
                    case6_accuracy.setText(FormatAccuracy(obj.getAccuracy()));
                    case6_duration.setText(FormatTime(obj.getDuration()));
                    break;
                case 7:
                    case7_accuracy.setText(FormatAccuracy(obj.getAccuracy()));
                    case7_duration.setText(FormatTime(obj.getDuration()));
                    break;
            }
        }


        // The comparison is exact and case-sensitive, so any other value, for example "female",
        // shows the male image.
        if(user.GetGender().equals("Female"))
            imgProfile.setImageResource(R.drawable.female);
        else
            imgProfile.setImageResource(R.drawable.male);

        txtName.setText(user.GetFirstName() + " " + user.GetLastName());


    }


    /**
     * Zero is shown as "--", meaning no result. Any other value gets a percent sign, so 85 becomes
     * "85%".
     */
    private String FormatAccuracy(int ProbPerc)
    {
        if (ProbPerc == 0)
            return "--";
        else
            return ProbPerc + "%";
    }

    // Formats a duration in seconds as mm:ss
    private String FormatTime(int Duration)
    {
        // Zero shows "--:--". For example, 125 seconds splits into 2 minutes and 5 seconds and is
        // shown as "02:05 mins".
        if (Duration == 0)
            return "--:--";
        else
        {
            int minutes = (Duration / 60);
            int seconds = (Duration % 60);

            // %02d pads to at least two digits but does not cut longer values, so 6000 seconds
            // gives "100:00 mins".
            String minute = String.format("%02d", minutes);
            String second = String.format("%02d", seconds);

            return minute + ":" + second + " mins";
        }

    }


    /**
     * Passes the uri to the host activity only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is accepted without error, and mListener
        // then stays null.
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
    public void onClick(View v) {
        // Comparing with == works because each field holds the exact View instance that is passed
        // in here.
        if(v == btnReset || v == layoutbtnReset)
        {
            showConfirmDialog();
        }
        else if (v == layoutbtnYes || v== btnYes)
        {
            // The order matters: the stored results are cleared first so the reload shows the
            // reset values, and only then is the dialog dismissed.
            dao.ResetPerformance();
            SetDefaultData();
            confirmDialog.dismiss();
        }
        else if (v == layoutbtnNo || v==btnNo)
        {
            confirmDialog.dismiss();
        }
    }

}
