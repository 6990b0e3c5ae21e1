/*
 * Checks how AppSecuredActivity.SyncAppSpecificContent stores the sample data file's "content"
 * object, read back through AppUtilDAO. Each test builds the activity up to create(), parses the
 * JSON afresh, may alter it, then calls the sync directly and checks the return value and the
 * stored rows.
 */
package com.dorvotor.rer.shortcasesinmedicine.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dorvotor.rer.shortcasesinmedicine.app.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.SubCase;
import com.dorvotor.rer.shortcasesinmedicine.server.StandInServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The rules of AppSecuredActivity.SyncAppSpecificContent, on the stand-in's sample content. */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {

    private AppSecuredActivity activity;
    private JSONObject content;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppSecuredActivity.class).create().get();
        // Parsed again for each test, so one test's edits do not reach another.
        content = new JSONObject(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_DATA)), "UTF-8"))
                .getJSONObject("content");
    }

    @Test
    public void syncFillsEveryTableAndReplacesOldContent() throws Exception {
        assertTrue(activity.SyncAppSpecificContent(content));
        // Syncing twice still gives three cases, not six: the old rows are replaced.
        assertTrue(activity.SyncAppSpecificContent(content));
        AppUtilDAO dao = new AppUtilDAO(activity);
        assertEquals(3, dao.GetCases().size());
        assertEquals(7, dao.GetSubCases(0).size());
        assertTrue(dao.hasAudio(1, 1));
        assertTrue(dao.GetStyleSheet("DARK").contains("font-size"));
    }

    @Test
    public void flagsAreExclusiveInTheOrderFreeOfferedPromotion() throws Exception {
        JSONObject row = content.getJSONArray("subcaselst").getJSONObject(0);
        // All three flags are set on one row. With isFree at 0, only offered survives, because
        // offered comes before promotion.
        row.put("isFree", 0).put("isOffered", 1).put("isPromotion", 1);
        assertTrue(activity.SyncAppSpecificContent(content));
        SubCase subCase = new AppUtilDAO(activity).GetSubCase(row.getInt("case_id"), row.getInt("subcase_id"));
        assertFalse(subCase.getIsFree());
        assertTrue(subCase.getOffered());
        assertFalse(subCase.getIsPromotion());
    }

    @Test
    public void aBadRowFailsTheSyncButTheGoodRowsAreStored() throws Exception {
        content.getJSONArray("QAlst").getJSONObject(0).remove("answer");
        // Removing one QA row's answer makes the sync return false, yet the earlier tables stay
        // stored.
        assertFalse(activity.SyncAppSpecificContent(content));
        assertEquals(3, new AppUtilDAO(activity).GetCases().size());
    }

    @Test
    public void aMissingListFailsBeforeAnythingIsCleared() throws Exception {
        assertTrue(activity.SyncAppSpecificContent(content));
        // A copy made through the string, so the shared content keeps its audio list.
        JSONObject broken = new JSONObject(content.toString());
        broken.remove("audioLibLst");
        // A missing list throws instead of returning false, and the three cases from the first
        // sync remain.
        assertThrows(JSONException.class, () -> activity.SyncAppSpecificContent(broken));
        assertEquals(3, new AppUtilDAO(activity).GetCases().size());
    }
}
