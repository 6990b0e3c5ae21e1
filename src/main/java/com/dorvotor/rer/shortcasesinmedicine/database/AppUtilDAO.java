/*
 * Wraps one SQLite database, opened through MedAppDbHandler, and offers per-table reads and
 * writes. The tables cover cases and sub cases, bookmarks, study text, library images and audio,
 * performance scores, a style sheet, page-keyed ad entries, premium flags, purchase names,
 * registration data and common text. The constructor opens the database at once, and the query and
 * update methods all use the shared database field; after close() the handle must be reopened with
 * open() before further calls. Content tables are emptied by ClearContent or InsertSubCases,
 * refilled row by row through the Insert methods, and read back by the Get methods keyed on case
 * id and sub case id. Single-value lookups fall back to null, 0, "NA", "0" or an empty string when
 * no row matches.
 */
package com.dorvotor.rer.shortcasesinmedicine.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvotor.rer.shortcasesinmedicine.objects.Exam;
import com.dorvotor.rer.shortcasesinmedicine.objects.Library;
import com.dorvotor.rer.shortcasesinmedicine.objects.Performance;
import com.dorvotor.rer.shortcasesinmedicine.objects.SubCase;

import java.util.ArrayList;
import java.util.List;

public class AppUtilDAO {

    /**
     * Helper that owns the database file and hands out the connection; open(), close() and
     * GetActionType all go through it.
     */
    SQLiteOpenHelper dbhandler;
    /**
     * Shared connection used by every query below; it is set by open() and again by GetActionType,
     * and must be open before any query or update runs.
     */
    SQLiteDatabase database;

    /**
     * The database is opened here, so a freshly built object can be used immediately without a
     * separate open() call.
     */
    public AppUtilDAO(Context context) {
        dbhandler = new MedAppDbHandler(context);
        open();
    }

    public void open() {


        // A writable handle is needed because many methods insert, update and delete. The first
        // call may create or upgrade the database file through the helper, so it can take
        // noticeable time.
        database = dbhandler.getWritableDatabase();  // we may also use getReadableDatabase

    }

    /**
     * Closing goes through the helper, which closes the connection it handed out. The database
     * field still refers to that closed handle, so open() must run before the next query.
     */
    public void close() {
        dbhandler.close();
    }


    /**
     * Reads image_id for the case from case_tab. The loop breaks after the first row, so only the
     * first match counts; the result is null when the case id has no row.
     */
    public String getCaseImage(int caseId) {


        Cursor cursor;
        String caseImageId = null;

        cursor = database.rawQuery(
                "SELECT image_id FROM case_tab WHERE case_id=" + caseId, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                caseImageId = cursor.getString(cursor
                        .getColumnIndex("image_id"));
                break;
            }
        }

