/*
 * Drives the app from launch to the main screen as a first-time user would, and records every
 * screen it passes. tour launches through TestSupport and keeps following the activity each screen
 * starts until an AppMainActivity appears. Whenever the latest dialog is the registration dialog,
 * it fills in a name and presses register. show gathers the visible texts of a view tree through
 * the recursive collect, prints them and renders the tree into a numbered PNG. The shot counter is
 * the only state they share.
 */
package com.dorvotor.rer.shortcasesinmedicine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvotor.rer.shortcasesinmedicine.app.AppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): launches the launcher activity from the manifest's launcher intent,
 * follows each screen the program starts, registers as a new user would, and for every screen
 * prints the activity and its texts and saves a screenshot under target/tour/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour {

    /**
     * Screenshots taken so far. It is incremented before use, so the first file is numbered 01.
     */
    private int shot;

    @Test
    public void tour() throws Exception {
        Activity screen = TestSupport.launch(null);
        show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
        // Exits only on an AppMainActivity; a chain that stalls fails in TestSupport.next after
        // its 20-second wait.
        while (!(screen instanceof AppMainActivity)) {
            screen = TestSupport.next(screen);
            show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
            // The latest dialog may belong to an earlier screen, so it must also be showing and
            // hold the register button.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.fnd_btnRegister) != null) {
                ((EditText) dialog.findViewById(R.id.etxtfisrtname)).setText("New");
                ((EditText) dialog.findViewById(R.id.etxtlastname)).setText("User");
                show("registration dialog", dialog.getWindow().getDecorView());
                dialog.findViewById(R.id.fnd_btnRegister).performClick();
            }
        }
        assertEquals(AppMainActivity.class, screen.getClass());
    }

    private void show(String name, View view) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        System.out.println("== " + name + ": " + texts);
        File dir = new File("target/tour");
        dir.mkdirs();
        // An unmeasured view has width 0, which createBitmap rejects, so it is laid out at 480x800
        // first.
        if (view.getWidth() == 0)
            view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Spaces become hyphens: shot 3 named "registration dialog" gives
        // target/tour/03-registration-dialog.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot " + file);
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field falls back to its hint; a null hint or an empty one adds nothing.
            if (text.length() == 0)
                text = ((TextView) view).getHint();
            if (text != null && text.length() > 0)
                texts.add(text.toString());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
