/*
 * Shows a fixed maintenance screen with the app title and a maintenance icon in the toolbar. The
 * back icon, the exit button and the layout around the exit button each close the activity through
 * the single shared onClick handler.
 */
package com.dorvotor.rer.shortcasesinmedicine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class maintainance_activity extends AppCompatActivity implements
        View.OnClickListener {

    // Toolbar
    TextView txtTitle;
    ImageView imgicon, imgback;

    // Maintenance Exit
    RelativeLayout layoutbtnExit;
    Button btnExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintainance_layout);

        // set top toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("SHORT CASES IN MEDICINE");
        imgicon = (ImageView) findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.toolbar_maintainance);
        imgback = (ImageView) findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        // Maintenance Exit
        layoutbtnExit = (RelativeLayout) findViewById(R.id.layoutbtnExit);
        btnExit = (Button) findViewById(R.id.btnExit);
        // Both the layout and the button get the listener so that a tap anywhere in the exit area
        // closes the screen, not only a tap on the button itself.
        layoutbtnExit.setOnClickListener(this);
        btnExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Top
        if (v == imgback) {
            // finish returns the user to whatever activity lies below this one in the back stack.
            this.finish();
        }

        else if (v == layoutbtnExit || v==btnExit) {
            this.finish();
        }
    }
}
