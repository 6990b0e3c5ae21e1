/*
 * Reads and writes the app's SQLite database through one writable handle that the constructor
 * opens with AppMedAppDbHandler. It covers cases, sub cases, bookmarks, per-sub-case content
 * (approach, examination, presentation, flash cards, questions and answers), library images and
 * audio, style sheets, notes and performance scores. InsertCases and InsertSubCases replace their
 * tables wholesale, while the other insert methods only append rows. Most readers paste integer
 * ids into SQL text and map each row onto Case, SubCase, Exam, Library or Performance objects.
 * Many lookups only show sub cases whose is_free, offered or promotion flag is 1, by filtering or
 * joining on subcase_tab.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvotor.rer.shortcasesinmedicine.app.objects.Case;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.Exam;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.Library;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.Performance;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.SubCase;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppUtilDAO {

	/**
	 * Kept so that close(), AddNote and GetNote can reach the helper again after the handle has
	 * been taken.
	 */
	SQLiteOpenHelper dbhandler;
	/**
	 * Shared by every method; open() sets it, and AddNote and GetNote set it again themselves.
	 */
	SQLiteDatabase database;

	/**
	 * Opens the database at once, so any method can be called straight after construction with no
	 * separate open() call.
	 */
	public AppUtilDAO(Context context) {
		dbhandler = new AppMedAppDbHandler(context);
		open();
	}

	/**
	 * After close(), calling this fetches a fresh handle from the helper; most methods use the
	 * field as it stands and need this call first.
	 */
	public void open() {
		database = dbhandler.getWritableDatabase();
	}

	public void close() {
		dbhandler.close();
	}

	/**
	 * Empties the ten content tables and leaves bookmark_tab, notes_tab and performance_tab as
	 * they are. Each DELETE runs on its own with no transaction, so an exception part way returns
	 * false with the earlier tables already empty.
	 */
	public boolean ClearContent() {
		try 
		{
			database.execSQL(" DELETE FROM case_tab");
			database.execSQL(" DELETE FROM subcase_tab");
			database.execSQL(" DELETE FROM approach_tab");
			database.execSQL(" DELETE FROM examination_tab");
			database.execSQL(" DELETE FROM presentation_tab");
			database.execSQL(" DELETE FROM flashcards_tab");
			database.execSQL(" DELETE FROM question_tab");
			database.execSQL(" DELETE FROM lib_images_tab");
			database.execSQL(" DELETE FROM lib_audios_tab");
			database.execSQL(" DELETE FROM styles_tab");
			return true;
		} catch (Exception exc) {
			return false;
		}
	}

    //region CASE TAB OPERATIONS

    public boolean InsertCases(List<Case> Cases) {

        try {

            // Clears the table before adding rows, so the list passed in becomes the whole
            // content; an exception, such as from a null list, returns false after the delete has
            // run.
            database.execSQL(" DELETE FROM case_tab");

            for (Case asCases : Cases) {
                // AddCase goes through SQLiteDatabase.insert, which reports a failed row by
                // returning -1 rather than throwing, so a row that fails to insert does not make
                // this method return false.
                AddCase(asCases.getCaseId(), asCases.getCaseName());
            }

            return true;
        } catch (Exception exc) {

            return false;
        }

    }

    /**
     * Writes only the id and the name; image_id is not set here, so GetCaseImage returns whatever
     * the schema leaves in that column.
     */
    public void AddCase(int CaseId, String CaseName) {

        ContentValues values = new ContentValues();

        values.put("case_id", CaseId);
        values.put("case_name", CaseName);

        database.insert("case_tab", null, values);
    }

    /**
     * The loop returns on its first pass, so only the first matching row is read; null when no
     * case has this id.
     */
    public String GetCaseImage(int CaseId) {

        Cursor cursor = database
                .rawQuery(" SELECT image_id FROM case_tab"
                                + " WHERE case_id="
                                + CaseId,
                        null);

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {

                String caseImage = cursor.getString(cursor.getColumnIndex("image_id"));
                cursor.close();
                return caseImage;

            }
        }

        cursor.close();
        return null;
    }

    /**
     * Same shape as GetCaseImage: returns the first matching name, or null when the id is unknown.
     */
    public String GetCaseName(int CaseId) {

        Cursor cursor = database
                .rawQuery(" SELECT case_name FROM case_tab"
                                + " WHERE case_id="
                                + CaseId,
                        null);

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {

                String caseName = cursor.getString(cursor.getColumnIndex("case_name"));
                cursor.close();
                return caseName;

            }
        }

        cursor.close();
        return null;
    }


    /**
     * Returns every case in whatever order SQLite yields, since there is no ORDER BY; an empty
     * table gives an empty list, never null.
     */
    public List<Case> GetCases() {

        List<Case> list = new ArrayList<Case>();

        Cursor cursor = database.rawQuery(" SELECT case_name,case_id FROM case_tab", null);

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {

                Case asCase = new Case();

                asCase.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
                asCase.setCaseName(cursor.getString(cursor.getColumnIndex("case_name")));

                list.add(asCase);
            }

        }

        return list;
    }

    //endregion CASE TAB OPERATIONS

    //region SUBCASE TAB OPERATIONS

	public boolean InsertSubCases(List<SubCase> SubCases) {

		try 
		{

			// Like InsertCases, the old rows go first, so the list passed in replaces the whole
			// table; any exception returns false.
			database.execSQL(" DELETE FROM subcase_tab");
			
			for (SubCase asSubCase : SubCases) {

				// Builds the image id from the two ids, for example case 3 and sub case 12 give
				// "img_3_12"; it is also written back onto the caller's object.
				asSubCase.setImageId("img_" + asSubCase.getCaseId() + "_"
									 + asSubCase.getSubCaseId());

				// only one of the flags is stored, in this order of priority
				int IsFree = 0;
				int Offered = 0;
				int Promotion = 0;

				// A sub case flagged both free and offered is stored as is_free=1 and offered=0,
				// so GetOfferedSubCase will never pick it.
				if (asSubCase.getIsFree())
					IsFree = 1;
				else if (asSubCase.getOffered())
					Offered = 1;
				else if (asSubCase.getIsPromotion())
					Promotion = 1;
	
				AddSubCase(asSubCase.getCaseId(), asSubCase.getSubCaseId(),
						   asSubCase.getImageId(), asSubCase.getSubCaseName(),
						   asSubCase.getTag(),
						   IsFree, Offered,
						   Promotion);
			}
	
			return true;
		} catch (Exception exc) {
	
			return false;
		}
	
	}

	/**
	 * The flags arrive as 0 or 1 ints because SQLite has no boolean type; the readers below treat
	 * any non-zero value as true.
	 */
	public void AddSubCase(int CaseId,
						   int SubCaseId,
						   String ImageId,

						   String SubCaseName,
						   String Tag,
						   int IsFree,
						   int Offered,
						   int Promotion) {

		ContentValues values = new ContentValues();

		values.put("case_id", CaseId);
		values.put("subcase_id", SubCaseId);
		values.put("image_id", ImageId);

		values.put("subcase_name", SubCaseName);
		values.put("tag", Tag);

		values.put("is_free", IsFree);
		values.put("offered", Offered);
		values.put("promotion", Promotion);

		database.insert("subcase_tab", null, values);
	}

	public String getSubCaseName(int CaseId, int SubCaseId) {

		// Sub case ids 0 and 99 return null without touching the database.
		if(SubCaseId==0 || SubCaseId==99)
			return null;

		// Returns the first matching name, or null when the pair is not found.
		Cursor cursor = database
				.rawQuery(" SELECT subcase_name FROM subcase_tab"
								+ " WHERE case_id=" + CaseId
								+ " AND subcase_id =" + SubCaseId,
						null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				return cursor.getString(cursor.getColumnIndex("subcase_name"));
			}

		}

		return null;

	}

	/**
	 * Maps only the first matching row; null when the pair is not found.
	 */
	public SubCase GetSubCase(int CaseId, int SubCaseId) {

		Cursor cursor = database
				.rawQuery(" SELECT subcase_name,tag,case_id,subcase_id,image_id,is_free,offered,promotion FROM subcase_tab"
								+ " WHERE case_id=" + CaseId
								+ " AND subcase_id =" + SubCaseId,
						null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				SubCase Item = new SubCase();

				Item.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				Item.setSubCaseId(cursor.getInt(cursor
						.getColumnIndex("subcase_id")));

				Item.setImageId(cursor
						.getString(cursor.getColumnIndex("image_id")));

				Item.setSubCaseName(cursor.getString(cursor
						.getColumnIndex("subcase_name")));

				Item.setTag(cursor.getString(cursor.getColumnIndex("tag")));


				// Any non-zero stored value maps to true, so the 0/1 ints from AddSubCase
				// round-trip to the original booleans.
				if (cursor.getInt(cursor.getColumnIndex("is_free")) == 0)
					Item.setIsFree(false);
				else
					Item.setIsFree(true);

				if (cursor.getInt(cursor.getColumnIndex("offered")) == 0)
					Item.setOffered(false);
				else
					Item.setOffered(true);
				
				if (cursor.getInt(cursor.getColumnIndex("promotion")) == 0)
					Item.setIsPromotion(false);
				else
					Item.setIsPromotion(true);
				

				cursor.close();
				return Item;

			}

		}

		cursor.close();
		return null;
	}

	/**
	 * Returns every sub case of the case whatever its flags; an unknown case id gives an empty
	 * list.
	 */
	public List<SubCase> GetSubCases(int CaseId) {

		List<SubCase> list = new ArrayList<SubCase>();

		Cursor cursor = database
				.rawQuery(" SELECT subcase_name,tag,case_id,subcase_id,image_id,is_free,offered,promotion FROM subcase_tab"
								+ " WHERE case_id=" + CaseId,
						null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				SubCase Item = new SubCase();

				Item.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				Item.setSubCaseId(cursor.getInt(cursor
						.getColumnIndex("subcase_id")));

				Item.setImageId(cursor
						.getString(cursor.getColumnIndex("image_id")));				

				Item.setSubCaseName(cursor.getString(cursor
						.getColumnIndex("subcase_name")));
				
				Item.setTag(cursor.getString(cursor.getColumnIndex("tag")));


				if (cursor.getInt(cursor.getColumnIndex("is_free")) == 0)
					Item.setIsFree(false);
				else
					Item.setIsFree(true);

				if (cursor.getInt(cursor.getColumnIndex("offered")) == 0)
					Item.setOffered(false);
				else
					Item.setOffered(true);	
				
				if (cursor.getInt(cursor.getColumnIndex("promotion")) == 0)
					Item.setIsPromotion(false);
				else
					Item.setIsPromotion(true);				
				

				list.add(Item);
			}

		}

		cursor.close();
		return list;
	}

	/**
	 * An empty SearchValue adds no filter and gives the same rows as GetSubCases(CaseId); a null
	 * one throws on length().
	 */
	public List<SubCase> GetSubCases(int CaseId, final String SearchValue) {

		String SearchWhereClause = "";
		String ModifiedSearch = SearchValue;
		
		if (SearchValue.length() > 0) {

			if (SearchValue.contains("'"))// FOR SQL TO ESCAPE SINGLE QUOTE
				ModifiedSearch = ModifiedSearch.replaceAll("'", "''");

			// A quote is doubled before it goes into the literal, so "it's" becomes LIKE
			// '%it''s%'; % and _ typed by the user keep their LIKE wildcard meaning.
			SearchWhereClause = " AND subcase_name like '%" + ModifiedSearch + "%' ";
		}

		List<SubCase> list = new ArrayList<SubCase>();

		Cursor cursor = database
				.rawQuery(" SELECT subcase_name,tag,case_id,subcase_id,image_id,is_free,offered,promotion FROM subcase_tab"
						 + " WHERE case_id=" + CaseId + SearchWhereClause,
						 null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				SubCase Item = new SubCase();

				Item.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				Item.setSubCaseId(cursor.getInt(cursor.getColumnIndex("subcase_id")));				
				Item.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));				
				Item.setSubCaseName(cursor.getString(cursor.getColumnIndex("subcase_name")));				
				Item.setTag(cursor.getString(cursor.getColumnIndex("tag")));
								
				if (cursor.getInt(cursor.getColumnIndex("is_free")) == 0)
					Item.setIsFree(false);
				else
					Item.setIsFree(true);

				if (cursor.getInt(cursor.getColumnIndex("offered")) == 0)
					Item.setOffered(false);
				else
					Item.setOffered(true);	
				
				if (cursor.getInt(cursor.getColumnIndex("promotion")) == 0)
					Item.setIsPromotion(false);
				else
					Item.setIsPromotion(true);				
				

				list.add(Item);
			}

		}

		cursor.close();
		return list;

	}
	
	/**
	 * Searches sub case names across all cases, or returns all sub cases when SearchValue is
	 * empty. Rows are sorted only by case_id, so the order inside one case is whatever SQLite
	 * yields.
	 */
	public List<SubCase> GetAllSubCases(final String SearchValue) {

		String SearchWhereClause = "";
		String ModifiedSearch = SearchValue;
		
		if (SearchValue.length() > 0) {

			if (SearchValue.contains("'"))// FOR SQL TO ESCAPE SINGLE QUOTE
				ModifiedSearch = ModifiedSearch.replaceAll("'", "''");

			// WHERE rather than AND, because this query has no other condition for the search to
			// extend.
			SearchWhereClause = " WHERE subcase_name like '%" + ModifiedSearch + "%' ";

		}
		
		String query = " SELECT subcase_name,tag,case_id,subcase_id,image_id,is_free,offered,promotion FROM subcase_tab"
					 + SearchWhereClause
					 + " ORDER BY case_id ASC,case_id ASC";
		
		List<SubCase> list = new ArrayList<SubCase>();

		Cursor cursor = database.rawQuery(query,null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				SubCase Item = new SubCase();

				Item.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				Item.setSubCaseId(cursor.getInt(cursor.getColumnIndex("subcase_id")));				
				Item.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));				
				Item.setSubCaseName(cursor.getString(cursor.getColumnIndex("subcase_name")));				
				Item.setTag(cursor.getString(cursor.getColumnIndex("tag")));
								
				if (cursor.getInt(cursor.getColumnIndex("is_free")) == 0)
					Item.setIsFree(false);
				else
					Item.setIsFree(true);

				if (cursor.getInt(cursor.getColumnIndex("offered")) == 0)
					Item.setOffered(false);
				else
					Item.setOffered(true);	
				
				if (cursor.getInt(cursor.getColumnIndex("promotion")) == 0)
					Item.setIsPromotion(false);
				else
					Item.setIsPromotion(true);				
				

				list.add(Item);
			}

		}

		return list;

	}	
	
	/**
	 * Returns only sub cases with at least one of the three flags set; since InsertSubCases stores
	 * at most one flag per row, each returned row has exactly one.
	 */
	public List<SubCase> GetAvailableSubCases(int CaseId) {

		List<SubCase> list = new ArrayList<SubCase>();

		Cursor cursor = database
				.rawQuery(" SELECT subcase_name,tag,case_id,subcase_id,image_id,is_free,offered,promotion FROM subcase_tab"
								+ " WHERE case_id=" + CaseId
								+ "  AND (is_free=1 OR offered=1 OR promotion=1)",null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				SubCase Item = new SubCase();

				Item.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				Item.setSubCaseId(cursor.getInt(cursor
						.getColumnIndex("subcase_id")));

				Item.setImageId(cursor
						.getString(cursor.getColumnIndex("image_id")));				

				Item.setSubCaseName(cursor.getString(cursor
						.getColumnIndex("subcase_name")));
				
				Item.setTag(cursor.getString(cursor.getColumnIndex("tag")));

				if (cursor.getInt(cursor.getColumnIndex("is_free")) == 0)
					Item.setIsFree(false);
				else
					Item.setIsFree(true);

				if (cursor.getInt(cursor.getColumnIndex("offered")) == 0)
					Item.setOffered(false);
				else
					Item.setOffered(true);			
				
				if (cursor.getInt(cursor.getColumnIndex("promotion")) == 0)
					Item.setIsPromotion(false);
				else
					Item.setIsPromotion(true);
				

				list.add(Item);
			}

		}

		return list;
	}

    //endregion SUBCASE TAB OPERATIONS

    //region BOOKMARK TAB OPERATIONS

	public void AddBookmark(int CaseId, int SubCaseId) {

		// Nothing here checks for an existing bookmark; RemoveBookmark deletes every matching row,
		// and IsBookMarked only tests for at least one.
		ContentValues values = new ContentValues();

		values.put("case_id", CaseId);
		values.put("subcase_id", SubCaseId);

		database.insert("bookmark_tab", null, values);

	}

	public void RemoveBookmark(int CaseId, int SubCaseId) {

		database.delete("bookmark_tab", "case_id=" + CaseId
				+ " AND subcase_id=" + SubCaseId, null);

	}

	/**
	 * True when any bookmark row exists for the pair, whatever the sub case's flags, unlike
	 * isBookmarkedCases.
	 */
	public boolean IsBookMarked(int CaseId, int SubCaseId) {

		Cursor pQuery = database.rawQuery("SELECT 1 FROM bookmark_tab"
				+ " WHERE case_id=" + CaseId
				+ " AND subcase_id=" + SubCaseId, null);

		boolean bResult = pQuery.getCount() > 0;
		pQuery.close();
		return bResult;

	}

	/**
	 * True only when at least one bookmark points to a sub case that exists in subcase_tab with a
	 * flag set; bookmarks of other sub cases do not count.
	 */
	public boolean isBookmarkedCases() {
		
		boolean bResult = false;
				
		Cursor pQuery = database.rawQuery("SELECT b.case_id,b.subcase_id FROM bookmark_tab b,"
				+ "subcase_tab sc"
				+ " WHERE  b.case_id=sc.case_id AND b.subcase_id=sc.subcase_id AND (sc.is_free=1 OR sc.offered=1 OR sc.promotion=1)",null);
		
		if (pQuery.getCount() > 0) {
						
			// On a non-empty cursor the first moveToNext always succeeds, so the result amounts to
			// count > 0.
			if (pQuery.moveToNext()) {
			
				bResult = true;
			}			
		}		

		pQuery.close();
		return bResult;
	}
	
	public List<SubCase> GetBookMarkCases() {
		
		List<SubCase> list = new ArrayList<SubCase>();				
		
		// The inner join drops bookmarks that have no matching sub case row, as well as those
		// whose sub case has no flag set.
		Cursor cursor = database.rawQuery("SELECT subcase_name,sc.case_id,sc.subcase_id,sc.image_id,sc.tag,sc.is_free,sc.offered,sc.promotion FROM "
				+ "bookmark_tab b INNER JOIN "
				+ "subcase_tab sc "
				+ " ON b.case_id = sc.case_id AND b.subcase_id = sc.subcase_id WHERE (sc.is_free=1 OR sc.offered=1 OR sc.promotion=1)",null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				SubCase Item = new SubCase();

				Item.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				Item.setSubCaseId(cursor.getInt(cursor
						.getColumnIndex("subcase_id")));
	
				Item.setImageId(cursor
						.getString(cursor.getColumnIndex("image_id")));				

				Item.setSubCaseName(cursor.getString(cursor
						.getColumnIndex("subcase_name")));
				
				Item.setTag(cursor.getString(cursor.getColumnIndex("tag")));

				if (cursor.getInt(cursor.getColumnIndex("is_free")) == 0)
					Item.setIsFree(false);
				else
					Item.setIsFree(true);

				if (cursor.getInt(cursor.getColumnIndex("offered")) == 0)
					Item.setOffered(false);
				else
					Item.setOffered(true);	
				
				if (cursor.getInt(cursor.getColumnIndex("promotion")) == 0)
					Item.setIsPromotion(false);
				else
					Item.setIsPromotion(true);
				

				list.add(Item);
			}

		}

		return list;
	}

    //endregion BOOKMARK TAB OPERATIONS

    //region APPROACH TAB OPERATIONS

	public void InsertApproach(int CaseId, int SubCaseId, String Content) {

		// Appends a row without removing earlier ones for the same pair; GetApproach reads back
		// only the first match.
		ContentValues values = new ContentValues();

		values.put("case_id", CaseId);
		values.put("subcase_id", SubCaseId);
		values.put("content", Content);

		database.insert("approach_tab", null, values);
	}

	public String GetApproach(int CaseId, int SubCaseId) {

		// Returns the first matching content, or null when the pair has none.
		Cursor cursor = database
				.rawQuery(" SELECT content FROM approach_tab"
								+ " WHERE case_id=" + CaseId + " AND subcase_id="
								+ SubCaseId,
						null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				return cursor.getString(cursor.getColumnIndex("content"));

			}
		}

		return null;
	}

    //endregion APPROACH TAB OPERATIONS

    //region EXAMINATION TAB OPERATIONS

	public void InsertExamination(int CaseId, int SubCaseId, int Id,
			String Title, String Content) {

		ContentValues values = new ContentValues();

		values.put("case_id", CaseId);
		values.put("subcase_id", SubCaseId);
		values.put("id", Id);
		values.put("title", Title);
		values.put("content", Content);

		database.insert("examination_tab", null, values);
	}

	/**
	 * Case and sub case ids on each Exam come from the arguments, not from the row; items are
	 * sorted by id, and an empty list means nothing is stored.
	 */
	public ArrayList<Exam> GetExamination(int CaseId, int SubCaseId) {

		ArrayList<Exam> Items = new ArrayList<Exam>();

		Cursor cursor = database
				.rawQuery(" SELECT title,content,id FROM examination_tab"
								+ " WHERE case_id=" + CaseId
								+ " AND subcase_id=" + SubCaseId
								+ " ORDER BY id ASC",
						null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				Exam Item = new Exam();

				Item.setCaseId(CaseId);
				Item.setSubcaseId(SubCaseId);
				Item.setId(cursor.getInt(cursor.getColumnIndex("id")));
				Item.setName(cursor.getString(cursor.getColumnIndex("title")));
				Item.setContent(cursor.getString(cursor
						.getColumnIndex("content")));

				Items.add(Item);
			}
		}

		return Items;
	}

    //endregion EXAMINATION TAB OPERATIONS

    //region PRESENTATION TAB OPERATIONS

	public void InsertPresentation(int CaseId, int SubCaseId, String Content) {

		// Appends like InsertApproach; GetPresentation returns only the first match for the pair.
		ContentValues values = new ContentValues();

		values.put("case_id", CaseId);
		values.put("subcase_id", SubCaseId);
		values.put("content", Content);

		database.insert("presentation_tab", null, values);
	}

	public String GetPresentation(int CaseId, int SubCaseId) {

		// Null when the pair has no presentation row.
		Cursor cursor = database.rawQuery(" SELECT content FROM presentation_tab"
				+ " WHERE case_id="
				+ CaseId + " AND subcase_id=" + SubCaseId, null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				return cursor.getString(cursor.getColumnIndex("content"));

			}
		}

		return null;
	}

    //endregion PRESENTATION TAB OPERATIONS

    //region FLASHCARD TAB OPERATIONS

	public void InsertFlashCard(int CaseId, int SubCaseId, String Content) {

		// Appends like InsertApproach; GetFlashCard returns only the first match for the pair.
		ContentValues values = new ContentValues();

		values.put("case_id", CaseId);
		values.put("subcase_id", SubCaseId);
		values.put("content", Content);

		database.insert("flashcards_tab", null, values);
	}

	public String GetFlashCard(int CaseId, int SubCaseId) {

		// Null when the pair has no flash card row.
		Cursor cursor = database.rawQuery(" SELECT content FROM flashcards_tab"
				+ " WHERE case_id=" + CaseId
				+ " AND subcase_id=" + SubCaseId, null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				return cursor.getString(cursor.getColumnIndex("content"));

			}
		}

		return null;
	}

    //endregion FLASHCARD TAB OPERATIONS

    //region QUESTION TAB OPERATIONS

	public void InsertQuestion(int CaseId, int SubCaseId, int Id,

			String Question, String Answer) {

		// One row holds both the question and its answer, so the two lists read later stay paired
		// through the shared id.
		ContentValues values = new ContentValues();

		values.put("case_id", CaseId);
		values.put("subcase_id", SubCaseId);
		values.put("id", Id);
		values.put("question", Question);
		values.put("answer", Answer);

		database.insert("question_tab", null, values);
	}

	public ArrayList<String> GetQuestions(int CaseId, int SubCaseId) {

		ArrayList<String> list = new ArrayList<String>();

		// Sorted by id with the same filter as GetAnswers(CaseId, SubCaseId), so the question at
		// position 2 here belongs with the answer at position 2 there.
		Cursor cursor = database.rawQuery(" SELECT question FROM question_tab"
				+ " WHERE case_id=" + CaseId
				+ " AND subcase_id=" + SubCaseId + " ORDER BY id ASC", null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				list.add(cursor.getString(cursor.getColumnIndex("question")));

			}
		}

		return list;

	}

	/**
	 * Searches question text, but only in sub cases with a flag set; an empty SearchValue returns
	 * all such questions, sorted by case and then sub case.
	 */
	public ArrayList<String> GetQuestions(final String SearchValue) {

		String SearchWhereClause = "";
		String ModifiedSearch = SearchValue;
		
		if (SearchValue.length() > 0) {

			if (SearchValue.contains("'"))// FOR SQL TO ESCAPE SINGLE QUOTE
				ModifiedSearch = ModifiedSearch.replaceAll("'", "''");

			SearchWhereClause = " AND q.question like '%" + ModifiedSearch + "%' ";

		}

		String query = " SELECT question FROM question_tab q," 
						+ "subcase_tab sc"
						+ " WHERE  q.case_id=sc.case_id AND q.subcase_id=sc.subcase_id AND (sc.is_free=1 OR sc.offered=1 OR sc.promotion=1) "
						+ SearchWhereClause						
						+ " ORDER BY q.case_id ASC,q.subcase_id ASC";		

		ArrayList<String> list = new ArrayList<String>();		
		
		Cursor cursor = database.rawQuery(query,null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				list.add(cursor.getString(cursor.getColumnIndex("question")));

			}
		}

		return list;

	}	
	
	public ArrayList<String> GetAnswers(int CaseId, int SubCaseId) {

		ArrayList<String> list = new ArrayList<String>();

		Cursor cursor = database.rawQuery(" SELECT answer FROM question_tab"
				+ " WHERE case_id=" + CaseId
				+ " AND subcase_id=" + SubCaseId + " ORDER BY id ASC", null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				list.add(cursor.getString(cursor.getColumnIndex("answer")));

			}
		}

		return list;

	}
	
	public ArrayList<String> GetAnswers(final String SearchValue) {

		String SearchWhereClause = "";
		String ModifiedSearch = SearchValue;
		
		if (SearchValue.length() > 0) {

			if (SearchValue.contains("'"))// FOR SQL TO ESCAPE SINGLE QUOTE
				ModifiedSearch = ModifiedSearch.replaceAll("'", "''");

			// Filters on the question text, not the answer, and uses the same join, flag filter
			// and ORDER BY as GetQuestions(SearchValue), so a search lists the answers to the
			// questions that search found.
			SearchWhereClause = " AND q.question like '%" + ModifiedSearch + "%' ";

		}

		String query = " SELECT answer FROM question_tab q," 
						+ "subcase_tab sc"
						+ " WHERE  q.case_id=sc.case_id AND q.subcase_id=sc.subcase_id AND (sc.is_free=1 OR sc.offered=1 OR sc.promotion=1) "
						+ SearchWhereClause						
						+ " ORDER BY q.case_id ASC,q.subcase_id ASC";		

		ArrayList<String> list = new ArrayList<String>();		
		
		Cursor cursor = database.rawQuery(query,null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				list.add(cursor.getString(cursor.getColumnIndex("answer")));

			}
		}

		return list;

	}	
	
	// endregion

    //region LIB_IMAGES TAB OPERATIONS

	public void InsertLibImage(int CaseId, int SubCaseId, int Id,
							   String ImageName,String Path,int SortOrder) {

		// Appends one image row; sort_order, not id, sets the order in which GetLibImage returns
		// the images of a sub case.
		ContentValues values = new ContentValues();

		values.put("case_id", CaseId);
		values.put("subcase_id", SubCaseId);
		values.put("id", Id);
		values.put("image_name", ImageName);
		values.put("path",Path);
        values.put("sort_order",SortOrder);


		database.insert("lib_images_tab", null, values);
	}

	public void InsertLibAudio(int CaseId, int SubCaseId, int Id,
			String AudioName,String Path,String AudioImagePath,int SortOrder, String Description) {

		// Like InsertLibImage, plus an image path and a description for each audio item.
		ContentValues values = new ContentValues();

		values.put("case_id", CaseId);
		values.put("subcase_id", SubCaseId);
		values.put("id", Id);

		values.put("audio_name", AudioName);
		values.put("path",Path);
		values.put("image_path",AudioImagePath);
        values.put("sort_order",SortOrder);
		values.put("description",Description);

		database.insert("lib_audios_tab", null, values);
	}

	public ArrayList<Library> GetLibImage(int CaseId, int SubCaseId) {

		ArrayList<Library> list = new ArrayList<Library>();

		// Joins on subcase_tab, so a sub case with no flag set yields an empty list even when
		// images are stored for it; rows come sorted by sort_order.
		Cursor cursor = database.rawQuery(" SELECT i.id,i.image_name,i.path FROM lib_images_tab i,"
				+ "subcase_tab sc"
				+ " WHERE i.case_id=sc.case_id AND i.subcase_id=sc.subcase_id AND (sc.is_free=1 OR sc.offered=1 OR sc.promotion=1) AND"
				+ " i.case_id=" + CaseId
				+ " AND i.subcase_id=" + SubCaseId
				+ " ORDER BY i.sort_order",null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				Library Item = new Library();

				Item.setCaseId(CaseId);
				Item.setSubcaseId(SubCaseId);				
				Item.setId(cursor.getInt(cursor.getColumnIndex("id")));
				Item.setName(cursor.getString(cursor.getColumnIndex("image_name")));
				Item.setPath(cursor.getString(cursor.getColumnIndex("path")));

				list.add(Item);
			}
		}

		return list;
	}
	
	public ArrayList<Library> GetLibImage(final String SearchValue) {

		String SearchWhereClause = "";
		String ModifiedSearch = SearchValue;
		
		if (SearchValue.length() > 0) {

			if (SearchValue.contains("'"))// FOR SQL TO ESCAPE SINGLE QUOTE
				ModifiedSearch = ModifiedSearch.replaceAll("'", "''");

			SearchWhereClause = " AND image_name like '%" + ModifiedSearch + "%' ";

		}

		// Matches on image name inside available sub cases only; an empty SearchValue lists every
		// available image, sorted by case and then sub case.
		String query = " SELECT i.case_id,i.subcase_id,i.id,image_name,path FROM lib_images_tab i,"
					   + "subcase_tab sc"
					   + " WHERE i.case_id=sc.case_id AND i.subcase_id=sc.subcase_id AND (sc.is_free=1 OR sc.offered=1 OR sc.promotion=1) "
					   + SearchWhereClause
					   + " ORDER BY i.case_id ASC,i.subcase_id ASC";		

		ArrayList<Library> list = new ArrayList<Library>();		
		
		Cursor cursor = database.rawQuery(query,null);
		

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				Library Item = new Library();

				Item.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				Item.setSubcaseId(cursor.getInt(cursor.getColumnIndex("subcase_id")));				
				Item.setId(cursor.getInt(cursor.getColumnIndex("id")));
				Item.setName(cursor.getString(cursor.getColumnIndex("image_name")));
				Item.setPath(cursor.getString(cursor.getColumnIndex("path")));

				list.add(Item);
			}
		}

		return list;
	}	

	public ArrayList<Library> GetLibAudio(int CaseId, int SubCaseId) {

		ArrayList<Library> list = new ArrayList<Library>();

		// Unlike GetLibImage, there is no join on subcase_tab, so the audio is returned whatever
		// the sub case's flags.
		Cursor cursor = database.rawQuery(" SELECT id,audio_name,path,description,image_path FROM lib_audios_tab"
				+ " WHERE case_id=" + CaseId
				+ " AND subcase_id=" + SubCaseId
				+ " ORDER BY sort_order",null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				Library Item = new Library();

				Item.setCaseId(CaseId);
				Item.setSubcaseId(SubCaseId);				
				Item.setId(cursor.getInt(cursor.getColumnIndex("id")));
				Item.setName(cursor.getString(cursor.getColumnIndex("audio_name")));
				Item.setPath(cursor.getString(cursor.getColumnIndex("path")));
				Item.setAudioImagePath(cursor.getString(cursor.getColumnIndex("image_path")));
				Item.setDescription(cursor.getString(cursor.getColumnIndex("description")));

				list.add(Item);
			}
		}

		return list;
	}
	
	public ArrayList<Library> GetLibAudio(final String SearchValue) {

		String SearchWhereClause = "";
		String ModifiedSearch = SearchValue;
		
		if (SearchValue.length() > 0) {

			if (SearchValue.contains("'"))// FOR SQL TO ESCAPE SINGLE QUOTE
				ModifiedSearch = ModifiedSearch.replaceAll("'", "''");

			SearchWhereClause = " AND audio_name like '%" + ModifiedSearch + "%' ";

		}

		// Same join and sort as the image search, but it matches on audio_name and also fills the
		// image path and the description.
		String query = " SELECT a.case_id,a.subcase_id,a.id,audio_name,path,description,image_path FROM lib_audios_tab a,"
					   + "subcase_tab sc"
					   + " WHERE a.case_id=sc.case_id AND a.subcase_id=sc.subcase_id AND (sc.is_free=1 OR sc.offered=1 OR sc.promotion=1) "
					   + SearchWhereClause
					   + " ORDER BY a.case_id ASC,a.subcase_id ASC";	
		
		ArrayList<Library> list = new ArrayList<Library>();		
		
		Cursor cursor = database.rawQuery(query,null);
		

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				Library Item = new Library();

				Item.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				Item.setSubcaseId(cursor.getInt(cursor.getColumnIndex("subcase_id")));				
				Item.setId(cursor.getInt(cursor.getColumnIndex("id")));
				Item.setName(cursor.getString(cursor.getColumnIndex("audio_name")));
				Item.setPath(cursor.getString(cursor.getColumnIndex("path")));
				Item.setAudioImagePath(cursor.getString(cursor.getColumnIndex("image_path")));
				Item.setDescription(cursor.getString(cursor.getColumnIndex("description")));

				list.add(Item);
			}
		}

		return list;
	}

	public boolean hasAudio(int CaseId, int SubCaseId) {

		ArrayList<Library> list = new ArrayList<Library>();

		// True when any audio row exists for the pair; like GetLibAudio(CaseId, SubCaseId) it
		// ignores the sub case's flags.
		Cursor cursor = database.rawQuery(" SELECT 1 FROM lib_audios_tab"
				+ " WHERE case_id=" + CaseId
				+ " AND subcase_id=" + SubCaseId,null);

		boolean bResult = cursor.getCount() > 0;
		cursor.close();
		return bResult;
	}
	
    //endregion LIB_IMAGES TAB OPERATIONS

    //region STYLE TAB OPERATIONS

	public void InsertStyleSheet(String Title, String Content) {

		// Appends a row; GetStyleSheet returns only the first row for a title.
		ContentValues values = new ContentValues();

		values.put("title", Title);
		values.put("content", Content);

		database.insert("styles_tab", null, values);
	}

	public String GetStyleSheet(String Title) {

		// The title is bound as a parameter, so quotes in it need no escaping; null when the title
		// is not found.
		Cursor cursor = database.rawQuery(" SELECT content FROM styles_tab"
				+ " WHERE title=?", new String[] { Title });

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				return cursor.getString(cursor.getColumnIndex("content"));

			}
		}

		return null;
	}
	
    //endregion STYLE TAB OPERATIONS

    //region NOTES TAB OPERATIONS

	public void AddNote(int CaseId, int SubCaseId, String Note) {

		String deleteQuery = "";

		// Fetches the handle afresh, so a note can be saved after close(), and the shared field
		// then holds the reopened database for later calls.
		database = dbhandler.getWritableDatabase();

		database.beginTransaction();// BEGIN TRANSACTION

		// The delete and the insert commit together: if an exception comes between them,
		// endTransaction runs without setTransactionSuccessful and the delete is rolled back, so
		// the old note remains.
		try {

			deleteQuery = " DELETE FROM notes_tab"
			+ " WHERE case_id="
			+ CaseId+ " AND subcase_id="+ SubCaseId;

			// Removing the old rows first keeps at most one note per case and sub case pair, as
			// long as every note goes through this method.
			database.execSQL(deleteQuery);

			ContentValues values = new ContentValues();

			values.put("case_id", CaseId);
			values.put("subcase_id", SubCaseId);
			values.put("note", Note);

			database.insert("notes_tab", null, values);

			database.setTransactionSuccessful();

		} finally {
			database.endTransaction();// END TRANSACTION
		}

	}

	public String GetNote(int CaseId, int SubCaseId) {

		// Returns "" rather than null when there is no note; with several rows, the loop keeps the
		// last one read.
		String sResult = "";

		database = dbhandler.getWritableDatabase();

		Cursor pQuery = database.rawQuery(" SELECT note FROM notes_tab WHERE case_id="
		+ CaseId + " AND subcase_id=" + SubCaseId, null);

		if (pQuery.getCount() > 0) {

			while (pQuery.moveToNext())

				sResult = pQuery.getString(pQuery.getColumnIndex("note"));
		}

		pQuery.close();
		return sResult;

	}
	
    //endregion NOTES TAB OPERATIONS
	
	//region PERFORMANCE OPERATIONS
	
	public ArrayList<Performance> GetPerformances()
	{

		ArrayList<Performance> list = new ArrayList<Performance>();

		// One entry per stored row, sorted by case_id; an empty table gives an empty list.
		Cursor cursor = database.rawQuery(" SELECT case_id,accuracy,duration FROM performance_tab"
				+ " ORDER BY case_id",
				null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext())
			{
				Performance Item = new Performance();

				Item.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				Item.setAccuracy(cursor.getInt(cursor.getColumnIndex("accuracy")));
				Item.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
				list.add(Item);
			}
		}

		return list;
	}
	
	public void UpdatePerformance(int CaseId,int Accuracy,int Duration)
	{		
		// RemovePerformance always returns true, so every call replaces the row:
		// UpdatePerformance(3, 80, 120) deletes the rows for case 3 and inserts accuracy 80 and
		// duration 120. There is no transaction around the two steps.
		if(RemovePerformance(CaseId))
			InsertPerformance(CaseId, Accuracy, Duration);
	}

	public boolean RemovePerformance(int CaseId) {

		// Deletes every row for the case, not just one.
		database.delete("performance_tab", "case_id="+ CaseId , null);
		return true;
	}
	
	public void InsertPerformance(int CaseId, int Accuracy, int Duration) {

		ContentValues values = new ContentValues();

		values.put("case_id", CaseId);
		values.put("accuracy", Accuracy);
		values.put("duration", Duration);

		database.insert("performance_tab", null, values);
	}
	
	public boolean ResetPerformance() {

		// Clears all scores, then the loop adds a zero row for each case id from 1 to 7 inclusive,
		// seven rows in all.
		database.delete("performance_tab", null , null);
		
			for(int iIndex=1;iIndex<8;iIndex++)
			{
				InsertDefaultPerformance(iIndex);
			}
					
		return true;
	}

	/**
	 * Stores accuracy 0 and duration 0, the values ResetPerformance uses.
	 */
	public void InsertDefaultPerformance(int CaseId) {

		ContentValues values = new ContentValues();

		values.put("case_id", CaseId);
		values.put("accuracy", 0);
		values.put("duration", 0);

		database.insert("performance_tab", null, values);
	}

	public int GetAccuracy(int CaseId) {

		// Returns 0 when the case has no row, the same value a reset row holds, so a caller cannot
		// tell the two apart.
		Cursor cursor = database.rawQuery(" SELECT accuracy FROM performance_tab"
				+ " WHERE case_id="
				+ CaseId, null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				return cursor.getInt(cursor.getColumnIndex("accuracy"));

			}
		}

		return 0;
	}
	
	public Performance GetPerformance(int CaseId) {

		// Never returns null: when no row matches, the caller gets a Performance as its
		// constructor built it, with the case id left unset.
		Performance Item = new Performance();
		
		Cursor cursor = database.rawQuery(" SELECT accuracy,duration FROM performance_tab"
				+ " WHERE case_id="
				+ CaseId, null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				Item.setCaseId(CaseId);
				Item.setAccuracy(cursor.getInt(cursor.getColumnIndex("accuracy")));
				Item.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));

				return Item;
			}
		}

		return Item;
	}
		
	//endregion PERFORMANCE OPERATIONS

    // returns a randomly chosen offered sub case, or null if there is none
    public SubCase GetOfferedSubCase() {

        // Only rows stored with offered=1 qualify, which after InsertSubCases excludes any sub
        // case that is also free.
        Cursor cursor = database
                .rawQuery(" SELECT subcase_name,tag,case_id,subcase_id,image_id,is_free,offered,promotion FROM subcase_tab"
                                + " WHERE offered=1 ",
                        null);

        int Count=cursor.getCount();

        if (Count <= 0) {
            cursor.close();
            return null;
        }

        Random rand = new Random();
        // Picks a position uniformly from 0 to Count-1 and walks the cursor to it: with 5 offered
        // rows, an Index of 2 returns the third row.
        int Index=rand.nextInt(Count);

        int Counter=0;

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {

                if(Counter==Index)
                {
                    SubCase Item = new SubCase();

                    Item.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
                    Item.setSubCaseId(cursor.getInt(cursor.getColumnIndex("subcase_id")));

                    Item.setImageId(cursor
                            .getString(cursor.getColumnIndex("image_id")));

                    Item.setSubCaseName(cursor.getString(cursor
                            .getColumnIndex("subcase_name")));

                    Item.setTag(cursor.getString(cursor.getColumnIndex("tag")));


                    if (cursor.getInt(cursor.getColumnIndex("is_free")) == 0)
                        Item.setIsFree(false);
                    else
                        Item.setIsFree(true);

                    if (cursor.getInt(cursor.getColumnIndex("offered")) == 0)
                        Item.setOffered(false);
                    else
                        Item.setOffered(true);

                    if (cursor.getInt(cursor.getColumnIndex("promotion")) == 0)
                        Item.setIsPromotion(false);
                    else
                        Item.setIsPromotion(true);

                    cursor.close();
                    return Item;
                }

                Counter++;
            }
        }
        cursor.close();
        return null;
    }

    /**
     * Maps case ids 2 to 7 to fixed resource names; 1 and any other id, including 0 and negative
     * ones, fall to "round_cardiovascular".
     */
    public String getCaseImageRounded(int nCaseId)
    {
        String sImage = null;

        switch(nCaseId)
        {
            case 2:
                sImage = "round_respiratory";
                break;
            case 3:
                sImage = "round_abdomen";
                break;
            case 4:
                sImage = "round_cranial_nerves";
                break;
            case 5:
                sImage = "round_upper_limb";
                break;
            case 6:
                sImage = "round_lower_limb";
                break;
            case 7:
                sImage = "round_fundoscopy";
                break;
            case 1: //CARDIOVASCULAR
            default: //CARDIOVASCULAR
                sImage = "round_cardiovascular";
                break;
        }

        return sImage;
    }
    /**
     * Case ids 1 to 7 give "img_0_" followed by the id, in the same img_case_subcase shape that
     * InsertSubCases builds, with 0 in the case position; any other id gives "img_0_0".
     */
    public String getCaseLargeImageRounded(int nCaseId)
    {
        String sImage = null;

        switch(nCaseId)
        {
            case 1:
                sImage = "img_0_1";
                break;
            case 2:
                sImage = "img_0_2";
                break;
            case 3:
                sImage = "img_0_3";
                break;
            case 4:
                sImage = "img_0_4";
                break;
            case 5:
                sImage = "img_0_5";
                break;
            case 6:
                sImage = "img_0_6";
                break;
            case 7:
                sImage = "img_0_7";
                break;
            default:
                sImage = "img_0_0";
                break;
        }

        return sImage;
    }

    /**
     * Case ids 1 to 7 give "img_" followed by the id, for example 4 gives "img_4"; any other id
     * gives "img_0".
     */
    public String getCaseSmallImageRounded(int nCaseId)
    {
        String sImage = null;

        switch(nCaseId)
        {
            case 1:
                sImage = "img_1";
                break;
            case 2:
                sImage = "img_2";
                break;
            case 3:
                sImage = "img_3";
                break;
            case 4:
                sImage = "img_4";
                break;
            case 5:
                sImage = "img_5";
                break;
            case 6:
                sImage = "img_6";
                break;
            case 7:
                sImage = "img_7";
                break;
            default:
                sImage = "img_0";
                break;
        }

        return sImage;
    }

    /**
     * Case ids 1 to 7 give "img_r" followed by the id, for example 6 gives "img_r6"; any other id
     * gives "img_r0".
     */
    public String getCaseSmallRImageRounded(int nCaseId)
    {
        String sImage = null;

        switch(nCaseId)
        {
            case 1:
                sImage = "img_r1";
                break;
            case 2:
                sImage = "img_r2";
                break;
            case 3:
                sImage = "img_r3";
                break;
            case 4:
                sImage = "img_r4";
                break;
            case 5:
                sImage = "img_r5";
                break;
            case 6:
                sImage = "img_r6";
                break;
            case 7:
                sImage = "img_r7";
                break;
            default:
                sImage = "img_r0";
                break;
        }

        return sImage;
    }




}
