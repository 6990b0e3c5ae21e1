/*
 * Tests the skill-training screen against content synced into the database before each test. Setup
 * fixes the exam time at five minutes, opens the screen and waits for the seven rows. startSkill
 * opens a checklist through its start dialog, markAll ticks everything in it, and finish confirms
 * the end. Each of these returns whichever dialog is latest afterwards. Tests advance the main
 * looper's clock to run the countdown, then read results from the dialog views and from the best
 * performance stored through AppUtilDAO.
 */
package com.dorvotor.rer.shortcasesinmedicine.app;

import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.idle;
import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.TestSupport;
import com.dorvotor.rer.shortcasesinmedicine.app.database.AppUtilDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Skill training: the list of the seven checklists, the timed checklist, its summary and the best score. */
// A tall screen binds every row at once, so the ad row (never filled) drops out at once.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AppSkillTrainingActivityTest {

    /**
     * Kept so tests can pause and resume the activity themselves.
     */
    private ActivityController<AppSkillTrainingActivity> controller;
    private AppSkillTrainingActivity skills;
    private RecyclerView list;

    @Before
    public void openSkillTraining() {
        TestSupport.syncContent();
        // 300000 ms is five minutes. The start dialog then reads "5 Mins", and idling five minutes
        // runs a full countdown.
        AppConfig.EXAM_DURATION = 300000;
        controller = Robolectric.buildActivity(AppSkillTrainingActivity.class).setup();
        skills = controller.get();
        list = skills.findViewById(R.id.baseItemRv);
        // The rows may be filled after setup returns, so the looper runs until the adapter holds
        // exactly seven, within TestSupport's 20-second limit.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 7);
    }

    /** Start on the n-th skill's row, then Start in the start dialog: returns the checklist dialog. */
    private Dialog startSkill(int row) {
        // findViewHolderForAdapterPosition returns null for an unbound row; the tall-screen
        // qualifier keeps rows 0 to 6 bound.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnExplore).performClick();
        Dialog start = ShadowDialog.getLatestDialog();
        start.findViewById(R.id.fnd_btnStart).performClick();
        // Runs the posted work first, so the checklist dialog exists before it is fetched as the
        // latest.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Ticks every box and taps every step image three times (full marks) in the checklist. */
    private static void markAll(View view) {
        // A clickable image is tapped three times, the highest step state the full-marks test
        // relies on. The else-if chain means a matched CheckBox or image is not searched further.
        if (view instanceof CheckBox)
            ((CheckBox) view).setChecked(true);
        else if (view instanceof ImageView && view.hasOnClickListeners())
            for (int i = 0; i < 3; i++)
                view.performClick();
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                markAll(((ViewGroup) view).getChildAt(i));
    }

    /** Finish, then Yes in the confirm dialog: returns the summary dialog. */
    private Dialog finish(Dialog checklist) {
        checklist.findViewById(R.id.fnd_btnFinish).performClick();
        // Yes goes to the confirm dialog that Finish just opened. The dialog latest after that is
        // the summary.
        ShadowDialog.getLatestDialog().findViewById(R.id.fnd_btnYes).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listShowsTheSevenSkills() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 7; i++)
            names.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.txtTitle));
        // The titles must match adapter positions 0 to 6. Position n is stored as performance n+1:
        // row 6 is read back as GetPerformance(7) and row 1 as GetPerformance(2).
        assertEquals(List.of("Cardiovascular examination", "Respiratory examination", "Abdominal examination",
                "Cranial nerves examination", "Upper limb examination", "Lower limb examination",
                "Ophthalmoscopic examination"), names);
    }

    @Test
    public void startDialogSetsTheTimeAndTickingStepsChangesGroupMarks() {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnExplore).performClick();
        Dialog start = ShadowDialog.getLatestDialog();
        assertEquals("Cardiovascular examination", text(start, R.id.txtHeader));
        assertEquals("5 Mins", text(start, R.id.txtTimer));
        ((SeekBar) start.findViewById(R.id.seekbar_time)).setProgress(0);
        // At progress 0 the slider reads 03:00, so its lowest setting is three minutes.
        assertEquals("03:00", text(start, R.id.tvTimer));
        start.findViewById(R.id.fnd_btnStart).performClick();
        idle();
        Dialog checklist = ShadowDialog.getLatestDialog();
        assertFalse(start.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds into a three-minute countdown the timer reads 02:50, or 02:49 if a tick
        // lands on the boundary; the pattern accepts both.
        assertTrue(text(checklist, R.id.tvTimer).matches("02:(49|50)"));

        ((CheckBox) checklist.findViewById(R.id.chk_A1)).setChecked(true);
        // One of group A's three boxes ticked gives 1/3.
        assertEquals("1/3", text(checklist, R.id.txtA));
        ImageView step = checklist.findViewById(R.id.img_B3);
        step.performClick();
        step.performClick();
        // Two taps on one step image give group B two of its 16 points, and the image moves to the
        // second-step drawable.
        assertEquals("2/16", text(checklist, R.id.txtB));
        assertEquals(R.drawable.app_check_step_2, shadowOf(step.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void finishAsksThenShowsTheSummaryAndReviewFreezesTheChecklist() {
        Dialog checklist = startSkill(0);
        ((CheckBox) checklist.findViewById(R.id.chk_A1)).setChecked(true);
        checklist.findViewById(R.id.fnd_btnFinish).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.fnd_btnNo).performClick();
        // No opens no new dialog: the latest is still the confirm dialog, now hidden.
        assertSame(confirm, ShadowDialog.getLatestDialog());
        assertFalse(confirm.isShowing());

        Dialog summary = finish(checklist);
        assertNotSame(confirm, summary);
        assertTrue(summary.isShowing());
        assertEquals("5%", text(summary, R.id.txtPrecentageA));
        // These numbers fit skill 1's group A weight of 5 from the weights table: one of three
        // points earns 5 × 1/3 ≈ 1.67, shown as 2%.
        assertEquals("2%", text(summary, R.id.txtMarksA));
        // No other group has points, so the total equals A's marks.
        assertEquals("2%", text(summary, R.id.txtTotalMarks));

        summary.findViewById(R.id.fnd_btnReview).performClick();
        assertTrue(checklist.isShowing());
        // Review reopens the checklist read-only, so its boxes are disabled.
        assertFalse(checklist.findViewById(R.id.chk_A2).isEnabled());
        checklist.findViewById(R.id.fnd_btnFinish).performClick();
        // In review, Finish closes the checklist at once.
        assertFalse(checklist.isShowing());
    }

    @Test
    public void timeRunningOutShowsTheSummary() {
        Dialog checklist = startSkill(6);
        // Five minutes covers the whole countdown, so the summary opens without Finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Dialog summary = ShadowDialog.getLatestDialog();
        assertNotSame(checklist, summary);
        assertEquals("00:00", text(checklist, R.id.tvTimer));
        assertEquals("05:00", text(summary, R.id.txtTotalTime));
        // Nothing was ticked, so the full five minutes score 0%.
        assertEquals("0%", text(summary, R.id.txtTotalMarks));
    }

    @Test
    public void timeRunningOutWhilePausedSavesTheScoreAndShowsTheSummaryOnceOnResume() {
        Dialog checklist = startSkill(6);
        markAll(checklist.getWindow().getDecorView());
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // While paused, running out of time opens no summary; the checklist stays the latest
        // dialog.
        assertSame(checklist, ShadowDialog.getLatestDialog());
        // The full-marks score for row 6 is already stored as performance 7 before the resume.
        assertEquals(100, new AppUtilDAO(skills).GetPerformance(7).getAccuracy());
        controller.resume();
        // The summary held back during the pause appears on resume.
        Dialog summary = ShadowDialog.getLatestDialog();
        assertNotSame(checklist, summary);
        assertEquals("100%", text(summary, R.id.txtTotalMarks));
        // Reviewed, the summary stays closed on later resumes.
        summary.findViewById(R.id.fnd_btnReview).performClick();
        // After Review, a later pause and resume must not show the summary again.
        controller.pause().resume();
        assertFalse(summary.isShowing());
    }

    @Test
    public void fullMarksGiveEachGroupItsWeightAndTheTotalIsTheirSum() {
        // One row per list position and one weight per group A, B, C and so on, in order. Each row
        // sums to 100; for example, skill 4 gives 10 + 50 + 40.
        int[][] weights = {{5, 25, 10, 25, 30, 5}, {5, 15, 10, 25, 20, 25}, {5, 25, 10, 30, 15, 10, 5},
                {10, 50, 40}, {5, 10, 15, 20, 15, 15, 20}, {5, 10, 15, 20, 15, 15, 10, 10}, {25, 25, 50}};
        // Mark views A to H; position 5 uses all eight, while shorter rows leave the later views
        // unread.
        int[] marks = {R.id.txtMarksA, R.id.txtMarksB, R.id.txtMarksC, R.id.txtMarksD, R.id.txtMarksE,
                R.id.txtMarksF, R.id.txtMarksG, R.id.txtMarksH};
        for (int skill = 0; skill < 7; skill++) {
            Dialog checklist = startSkill(skill);
            markAll(checklist.getWindow().getDecorView());
            Dialog summary = finish(checklist);
            int total = 0;
            for (int g = 0; g < weights[skill].length; g++) {
                assertEquals("skill " + (skill + 1), weights[skill][g] + "%", text(summary, marks[g]));
                total += weights[skill][g];
            }
            assertEquals(100, total);
            assertEquals(total + "%", text(summary, R.id.txtTotalMarks));
            // Finish on the summary also closes the checklist, so the next startSkill begins
            // clean.
            summary.findViewById(R.id.fnd_btnFinish).performClick();
            assertFalse(checklist.isShowing());
        }
    }

    @Test
    public void aBetterScoreIsSavedAndALowerOneDoesNotReplaceIt() {
        AppUtilDAO dao = new AppUtilDAO(skills);
        Dialog checklist = startSkill(1);
        ((CheckBox) checklist.findViewById(R.id.chk_A1)).setChecked(true);
        ((CheckBox) checklist.findViewById(R.id.chk_A2)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        finish(checklist).findViewById(R.id.fnd_btnFinish).performClick();
        assertEquals(3, dao.GetPerformance(2).getAccuracy());
        // After idling 30 s, the stored duration reads 31.
        assertEquals(31, dao.GetPerformance(2).getDuration());

        checklist = startSkill(1);
        ((CheckBox) checklist.findViewById(R.id.chk_A1)).setChecked(true);
        finish(checklist);
        // A second run with fewer boxes ticked leaves both the stored accuracy and the duration as
        // they were.
        assertEquals(3, dao.GetPerformance(2).getAccuracy());
        assertEquals(31, dao.GetPerformance(2).getDuration());
    }
}
