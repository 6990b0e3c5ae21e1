/*
 * Replaces the locally stored teaching content with a fresh snapshot taken from a JSON sync
 * payload, as the app-specific step of the secured-activity flow in its base class.
 * SyncAppSpecificContent first copies link settings into static FndConfig fields and pulls every
 * expected array out of the payload. It then parses cases and sub cases into lists, clears stored
 * content through the inherited appDAO, and inserts cases, sub cases and the per-sub-case content
 * arrays in that fixed order. A malformed array element is logged and skipped while its loop
 * carries on, but it still marks the whole sync as failed. LaunchMainActivity hands the current
 * intent's extras on to AppMainActivity.
 */
package com.dorvotor.rer.shortcasesinmedicine.app;

import android.os.Bundle;
import android.util.Log;

import com.dorvotor.rer.shortcasesinmedicine.app.objects.Case;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.SubCase;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndConfig;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndSecuredActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass hook points of FndSecuredActivity; appDAO is not declared here, so it comes from the
 * base class, which decides when these overrides are called.
 */
public class AppSecuredActivity extends FndSecuredActivity {

    /**
     * Used only for the sync-start debug line; the remaining log calls in this class use their own
     * literal tags.
     */
    private static final String TAG = "AppSecuredActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing is added to the base class setup, so any startup work lives in
        // FndSecuredActivity.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void LaunchMainActivity() {
        // Extras are passed through unchanged, so whatever the caller put on the intent that
        // opened this activity reaches AppMainActivity too; getExtras gives null when the intent
        // carries none.
        LaunchActivity(AppMainActivity.class, getIntent().getExtras());
    }

    /**
     * Returns true only when the clear, both list inserts and every element of all nine arrays
     * succeed. A missing top-level key throws JSONException out of the method before anything is
     * cleared, while a bad element inside an array is caught per element and only turns the result
     * to false.
     */
    @Override
    protected boolean SyncAppSpecificContent(JSONObject dataObject) throws JSONException {
        Log.d(TAG, "Data sync needed");

        // Sync data
        // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

        // Store config lnk

        FndConfig.WEBSITE_URL = dataObject.getString("websiteUrl");
        // The URLs are assigned one by one, so if a later key such as youtubeUrl is absent,
        // websiteUrl and whatsappUrl have already been overwritten when the exception leaves the
        // method.
        FndConfig.WHATSAPP_URL = dataObject.getString("whatsappUrl");
        FndConfig.YOUTUBE_URL = dataObject.getString("youtubeUrl");
        FndConfig.SURGICAL_APP_URL = dataObject.getString("surgicalAppUrl");
        FndConfig.PEDIATRIC_APP_URL = dataObject.getString("pediatricAppUrl");

        // Get data from json

        JSONArray dataArrayStyle = dataObject.getJSONArray("style");
        // Every array is fetched up front, before ClearContent runs, so a payload lacking any of
        // these keys fails without touching the stored data.
        JSONArray dataArrayCaseLst = dataObject.getJSONArray("caselst");
        JSONArray dataArraySubCaseLst = dataObject.getJSONArray("subcaselst");


        // Data Arrays
        // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        JSONArray dataArrayApproach = dataObject.getJSONArray("approachLst");
        JSONArray dataArrayPresentation = dataObject.getJSONArray("presentationLst");
        // Key strings must match the payload exactly as written here, including flascardLst and
        // QAlst; a mismatch throws before any stored data is touched.
        JSONArray dataArrayFlashCard = dataObject.getJSONArray("flascardLst");
        JSONArray dataArrayExamination = dataObject.getJSONArray("examLst");
        JSONArray dataArrayAnswers = dataObject.getJSONArray("QAlst");
        JSONArray dataArrayLibImages = dataObject.getJSONArray("imgLibLst");
        JSONArray dataArrayLibAudio = dataObject.getJSONArray("audioLibLst");


        // Cases and sub casess
        // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        List<Case> cases = new ArrayList<>();
        List<SubCase> subCases = new ArrayList<>();

        JSONObject objRslt;
        // One flag is shared by all nine parsing loops, so a single bad element anywhere makes the
        // method return false even though the other rows are still stored.
        boolean isErrorOccured = false;

        // Each element is parsed in its own try block: with ten cases where one lacks case_name,
        // nine are added to the list and the sync later reports failure.
        for (int i = 0; i < dataArrayCaseLst.length(); i++) {
            try {
                objRslt = dataArrayCaseLst.getJSONObject(i);

                Case obj = new Case();
                obj.setCaseId(objRslt.getInt("case_id"));
                obj.setCaseName(objRslt.getString("case_name"));
                cases.add(obj);
            } catch (JSONException e) {
                isErrorOccured = true;
                e.printStackTrace();
            }
        }

        for (int i = 0; i < dataArraySubCaseLst.length(); i++) {
            try {
                objRslt = dataArraySubCaseLst.getJSONObject(i);

                SubCase obj = new SubCase();
                obj.setCaseId(objRslt.getInt("case_id"));
                obj.setSubCaseId(objRslt.getInt("subcase_id"));
                obj.setSubCaseName(objRslt.getString("subcase_name"));
                // The payload's description field is stored as the sub case tag.
                obj.setTag(objRslt.getString("description"));
                // All three flags start false and at most one is then set, so a row is free,
                // offered, promotional or none of these.
                obj.setIsFree(false);
                obj.setOffered(false);
                obj.setIsPromotion(false);

                // The checks are ordered free, then offered, then promotion: a row with isFree 1
                // and isOffered 1 ends up free only. Later keys are read only when earlier ones
                // are not 1, so a free row may omit isOffered and isPromotion, but a non-free row
                // missing isOffered throws and is skipped.
                if (objRslt.getInt("isFree") == 1) {
                    obj.setIsFree(true);
                } else if (objRslt.getInt("isOffered") == 1) {
                    obj.setOffered(true);
                } else if (objRslt.getInt("isPromotion") == 1) {
                    obj.setIsPromotion(true);
                }

                // Reached only after every field read succeeded, so a partly read sub case never
                // reaches the list.
                subCases.add(obj);

            } catch (JSONException e) {
                isErrorOccured = true;
                e.printStackTrace();
            }
        }

        // Delete all other records
        if (appDAO.ClearContent()) {

            // Insert cases
            // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
            // If case data not inserted
            // Do not insert sub case data

            if (appDAO.InsertCases(cases)) {
                // Insert sub cases
                // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
                if (appDAO.InsertSubCases(subCases)) {

                    // Style sheet
                    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
                    JSONObject objStyleRslt;
                    // Runs only after the clear, the case insert and the sub case insert all
                    // succeed; if sub cases fail, none of the arrays below are stored and the
                    // method returns false with the store holding only what was already inserted.
                    for (int i = 0; i < dataArrayStyle.length(); i++) {
                        try {
                            objStyleRslt = dataArrayStyle.getJSONObject(i);
                            appDAO.InsertStyleSheet(objStyleRslt.getString("title")
                                    , objStyleRslt.getString("content"));
                        } catch (JSONException e) {
                            isErrorOccured = true;
                            e.printStackTrace();
                        }
                    }

                    // Approach
                    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
                    JSONObject objRslt_Approach;
                    for (int i = 0; i < dataArrayApproach.length(); i++) {
                        try {
                            objRslt_Approach = dataArrayApproach.getJSONObject(i);

                            // Each row is logged at error level as case_subcase, for example 3_12.
                            // The ids are read here before the insert call, so a missing id throws
                            // at this line and the row is skipped the same way.
                            Log.e("APPROACH", objRslt_Approach.getInt("case_id") + "_"
                                    + objRslt_Approach.getInt("subcase_id"));

                            appDAO.InsertApproach(objRslt_Approach.getInt("case_id"),
                                    objRslt_Approach.getInt("subcase_id"),
                                    objRslt_Approach.getString("content"));
                        } catch (JSONException e) {
                            isErrorOccured = true;
                            e.printStackTrace();
                        }
                    }

                    // Presentation
                    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
                    JSONObject objRslt_Presentation;
                    // Same shape as approach rows: one content string keyed by case and sub case
                    // ids.
                    for (int i = 0; i < dataArrayPresentation.length(); i++) {
                        try {
                            objRslt_Presentation = dataArrayPresentation.getJSONObject(i);

                            Log.e("PRESENTATION", objRslt_Presentation.getInt("case_id") + "_"
                                    + objRslt_Presentation.getInt("subcase_id"));

                            appDAO.InsertPresentation(objRslt_Presentation.getInt("case_id"),
                                    objRslt_Presentation.getInt("subcase_id")
                                    , objRslt_Presentation.getString("content"));

                        } catch (JSONException e) {
                            isErrorOccured = true;
                            e.printStackTrace();
                        }
                    }

                    // FlashCard
                    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
                    JSONObject objRslt_FlashCard;
                    // Flash cards follow the same case, sub case and content layout as
                    // presentations.
                    for (int i = 0; i < dataArrayFlashCard.length(); i++) {
                        try {
                            objRslt_FlashCard = dataArrayFlashCard.getJSONObject(i);

                            Log.e("FLASHCARD", objRslt_FlashCard.getInt("case_id") + "_"
                                    + objRslt_FlashCard.getInt("subcase_id"));

                            appDAO.InsertFlashCard(objRslt_FlashCard.getInt("case_id"),
                                    objRslt_FlashCard.getInt("subcase_id")
                                    , objRslt_FlashCard.getString("content"));

                        } catch (JSONException e) {
                            isErrorOccured = true;
                            e.printStackTrace();
                        }
                    }

                    // Examination
                    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
                    JSONObject objRslt_Examination;
                    for (int i = 0; i < dataArrayExamination.length(); i++) {
                        try {
                            objRslt_Examination = dataArrayExamination.getJSONObject(i);

                            // The ids are kept in locals for the insert, although the log line
                            // below reads them again from the object.
                            int caseId = objRslt_Examination.getInt("case_id");
                            int subCaseId = objRslt_Examination.getInt("subcase_id");

                            Log.e("EXAM", objRslt_Examination.getInt("case_id") + "_"
                                    + objRslt_Examination.getInt("subcase_id") + "_"
                                    + objRslt_Examination.getInt("id"));

                            // Examination rows carry their own id and a title besides the case and
                            // sub case ids; a missing title skips only this row.
                            appDAO.InsertExamination(caseId, subCaseId,
                                    objRslt_Examination.getInt("id"),
                                    objRslt_Examination.getString("title"),
                                    objRslt_Examination.getString("content"));
                        } catch (JSONException e) {
                            isErrorOccured = true;
                            e.printStackTrace();
                        }
                    }

                    // Answers
                    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
                    JSONObject objRslt_Answers;
                    for (int i = 0; i < dataArrayAnswers.length(); i++) {
                        try {
                            objRslt_Answers = dataArrayAnswers.getJSONObject(i);

                            int caseId = objRslt_Answers.getInt("case_id");
                            int subCaseId = objRslt_Answers.getInt("subcase_id");

                            // The question id qid is read three times, in the log and the insert;
                            // any missing field among qid, question or answer skips the whole
                            // entry.
                            Log.e("ANSWERS", objRslt_Answers.getInt("case_id") + "_"
                                    + objRslt_Answers.getInt("subcase_id") + "_"
                                    + objRslt_Answers.getInt("qid"));

                            appDAO.InsertQuestion(caseId, subCaseId,
                                    objRslt_Answers.getInt("qid"),
                                    objRslt_Answers.getString("question"),
                                    objRslt_Answers.getString("answer"));
                        } catch (JSONException e) {
                            isErrorOccured = true;
                            e.printStackTrace();
                        }
                    }

                    // Lib Images
                    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
                    JSONObject objRslt_Libimg;
                    for (int i = 0; i < dataArrayLibImages.length(); i++) {
                        try {
                            objRslt_Libimg = dataArrayLibImages.getJSONObject(i);

                            int caseId = objRslt_Libimg.getInt("case_id");
                            int subCaseId = objRslt_Libimg.getInt("subcase_id");

                            Log.e("LIBIMAGE", objRslt_Libimg.getInt("case_id") + "_"
                                    + objRslt_Libimg.getInt("subcase_id") + "_"
                                    + objRslt_Libimg.getInt("image_id"));

                            // Images carry an integer image_order next to name and path; a
                            // non-numeric order throws and skips the image.
                            appDAO.InsertLibImage(caseId, subCaseId,
                                    objRslt_Libimg.getInt("image_id"),
                                    objRslt_Libimg.getString("image_name"),
                                    objRslt_Libimg.getString("image_path"),
                                    objRslt_Libimg.getInt("image_order"));
                        } catch (JSONException e) {
                            isErrorOccured = true;
                            e.printStackTrace();
                        }
                    }

                    // Lib Audio
                    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
                    JSONObject objRslt_Audio;
                    for (int i = 0; i < dataArrayLibAudio.length(); i++) {
                        try {
                            objRslt_Audio = dataArrayLibAudio.getJSONObject(i);

                            int caseId = objRslt_Audio.getInt("case_id");
                            int subCaseId = objRslt_Audio.getInt("subcase_id");

                            Log.e("LIBAUDIO", objRslt_Audio.getInt("case_id") + "_"
                                    + objRslt_Audio.getInt("subcase_id") + "_"
                                    + objRslt_Audio.getInt("audio_id"));

                            // Audio rows need eight fields, including an image_path and a
                            // description, and any one missing drops the entry.
                            appDAO.InsertLibAudio(caseId, subCaseId,
                                    objRslt_Audio.getInt("audio_id"),
                                    objRslt_Audio.getString("audio_name"),
                                    objRslt_Audio.getString("audio_path"),
                                    objRslt_Audio.getString("image_path"),
                                    objRslt_Audio.getInt("audio_order"),
                                    objRslt_Audio.getString("description"));
                        } catch (JSONException e) {
                            isErrorOccured = true;
                            e.printStackTrace();
                        }
                    }

                    // Checked only after all nine loops finish, so every readable row is stored
                    // before failure is reported.
                    if (isErrorOccured == false) {
                        Log.e("Sucess", "all Sucess");
                        return true;
                    } else {
                        Log.e("Error", "Error occured while copying data");
                    }
                } else {
                    Log.e("Error", "Error occured while inserting sub cases");
                }
            } else {
                Log.e("Error", "Error occured while inserting cases");
            }
        } else {
            Log.e("Error", "Error occured while deleting the content");
        }

        // Shared exit for all failure branches: a DAO step that failed and a skipped JSON element
        // both give false, and only the log tag tells them apart.
        return false;
    }

}
