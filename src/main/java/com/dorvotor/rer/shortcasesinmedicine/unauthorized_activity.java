/*
 * Shows a blocked-access screen whose cause and description text depend on an integer reason code
 * passed in the launching intent. The code picks one of three message pairs and decides whether a
 * register button appears, and it shows that button only for reason 3. Clicks either close the
 * screen, open an email chooser with the cause as subject, or clear the stored registration and go
 * to the login screen with a sign-out flag.
 */
package com.dorvotor.rer.shortcasesinmedicine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvotor.rer.shortcasesinmedicine.database.RegistrationUtilDAO;

public class unauthorized_activity extends AppCompatActivity implements View.OnClickListener{

    TextView txtCause, txtDescription, txtTitle;
    /**
     * Used when the intent carries no extras at all, so the screen falls back to the
     * suspended-account messages.
     */
    int reason_db = 1;

    RelativeLayout layoutbtnContact, layoutbtnRegister;
    Button btnContact, btnRegister;
    ImageView imgicon, imgback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unauthorized_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText("SHORT CASES IN MEDICINE");
        imgicon = (ImageView)findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.toolbar_unauthorized);
        imgback = (ImageView)findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        txtCause = (TextView) findViewById(R.id.txtCause);
        txtDescription = (TextView)findViewById(R.id.txtDescription);

        //GET BUNDLE EXTRAS
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // If extras exist but lack this key, getInt returns 0, which matches no case below, so
            // both texts keep whatever the layout defines.
            this.reason_db = extras.getInt("REASON_DB"); //SERVER REASON (1 -> SUSPENDED, 2 -> UNAUTHORIZED APPLICATION, 3 -> UNAUTHORIZED ACCESS)
        }

        layoutbtnContact =  (RelativeLayout) findViewById(R.id.layoutbtnContact);
        btnContact = (Button) findViewById(R.id.btnContact);
        layoutbtnContact.setOnClickListener(this);
        btnContact.setOnClickListener(this);

        layoutbtnRegister =  (RelativeLayout) findViewById(R.id.layoutbtnRegister);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        layoutbtnRegister.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        // The register option is hidden up front and only case 3 makes it visible again.
        layoutbtnRegister.setVisibility(View.GONE);

        // A code outside 1 to 3 leaves the texts unset and the register button hidden.
        switch(reason_db){
            case 1:
                txtCause.setText(getResources().getString(R.string.account_suspended));
                txtDescription.setText(getResources().getString(R.string.invalid_user));
                break;

            case 2:
                txtCause.setText(getResources().getString(R.string.unauthorized_application));
                txtDescription.setText(getResources().getString(R.string.non_googleplay_user));
                break;

            case 3:
                txtCause.setText(getResources().getString(R.string.unauthorized_access));
                txtDescription.setText(getResources().getString(R.string.unauthenticated_user));
                layoutbtnRegister.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The container layouts and their inner buttons share this listener, so a tap on either
        // one triggers the same action.
        if(v == imgback){
            finish();
        }
        else if(v == layoutbtnContact || v == btnContact){
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
            // The subject is whatever cause text the switch in onCreate placed on screen.
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, txtCause.getText());
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(emailIntent, ""));
            // The screen closes as soon as the chooser starts, so returning from the mail app does
            // not come back here.
            finish();
        }
        else if(v == layoutbtnRegister || v == btnRegister){
            //CLEAR SHORTCASES REGISTRATION INFORMATION
            RegistrationUtilDAO registrationUtilDAO = new RegistrationUtilDAO(this);
            // Registration data is cleared before the login screen starts, so login begins without
            // the stored registration.
            registrationUtilDAO.ClearRegistration();

            //TRANSITION MADE TO LOGIN ACTIVITY/WINDOW
            Intent intent = new Intent(this, login_activity.class);
            // The flag tells the login activity that this transition is a sign-out.
            intent.putExtra("SIGNOUT", true);
            startActivity(intent);
            finish();
        }
    }
}