        cursor.close();
        return caseImageId;
    }


    /**
     * Same first-row lookup as getCaseImage, but for case_name; returns null when the case id is
     * absent.
     */
    public String getCaseName(int caseId) {
        Cursor cursor;
        String caseName = null;

        cursor = database.rawQuery(
                "SELECT case_name FROM case_tab WHERE case_id=" + caseId, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                caseName = cursor.getString(cursor
                        .getColumnIndex("case_name"));
                break;
            }
        }
        cursor.close();
        return caseName;

    }

    /**
     * Returns case_desc of the first matching case_tab row, or null. getSubCaseName also uses it
     * for sub case ids 0 and 99.
     */
    public String getCaseDesc(int caseId) {
        Cursor cursor;
        String caseName = null;

        cursor = database.rawQuery(
                "SELECT case_desc FROM case_tab WHERE case_id=" + caseId, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                caseName = cursor.getString(cursor
                        .getColumnIndex("case_desc"));
                break;
            }
        }
        cursor.close();
        return caseName;

    }

    /**
     * Pure lookup with no database access: maps case ids 1 to 7 to fixed "round_" image names. Any
     * other id, such as 0 or 9, falls back to "round_cardiovascular". InsertSubCases uses it to
     * set the image of unlocked sub cases.
     */
    public String getCaseImageRounded(int caseId) {
        String caseName = null;

        switch (caseId) {
            case 1:
                caseName = "round_cardiovascular";
                break;
            case 2:
                caseName = "round_respiratory";
                break;
            case 3:
                caseName = "round_abdomen";
                break;
            case 4:
                caseName = "round_cranial_nerves";
                break;
            case 5:
                caseName = "round_upper_limb";
                break;
            case 6:
                caseName = "round_lower_limb";
                break;
            case 7:
                caseName = "round_fundoscopy";
                break;
            // Unknown ids share the first case's name instead of returning null, so callers always
            // get a usable name.
            default:
                caseName = "round_cardiovascular";
                break;
        }

        return caseName;

    }


    /**
     * Twin of getCaseImageRounded using the "white_" names; ids outside 1 to 7 fall back to
     * "white_cardiovascular".
     */
    public String getCaseImageWhite(int caseId) {


        String caseName = null;

        switch (caseId) {
            case 1:
                caseName = "white_cardiovascular";
                break;
            case 2:
                caseName = "white_respiratory";
                break;
            case 3:
                caseName = "white_abdomen";
                break;
            case 4:
                caseName = "white_cranial_nerves";
                break;
            case 5:
                caseName = "white_upper_limb";
                break;
            case 6:
                caseName = "white_lower_limb";
                break;
            case 7:
                caseName = "white_fundoscopy";
                break;
            default:
                caseName = "white_cardiovascular";
                break;
        }

        return caseName;

    }

    /**
     * Sub case ids 0 and 99 never touch subcase_tab and return the parent case description. Any
     * other id returns the first subcase_name for the case and sub case pair, or null when none
     * exists.
     */
    public String getSubCaseName(int caseId, int subCaseId) {


        Cursor cursor;
        String subCaseName = null;

        // sub cases 0 and 99 take the case description from the case table
        if (subCaseId == 0 || subCaseId == 99) {
            return getCaseDesc(caseId);
        } else {

            // Both keys are required because sub case ids repeat across cases; for example, case 2
            // and case 5 can each have a sub case 1.
            cursor = database.rawQuery(
                    "SELECT subcase_name FROM subcase_tab WHERE case_id="
                            + caseId + " AND subcase_id =" + subCaseId, null);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    subCaseName = cursor.getString(cursor
                            .getColumnIndex("subcase_name"));
                    break;
                }
            }

            return subCaseName;
        }
    }


    /**
     * Empties nine content tables in sequence and leaves the case, bookmark, performance, style,
     * ad, premium, registration and common tables untouched. The deletes are not wrapped in a
     * transaction, so a failure part way returns false with the earlier tables already emptied.
     */
    public boolean ClearContent() {

        try {
            database.execSQL("DELETE FROM subcase_tab");
            database.execSQL("DELETE FROM approach_tab");
            database.execSQL("DELETE FROM examination_tab");
            database.execSQL("DELETE FROM presentation_tab");
            database.execSQL("DELETE FROM flashcards_tab");
            database.execSQL("DELETE FROM question_tab");
            database.execSQL("DELETE FROM lib_images_tab");
            database.execSQL("DELETE FROM lib_audios_tab");
            database.execSQL("DELETE FROM iap_tab");
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Replaces the whole subcase_tab with the given list. For each sub case it derives three 0/1
     * flags and an image id, then inserts a row. It returns false only if an exception escapes;
     * rows written before the exception stay in the table.
     */
    public boolean InsertSubCases(List<SubCase> subCases) {

        try {

            database.execSQL("DELETE FROM subcase_tab");

            // the promotion flag keeps its value from earlier sub cases
            // until a promotion or locked sub case sets it again
            boolean isAvailable = false;
            boolean offered = false;
            boolean isPromotion = false;

            // The branch order sets precedence: available beats offered, which beats promotion.
            // For example, the list [promotion, available] stores the first as 0,0,1 and the
            // second as 1,0,1, because isPromotion is still true from the previous item.
            for (SubCase sub : subCases) {
                if (sub.getIsAvailable()) {
                    isAvailable = true;
                    offered = false;
                    // The image id is written back into the caller's SubCase object, so the passed
                    // list is changed as well as the table.
                    sub.setImageId(getCaseImageRounded(sub.getCaseId()));

                } else if (sub.getOffered()) {
                    isAvailable = false;
                    offered = true;
                    sub.setImageId(getCaseImageRounded(sub.getCaseId()));
                } else if (sub.getIsPromotion()) {
                    isAvailable = false;
                    offered = false;
                    isPromotion = true;
                    sub.setImageId(getCaseImageRounded(sub.getCaseId()));
                } else {
                    isAvailable = false;
                    offered = false;
                    isPromotion = false;
                    // A sub case with none of the three flags gets the fixed image id "lock" and
                    // all three flags stored as 0.
                    sub.setImageId("lock");

                }

                // Flags are stored as 1 or 0; the read methods treat any non-zero value as true.
                AddSubCase(sub.getCaseId(), sub.getSubCaseId(),
                        sub.getImageId(), sub.getSubCaseName(),
                        isAvailable ? 1 : 0, offered ? 1 : 0, isPromotion ? 1 : 0);
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Inserts one subcase_tab row as given. SQLiteDatabase.insert reports a rejected row by
     * returning -1 rather than throwing, so such a failure does not reach InsertSubCases' catch.
     */
    public void AddSubCase(int caseId, int subCaseId, String imageId,
                           String subCaseName, int available, int offered, int promotion) {
        ContentValues cv = new ContentValues();
        cv.put("case_id", caseId);
        cv.put("subcase_id", subCaseId);
        cv.put("image_id", imageId);
        cv.put("subcase_name", subCaseName);
        cv.put("available", available);
        cv.put("offered", offered);
        cv.put("promotion", promotion);


        database.insert("subcase_tab", null, cv);
    }

    // get all subcases for a case
    public List<SubCase> GetSubCases(int caseId) {
        List<SubCase> subCases = new ArrayList<SubCase>();
        Cursor cursor;
        SubCase subCase;

        cursor = database
                .rawQuery(
                        "SELECT subcase_name,case_id,subcase_id,image_id,available,offered,promotion"
                                + " FROM subcase_tab WHERE case_id=" + caseId,
                        null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                subCase = new SubCase();
                subCase.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
                subCase.setSubCaseId(cursor
                        .getInt(cursor.getColumnIndex("subcase_id")));
                subCase.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));
                subCase.setSubCaseName(cursor.getString(cursor
                        .getColumnIndex("subcase_name")));

                // Any non-zero value counts as true here, so a stored 2 would still mark the sub
                // case available.
                if (cursor.getInt(cursor.getColumnIndex("available")) == 0) {
                    subCase.setIsAvailable(false);
                } else {
                    subCase.setIsAvailable(true);
                }

                if (cursor.getInt(cursor.getColumnIndex("offered")) == 0) {
                    subCase.setOffered(false);
                } else {
                    subCase.setOffered(true);
                }

                if (cursor.getInt(cursor.getColumnIndex("promotion")) == 0) {
                    subCase.setIsPromotion(false);
                } else {
                    subCase.setIsPromotion(true);
                }
                subCases.add(subCase);
            }
        }

        cursor.close();
        return subCases;
    }

    /**
     * Same mapping as GetSubCases, but keeps only rows with available=1 or offered=1.
     * Promotion-only and locked sub cases are left out, and the filter matches the value 1
     * exactly.
     */
    public List<SubCase> GetAvailableSubCases(int caseId) {
        List<SubCase> subCases = new ArrayList<SubCase>();
        Cursor cursor;
        SubCase subCase;

        cursor = database
                .rawQuery(
                        "SELECT subcase_name,case_id,subcase_id,image_id,available,offered,promotion"
                                + " FROM subcase_tab WHERE case_id=" + caseId + "  AND (available=1 OR offered=1 OR offered=1)",
                        null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                subCase = new SubCase();
                subCase.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
                subCase.setSubCaseId(cursor
                        .getInt(cursor.getColumnIndex("subcase_id")));
                subCase.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));
                subCase.setSubCaseName(cursor.getString(cursor
                        .getColumnIndex("subcase_name")));

                if (cursor.getInt(cursor.getColumnIndex("available")) == 0) {
                    subCase.setIsAvailable(false);
                } else {
                    subCase.setIsAvailable(true);
                }

                if (cursor.getInt(cursor.getColumnIndex("offered")) == 0) {
                    subCase.setOffered(false);
                } else {
                    subCase.setOffered(true);
                }

                if (cursor.getInt(cursor.getColumnIndex("promotion")) == 0) {
                    subCase.setIsPromotion(false);
                } else {
                    subCase.setIsPromotion(true);
                }
                subCases.add(subCase);
            }
        }

        return subCases;
    }

    // bookmark related methods
    public void AddBookmark(int caseId, int subCaseId) {
        ContentValues cv = new ContentValues();
        cv.put("case_id", caseId);
        cv.put("subcase_id", subCaseId);
        database.insert("bookmark_tab", null, cv);
    }

    public void RemoveBookmark(int caseId, int subCaseId) {

        // The where clause is built from the two ints, so only that exact case and sub case pair
        // is deleted.
        database.delete("bookmark_tab", "case_id=" + caseId
                + " AND subcase_id=" + subCaseId, null);

    }

    /**
     * True as soon as one bookmark row exists for the pair. Unlike the two methods below, it
     * ignores whether the sub case is currently available or offered.
     */
    public boolean IsBookMarked(int caseId, int subCaseId) {

        Cursor cursor;
        boolean isBookmarked = false;

        cursor = database.rawQuery("SELECT 1 FROM bookmark_tab WHERE case_id="
                        + caseId + " AND subcase_id=" + subCaseId,
                null);

        if (cursor.getCount() > 0) {
            isBookmarked = true;
        }

        cursor.close();
        return isBookmarked;
    }


    /**
     * True if at least one bookmark points at a sub case stored as available or offered. Bookmarks
     * on locked or promotion-only sub cases, or with no matching sub case row, are ignored.
     */
    public boolean isBookmarkedCases() {

        Cursor cursor;

        cursor = database.rawQuery("SELECT b.case_id,b.subcase_id FROM bookmark_tab b,subcase_tab sc WHERE "
                        + "b.case_id=sc.case_id AND b.subcase_id=sc.subcase_id AND (sc.available=1 OR sc.offered=1 OR sc.available=1)",
                null);

        if (cursor.getCount() > 0) {

            // The first row is enough to answer, so the cursor is closed and true is returned
            // inside the loop.
            while (cursor.moveToNext()) {
                cursor.close();
                return true;
            }
        }

        cursor.close();
        return false;

    }


    /**
     * Lists bookmarked sub cases that are available or offered. The rest stay in bookmark_tab but
     * are hidden until InsertSubCases marks them available or offered again. Only name, ids and
     * image are filled; the flags keep the SubCase defaults.
     */
    public List<SubCase> GetBookMarkCases() {
        // Make sure all columns have unique names to avoid ambiguity problems.
        List<SubCase> subCases = new ArrayList<SubCase>();
        Cursor cursor;
        SubCase sub;

        cursor = database.rawQuery("SELECT subcase_name,sc.case_id,sc.subcase_id,sc.image_id"
                        + " FROM bookmark_tab b INNER JOIN subcase_tab sc "
                        + " ON b.case_id = sc.case_id AND b.subcase_id = sc.subcase_id"
                        + " WHERE (sc.available=1 OR sc.offered=1 OR sc.available=1)"
                , null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                sub = new SubCase();
                sub.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
                sub.setSubCaseId(cursor.getInt(cursor.getColumnIndex("subcase_id")));
                sub.setSubCaseName(cursor.getString(cursor.getColumnIndex("subcase_name")));
                sub.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));
                subCases.add(sub);
            }
        }

        return subCases;
    }

    /**
     * Appends an approach text for the pair. GetApproach reads only the first row, so inserting
     * twice for the same pair without ClearContent leaves the later text unread.
     */
    public void InsertApproach(int caseId, int subCaseId, String content) {

        ContentValues cv = new ContentValues();
        cv.put("case_id", caseId);
        cv.put("subcase_id", subCaseId);
        cv.put("content", content);

        database.insert("approach_tab", null, cv);
    }

    /**
     * Returns the first approach content for the pair, or null when none is stored.
     */
    public String GetApproach(int caseId, int subCaseId) {

        String content = null;
        Cursor cursor;

        cursor = database.rawQuery("SELECT content FROM approach_tab"
                + " WHERE case_id=" + caseId + " AND subcase_id=" + subCaseId,
                null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                content = cursor
                        .getString(cursor.getColumnIndex("content"));
                break;
            }
        }
        return content;
    }

    /**
     * The id column fixes the display order of examination sections, because GetExamination sorts
     * on it.
     */
    public void InsertExamination(int caseId, int subCaseId, int id,
                                  String title, String content) {
        ContentValues cv = new ContentValues();
        cv.put("case_id", caseId);
        cv.put("subcase_id", subCaseId);
        cv.put("id", id);
        cv.put("title", title);
        cv.put("content", content);

        database.insert("examination_tab", null, cv);
    }

    /**
     * Returns the sections in ascending id order, or an empty list. Case and sub case ids are
     * copied from the arguments rather than from the row, and the title column becomes the Exam
     * name.
     */
    public ArrayList<Exam> GetExamination(int caseId, int subCaseId) {

        ArrayList<Exam> exams = new ArrayList<Exam>();
        Exam exam;
        Cursor cursor;

        cursor = database
                .rawQuery(
                        "SELECT title,content,id"
                                + " FROM examination_tab WHERE case_id="
                                + caseId + " AND subcase_id=" + subCaseId
                                + " ORDER BY id ASC", null);

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                exam = new Exam();
                exam.setCaseId(caseId);
                exam.setSubcaseId(subCaseId);
                exam.setId(cursor.getInt(cursor.getColumnIndex("id")));
                exam.setName(cursor.getString(cursor.getColumnIndex("title")));
                exam.setContent(cursor.getString(cursor
                        .getColumnIndex("content")));
                exams.add(exam);
            }
        }

        return exams;
    }

    /**
     * Appends presentation text for the pair; only the first stored row is ever read back by
     * GetPresentation.
     */
    public void InsertPresentation(int caseId, int subCaseId, String content) {
        ContentValues cv = new ContentValues();
        cv.put("case_id", caseId);
        cv.put("subcase_id", subCaseId);
        cv.put("content", content);

        database.insert("presentation_tab", null, cv);
    }

    /**
     * Returns the first presentation content for the pair, or null when none exists.
     */
    public String GetPresentation(int caseId, int subCaseId) {
        String content = null;
        Cursor cursor;

        cursor = database.rawQuery("SELECT content FROM presentation_tab "
                        + "WHERE case_id=" + caseId + " AND subcase_id=" + subCaseId,
                null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                content = cursor
                        .getString(cursor.getColumnIndex("content"));
                break;
            }
        }
        return content;
    }

    /**
     * Appends flash card text; GetFlashCard returns only the first row per pair.
     */
    public void InsertFlashCard(int caseId, int subCaseId, String content) {
        ContentValues cv = new ContentValues();
        cv.put("case_id", caseId);
        cv.put("subcase_id", subCaseId);
        cv.put("content", content);

        database.insert("flashcards_tab", null, cv);
    }

    /**
     * Returns the first flash card content for the pair, or null when none is stored.
     */
    public String GetFlashCard(int caseId, int subCaseId) {
        String content = null;
        Cursor cursor;

        cursor = database.rawQuery("SELECT content FROM flashcards_tab"
                + " WHERE case_id=" + caseId + " AND subcase_id=" + subCaseId,
                null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                content = cursor
                        .getString(cursor.getColumnIndex("content"));
                break;
            }
        }
        return content;
    }

    /**
     * A question and its answer share one row with an id. GetQuestions and GetAnswers both sort by
     * that id, so the item at position i in each list comes from the same row when ids within a
     * sub case differ.
     */
    public void InsertQuestion(int caseId, int subCaseId, int id,
                               String question, String answer) {
        ContentValues cv = new ContentValues();
        cv.put("case_id", caseId);
        cv.put("subcase_id", subCaseId);
        cv.put("id", id);
        cv.put("question", question);
        cv.put("answer", answer);

        database.insert("question_tab", null, cv);
    }

    /**
     * Questions only, sorted by id; pair them with GetAnswers by list position. Returns an empty
     * list when the pair has no rows.
     */
    public ArrayList<String> GetQuestions(int caseId, int subCaseId) {
        ArrayList<String> questions = new ArrayList<String>();
        Cursor cursor;

        cursor = database
                .rawQuery(
                        "SELECT question"
                                + " FROM question_tab WHERE case_id="
                                + caseId + " AND subcase_id=" + subCaseId
                                + " ORDER BY id ASC", null);

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                questions.add(cursor.getString(cursor
                        .getColumnIndex("question")));
            }
        }
        return questions;
    }

    /**
     * Answers in the same id order as GetQuestions, so answers.get(i) belongs to questions.get(i).
     */
    public ArrayList<String> GetAnswers(int caseId, int subCaseId) {
        ArrayList<String> answers = new ArrayList<String>();
        Cursor cursor;

        cursor = database
                .rawQuery(
                        "SELECT answer"
                                + " FROM question_tab WHERE case_id="
                                + caseId + " AND subcase_id=" + subCaseId
                                + " ORDER BY id ASC", null);

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {

                answers.add(cursor.getString(cursor.getColumnIndex("answer")));
            }
        }
        return answers;
    }

    /**
     * The available int is stored as passed; GetLibImage treats 0 as unavailable and any other
     * value as available. sort_order sets the listing order.
     */
    public void InsertLibImage(int caseId, int subCaseId, int id,
                               String imageName, String path, int sortOrder, int available) {
        ContentValues cv = new ContentValues();
        cv.put("case_id", caseId);
        cv.put("subcase_id", subCaseId);
        cv.put("id", id);
        cv.put("image_name", imageName);
        cv.put("path", path);
        cv.put("sort_order", sortOrder);
        cv.put("available", available);

        database.insert("lib_images_tab", null, cv);
    }

    /**
     * audioImagePath is stored in the image_path column, and GetLibAudio maps it back to the audio
     * image path.
     */
    public void InsertLibAudio(int caseId, int subCaseId, int id,
                               String audioName, String path, String audioImagePath, int sortOrder, String description,
                               int available) {
        ContentValues cv = new ContentValues();
        cv.put("case_id", caseId);
        cv.put("subcase_id", subCaseId);
        cv.put("id", id);
        cv.put("audio_name", audioName);
        cv.put("path", path);
        cv.put("image_path",audioImagePath);
        cv.put("sort_order", sortOrder);
        cv.put("description", description);
        cv.put("available", available);

        database.insert("lib_audios_tab", null, cv);
    }

    /**
     * Returns images for the pair sorted by sort_order; rows with equal sort_order come back in an
     * unspecified order. Case and sub case ids come from the arguments.
     */
    public ArrayList<Library> GetLibImage(int caseId, int subCaseId) {

        ArrayList<Library> images = new ArrayList<Library>();
        Library image;
        Cursor cursor;

        cursor = database
                .rawQuery(
                        "SELECT id,image_name,path,available"
                                + " FROM lib_images_tab WHERE case_id="
                                + caseId + " AND subcase_id=" + subCaseId
                                + " ORDER BY sort_order", null);

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                image = new Library();
                image.setCaseId(caseId);
                image.setSubcaseId(subCaseId);
                image.setId(cursor.getInt(cursor.getColumnIndex("id")));
                image.setName(cursor.getString(cursor
                        .getColumnIndex("image_name")));
                image.setPath(cursor.getString(cursor.getColumnIndex("path")));
                if (cursor.getInt(cursor.getColumnIndex("available")) == 0) {
                    image.setAvailable(false);
                } else {
                    image.setAvailable(true);
                }
                images.add(image);
            }
        }

        return images;
    }

    /**
     * Same as GetLibImage for audio rows, also filling description and audio image path; 0 in
     * available means unavailable.
     */
    public ArrayList<Library> GetLibAudio(int caseId, int subCaseId) {

        ArrayList<Library> audios = new ArrayList<Library>();
        Library audio;
        Cursor cursor;

        cursor = database
                .rawQuery(
                        "SELECT id,audio_name,path,description,image_path,available"
                                + " FROM lib_audios_tab WHERE case_id="
                                + caseId + " AND subcase_id=" + subCaseId
                                + " ORDER BY sort_order", null);

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                audio = new Library();
                audio.setCaseId(caseId);
                audio.setSubcaseId(subCaseId);
                audio.setId(cursor.getInt(cursor.getColumnIndex("id")));
                audio.setName(cursor.getString(cursor
                        .getColumnIndex("audio_name")));
                audio.setPath(cursor.getString(cursor.getColumnIndex("path")));
                audio.setAudioImagePath(cursor.getString(cursor.getColumnIndex("image_path")));
                audio.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                if (cursor.getInt(cursor.getColumnIndex("available")) == 0) {
                    audio.setAvailable(false);
                } else {
                    audio.setAvailable(true);
                }
                audios.add(audio);
            }
        }
        return audios;
    }

    /**
     * True if any audio row exists for the pair, whatever its available flag, so it can be true
     * while GetLibAudio lists only unavailable items.
     */
    public boolean hasAudio(int caseId, int subCaseId) {

        ArrayList<Library> audios = new ArrayList<Library>();
        Cursor cursor;

        cursor = database
                .rawQuery(
                        "SELECT 1"
                                + " FROM lib_audios_tab WHERE case_id="
                                + caseId + " AND subcase_id=" + subCaseId
                        , null);

        if (cursor.getCount() > 0) {

            return true;
        }
        return false;
    }

    /**
     * One Performance per stored row, sorted by case id; after ResetPerformance this means seven
     * entries with zero scores.
     */
    public ArrayList<Performance> GetPerformances() {
        ArrayList<Performance> perfs = new ArrayList<Performance>();
        Performance perf;
        Cursor cursor;

        cursor = database.rawQuery("SELECT case_id,accuracy,duration"
                        + " FROM performance_tab ORDER BY case_id", null);

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                perf = new Performance();
                perf.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
                perf.setAccuracy(cursor.getInt(cursor.getColumnIndex("accuracy")));
                perf.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));

                perfs.add(perf);
            }
        }

        return perfs;
    }

    /**
     * Replaces the case's row by delete then insert. RemovePerformance always returns true, so the
     * insert always runs and the case ends up with exactly one row.
     */
    public void UpdatePerformance(int caseId, int accuracy, int duration) {
        if (RemovePerformance(caseId)) {
            InsertPerformance(caseId, accuracy, duration);
        }

    }

    /**
     * Deletes every row for the case and returns true whether or not any row existed.
     */
    public boolean RemovePerformance(int caseId) {
        database.delete("performance_tab", "case_id=" + caseId, null);

        return true;
    }

    public void InsertPerformance(int caseId, int accuracy, int duration) {

        ContentValues cv = new ContentValues();
        cv.put("case_id", caseId);
        cv.put("accuracy", accuracy);
        cv.put("duration", duration);

        database.insert("performance_tab", null, cv);
    }

    /**
     * Clears all scores, then inserts a zero row for case ids 1 through 7. The loop stops before
     * 8, matching the seven ids in the image name maps above.
     */
    public boolean ResetPerformance() {
        database.delete("performance_tab",  null, null);
        // insert initial values for all cases
        for(int i=1;i<8;i++){
            InsertDefaultPerformance(i);
        }
        return true;
    }

    /**
     * Adds a row with accuracy and duration both 0; duplicates are possible if the case already
     * has a row.
     */
    public void InsertDefaultPerformance(int caseId) {

        ContentValues cv = new ContentValues();
        cv.put("case_id", caseId);
        cv.put("accuracy", 0);
        cv.put("duration", 0);

        database.insert("performance_tab", null, cv);
    }

    /**
     * Accuracy from the first row for the case. A missing row also gives 0, so a missing case
     * looks the same as an unscored one.
     */
    public int GetAccuracy(int caseId) {

        Cursor cursor;
        int accuracy = 0;

        cursor = database.rawQuery(
                "SELECT accuracy FROM performance_tab WHERE case_id=" + caseId,
                null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                accuracy = cursor.getInt(cursor.getColumnIndex("accuracy"));
                break; // no need to check other rows as we found it for the
                // case
            }
        }
        return accuracy;
    }

    /**
     * Always returns an object. When no row matches, the case id is not set and the fields keep
     * Performance's defaults, so callers cannot tell a missing row from one carrying those
     * defaults.
     */
    public Performance GetPerformance(int caseId) {
        Cursor cursor;
        Performance perf = new Performance();

        cursor = database.rawQuery(
                "SELECT accuracy,duration FROM performance_tab WHERE case_id=" + caseId,
                null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                perf.setCaseId(caseId);
                perf.setAccuracy(cursor.getInt(cursor.getColumnIndex("accuracy")));
                perf.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                break; // no need to check other rows as we found it for the
                // case
            }
        }
        return perf;
    }

    /**
     * The delete keeps styles_tab to at most one row, under the fixed title "STYLE".
     */
    public void InsertStyleSheet(String content) {

        database.delete("styles_tab",null,null); // clear previous style if any.

        ContentValues cv = new ContentValues();
        cv.put("title", "STYLE");
        cv.put("content", content);

        database.insert("styles_tab", null, cv);
    }

    /**
     * Returns the stored style content, or null when none was inserted.
     */
    public String GetStyleSheet() {
        String sResult = null;
        Cursor cursor;

        cursor = database.rawQuery("SELECT content FROM styles_tab", null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                sResult = cursor.getString(cursor.getColumnIndex("content"));
                break;
            }
        }

        return sResult;
    }

    /**
     * Only updates existing rows, so a page with no adz_tab row is silently unchanged. bindString
     * rejects null, so all three strings must be non-null.
     */
    public void UpdateAD(int page, String sNavUrl, String sImageUrl, String sActionType) {
        SQLiteStatement statement = database.compileStatement("UPDATE adz_tab SET navurl=? ,imageurl=? ,action_type=? WHERE page=?");
        statement.bindString(1, sNavUrl);
        statement.bindString(2, sImageUrl);
        statement.bindString(3, sActionType);
        // The int page is bound as a double; SQLite compares numbers by value, so page 2 is bound
        // as 2.0 and still matches a stored integer 2.
        statement.bindDouble(4, page);
        statement.execute();
    }

    /**
     * Stores the raw image bytes for the page; GetImage and GetBitmap read them back.
     */
    public void UpdateADImage(int page, byte[] imageData) {
        SQLiteStatement statement = database.compileStatement("UPDATE adz_tab SET imagedata =?  WHERE page=?");
        statement.bindBlob(1, imageData);
        statement.bindDouble(2, page);
        statement.execute();

    }

    /**
     * Blanks the three text columns but keeps the row and its imagedata. Afterwards GetImageUrl
     * gives "NA" while GetNavUrl and GetActionType give "".
     */
    public void RemoveAD(int page) {
        SQLiteStatement statement = database.compileStatement("UPDATE adz_tab SET navurl=? ,imageurl=? ,action_type=? WHERE page=?");
        statement.bindString(1, "");
        statement.bindString(2, "");
        statement.bindString(3, "");
        statement.bindDouble(4, page);
        statement.execute();
    }

    /**
     * Blanks navurl and imageurl on every row; action_type and imagedata keep their values.
     */
    public void RemoveAllADz() {
        SQLiteStatement statement = database.compileStatement("UPDATE adz_tab SET navurl=? ,imageurl=? ");
        statement.bindString(1, "");
        statement.bindString(2, "");
        statement.execute();

    }

    /**
     * The loop has no break, so if a page has several rows the last one wins. Both a missing row
     * and an empty stored string give "NA".
     */
    public String GetImageUrl(int page) {
        String sResult = "NA";
        Cursor cursor;

        cursor = database.rawQuery("SELECT imageurl FROM adz_tab WHERE page=" + page, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                sResult = cursor.getString(cursor.getColumnIndex("imageurl"));
            }
        }

        if (sResult.isEmpty()) {
            return "NA";
        } else {
            return sResult;
        }
    }


    /**
     * Unlike GetImageUrl, an empty stored value is returned as "" and "NA" appears only when the
     * page has no row.
     */
    public String GetNavUrl(int page) {
        String sResult = "NA";
        Cursor cursor;

        cursor = database.rawQuery("SELECT navurl FROM adz_tab WHERE page=" + page, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                sResult = cursor.getString(cursor.getColumnIndex("navurl"));
            }
        }

        return sResult;
    }

    public String GetActionType(int page) {
        String sResult = "NA";
        Cursor cursor;
        // SQLiteOpenHelper returns the open connection when there is one and reopens it after
        // close(), so this call also works after close().
        database = dbhandler.getWritableDatabase();
        cursor = database.rawQuery("SELECT action_type FROM adz_tab WHERE page=" + page, null);

        // Same last-row rule as GetNavUrl: "NA" only when no row exists, otherwise the stored
        // text, possibly "".
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                sResult = cursor.getString(cursor.getColumnIndex("action_type"));
            }
        }

        return sResult;
    }


    /**
     * Returns the imagedata blob of the last row for the page, or null when the page has no row.
     */
    public byte[] GetImage(int page) {
        Cursor cursor;
        byte[] result = null;
        cursor = database.rawQuery("SELECT imagedata FROM adz_tab WHERE page=" + page, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                result = cursor.getBlob(cursor.getColumnIndex("imagedata"));
            }
        }

        cursor.close();
        return result;
    }


    /**
     * Decodes the stored bytes into a Bitmap. BitmapFactory returns null for bytes it cannot
     * decode, so null can mean no row or unreadable data.
     */
    public Bitmap GetBitmap(int page) {
        byte[] bitmapdata = GetImage(page);
        Bitmap bitmap = null;
        if (bitmapdata != null) {
            bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
            return bitmap;
        } else {
            return null;
        }
    }

    // in app purchase related methods
    public void UpdatePremiumItem(int caseId, int mainCase, int skill, int quickReview, int library) {
        SQLiteStatement statement = database.compileStatement("UPDATE premium_items_tab SET main_case =? ,skill =? ,quick_review =? ,library =?  WHERE case_id=?");
        statement.bindDouble(1, mainCase);
        statement.bindDouble(2, skill);
        statement.bindDouble(3, quickReview);
        statement.bindDouble(4, library);
        statement.bindDouble(5, caseId);
        statement.execute();
    }

    /**
     * main_case flag for the case, from the last matching row; 0 when the case has no row.
     */
    public int GetMainCaseStatus(int caseId) {
        int sResult = 0;
        Cursor cursor;

        cursor = database.rawQuery("SELECT main_case FROM premium_items_tab WHERE case_id=" + caseId, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                sResult = cursor.getInt(cursor.getColumnIndex("main_case"));
            }
        }

        return sResult;
    }

    /**
     * skill flag for the case, using the same last-row rule; 0 when absent.
     */
    public int GetSkillStatus(int caseId) {
        int sResult = 0;
        Cursor cursor;

        cursor = database.rawQuery("SELECT skill FROM premium_items_tab WHERE case_id=" + caseId, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                sResult = cursor.getInt(cursor.getColumnIndex("skill"));
            }
        }
        return sResult;
    }

    /**
     * library flag for the case, using the same last-row rule; 0 when absent.
     */
    public int GetLibraryStatus(int caseId) {
        int sResult = 0;
        Cursor cursor;

        cursor = database.rawQuery("SELECT library FROM premium_items_tab WHERE case_id=" + caseId, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                sResult = cursor.getInt(cursor.getColumnIndex("library"));
            }
        }
        return sResult;

    }

    /**
     * quick_review flag for the case, using the same last-row rule; 0 when absent.
     */
    public int GetReviewStatus(int caseId) {
        int sResult = 0;
        Cursor cursor;

        cursor = database.rawQuery("SELECT quick_review FROM premium_items_tab WHERE case_id=" + caseId, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                sResult = cursor.getInt(cursor.getColumnIndex("quick_review"));
            }
        }
        return sResult;
    }

    /**
     * Stores a name for a discount value; ClearContent empties iap_tab, so these rows must be
     * reinserted after it.
     */
    public void InsertIAPItem(String sName, int iDiscount) {
        ContentValues cv = new ContentValues();
        cv.put("name", sName);
        cv.put("discount", iDiscount);
        database.insert("iap_tab", null, cv);
    }

    public String GetIAPName(int iDiscount) {
        Cursor cursor;

        cursor = database.rawQuery("SELECT name FROM iap_tab WHERE discount=" + iDiscount, null);

        // The && short-circuits, so moveToNext runs only when rows exist and the first matching
        // name is returned.
        if (cursor.getCount() > 0 && cursor.moveToNext()) {
            String name = cursor.getString(cursor
                    .getColumnIndex("name"));
            cursor.close();
            return name;
        }

        cursor.close();
        // With no row for the discount the fixed name "iap_0" is returned, so callers always
        // receive a non-null name.
        return "iap_0";
    }

    /**
     * Reads hash from the last row of registration_tab; "0" when the table is empty.
     */
    public String GetHash() {
        String emailHash = "0";
        Cursor cursor;

        cursor = database.rawQuery("SELECT hash FROM registration_tab", null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                emailHash = cursor.getString(cursor.getColumnIndex("hash"));
            }
        }
        return emailHash;
    }


    /**
     * Reads email from the last row of registration_tab; "0" when the table is empty.
     */
    public String GetEmail() {
        String email = "0";
        Cursor cursor;

        cursor = database.rawQuery("SELECT email FROM registration_tab", null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                email = cursor.getString(cursor.getColumnIndex("email"));
            }
        }
        return email;
    }


    /**
     * Only rewrites an existing row whose name matches; GetPrivacyPolicy and GetTOC read the names
     * 'PRIVACYPOLICY' and 'TOC', so those are the names whose text they return. Both arguments
     * must be non-null for bindString.
     */
    public void UpdateCommonItem(String itemName, String itemContent) {
        SQLiteStatement statement = database.compileStatement("UPDATE common_tab SET content=?  WHERE name=?");
        statement.bindString(1, itemContent);
        statement.bindString(2, itemName);
        statement.execute();
    }

    /**
     * Content of the 'PRIVACYPOLICY' row, or "" when that row is missing.
     */
    public String GetPrivacyPolicy() {
        String privacyPolicy = "";
        Cursor cursor;

        cursor = database.rawQuery("SELECT content FROM common_tab WHERE name='PRIVACYPOLICY'", null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                privacyPolicy = cursor.getString(cursor.getColumnIndex("content"));
            }
        }
        return privacyPolicy;
    }

    /**
     * Content of the 'TOC' row, or "" when that row is missing.
     */
    public String GetTOC() {
        String toc = "";
        Cursor cursor;

        cursor = database.rawQuery("SELECT content FROM common_tab WHERE name='TOC'", null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                toc = cursor.getString(cursor.getColumnIndex("content"));
            }
        }
        return toc;
    }

}
