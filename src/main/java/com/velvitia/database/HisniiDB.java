/*
 * Reads a tree of categories and invocations from a bundled SQLite file and turns the rows into
 * Category, Item and Zekr objects. Every query method runs the same cycle: it opens the database
 * through the DBHelper, stores the handle in the static db field, runs one raw SQL query, copies
 * the cursor rows into model objects, then closes the cursor and the helper. Columns that depend
 * on language are picked by adding the caller's langTag to a column prefix, so "name_" with "en"
 * reads name_en. Categories point to their parent through parent_id, and invocations are attached
 * to categories through the category_invocation link table. Errors are logged and not rethrown, so
 * callers get back default-valued objects, empty strings, 0, false, or a list that may be only
 * partly filled.
 */
package com.velvitia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvitia.model.Category;
import com.velvitia.model.Item;
import com.velvitia.model.Zekr;
import com.velvitia.utils.Localization;

import java.util.List;

/**
 *The invocations are grouped into categories and the categories are further grouped into other categories.<p>
 *
 *1- ID that is used to identify the current category or item.<p>
 *
 *2- Parent ID that is used to identify the parent of the current category or item.<p>
 */

public class HisniiDB {

	/**
	 * Each method opens the connection through the helper before its query and closes it
	 * afterwards.
	 */
	private DBHelper helper;
	/**
	 * The field is static, so every HisniiDB instance shares it. Each method overwrites it with a
	 * freshly opened database before querying, so no later call depends on the value it held
	 * before.
	 */
	private static SQLiteDatabase db;
	
	//	Launching DB_Version Code
	//==========================


	public static final int launch_DB_Version = 38;
	

	//	Categories Table Fields
	//===========================		

	private String DBError = "DB Error";

	/**
	 * The categories table holds every level of the tree and invocations holds the texts.
	 * category_invocation links the two through its category_id, invocation_id and
	 * invocation_ordering columns.
	 */
	private String DB_TABLE_CATGS = "categories";
	private String DB_TABLE_INVOCATIONS = "invocations";
	private String DB_TABLE_CATG_INVOCATION = "category_invocation";

	/**
	 * Names ending in PREFIX are completed with a language tag when the query is built; for
	 * example, KEY_ITEM_CATG_DESC_PREFIX plus "fr" gives description_fr.
	 */
	private String KEY_ITEM_ID = "id";
	private String KEY_ITEM_CATG_ID = "category_id";
	private String KEY_ITEM_CATG_PARENT_ID = "parent_id";
	/**
	 * This column holds 1 when a category has subcategories; catgHasChildrens treats every other
	 * value as false.
	 */
	private String KEY_ITEM_HAS_SUB_CATGS = "has_childrens";
	private String KEY_ITEM_CATG_TITLE_PREFIX = "name_";
	private String KEY_ITEM_CATG_DESC_PREFIX = "description_";
	private String KEY_ITEM_CATG_SUBS = "subs";
	private String KEY_ITEM_CATG_ICON = "icon";
	private String KEY_ITEM_CATG_MERGE = "merge_virtue_with_invocations";
	/**
	 * Used only to read the app's current language when formatting subcategory lists in
	 * getSecondLevelCatgs.
	 */
	private final Context context;


	//	Zekr Table Fields
	//===========================
	private String KEY_ITEM_CONTENT_PREFIX = "content_";
	/**
	 * Searched next to content_ar in searchByContent, and copied onto each Zekr as its plain
	 * Arabic text.
	 */
	private String KEY_ITEM_CONTENT_AR_PLAIN = "content_ar_plain";
	private String KEY_ITEM_ZEKR_VIRTUE_PREFIX = "virtue_";
	private String KEY_ITEM_ZEKR_SOURCE_PREFIX = "source_";
	private String KEY_ITEM_ZEKR_PHONETICS = "phonetics";
	private String KEY_ITEM_ZEKR_AUDIO = "audio";



	/**
	 * Only builds the helper from a folder and a file name; no database is opened until a query
	 * method runs.
	 */
	public HisniiDB(Context context) {		
		this.context = context;
		helper = new DBHelper(context, "/databases/", "hisnii.sqlite");
	}

	/**
	 * Builds one Category per requested root ID and inserts it at the same index i that the ID has
	 * in rootCatgsIDs. An ID of 0 gets an empty placeholder Category and no query. add(i, …) needs
	 * rootCatgs to already hold at least i entries, so the list should start empty and grow in
	 * step with the loop. If a non-zero ID has no row, nothing is inserted for it.
	 */
	public List<Category> getRootCatgsTitles(String langTag, List<Integer> rootCatgsIDs, List<Category> rootCatgs) {
		for(int i=0; i<rootCatgsIDs.size(); i++) {
			if(rootCatgsIDs.get(i) == 0) {
				Category catg = new Category();
				rootCatgs.add(i, catg);
			} else {
				try {
					db = helper.openAndGetDataBase();
					//	SELECT name_xx,merge_virtue_with_invocations FROM categories where id=xx
					Cursor c = db.rawQuery("SELECT " + KEY_ITEM_CATG_TITLE_PREFIX+langTag + "," + KEY_ITEM_CATG_MERGE + " FROM " + DB_TABLE_CATGS + " where " + KEY_ITEM_ID + "=" + String.valueOf(rootCatgsIDs.get(i)), null);

					// Only the title in langTag and the merge flag are read from the row; the
					// category ID is copied from the input list.
					if(c.moveToFirst()) {
						Category catg = new Category();
						catg.setCatgID(rootCatgsIDs.get(i));
						catg.setCatgTitle(c.getString(c.getColumnIndex(KEY_ITEM_CATG_TITLE_PREFIX+langTag)));
						catg.setMerge_virtue_with_invocations(c.getInt(c.getColumnIndex(KEY_ITEM_CATG_MERGE)));
						rootCatgs.add(i, catg);
					}
					c.close();
					// The helper is closed inside the loop, so each non-zero root ID reopens the
					// database.
					helper.close();
				} catch (Exception e) {
					Log.e("getRootCatgsTitles", DBError + " Where rootCatgID = " + String.valueOf(rootCatgsIDs.get(i)));										
					e.printStackTrace();						
					helper.close();
				}
			}
		}
		return rootCatgs;
	}

	//	Gets The 1st Level Categories Sub Categories
	public Category getFirstLevelCategory(String langTag, int catgID) {
		// The self-join pairs the category (parent) with each of its direct children (sub).
		// GROUP_CONCAT joins the children's titles with commas into the subs column, and GROUP BY
		// parent.id collapses the result to one row. Because the join is INNER, a category with no
		// children returns no row, and the returned Category keeps its default fields. For
		// example, children titled A and B give subs "A,B".
		Category catg = new Category();
		try {
			db = helper.openAndGetDataBase();
			Cursor c = db.rawQuery("SELECT parent."+KEY_ITEM_ID +","
					+ "parent."+KEY_ITEM_CATG_PARENT_ID+","
					+ "parent."+KEY_ITEM_CATG_TITLE_PREFIX+langTag+","
					+ "parent."+KEY_ITEM_CATG_DESC_PREFIX+langTag+","
					+"\n"
					+"GROUP_CONCAT(sub."+KEY_ITEM_CATG_TITLE_PREFIX+langTag+")"
					+" as " + KEY_ITEM_CATG_SUBS+ ","
					+ "parent."+KEY_ITEM_CATG_ICON+","
					+ "parent."+KEY_ITEM_CATG_MERGE
					+" \n"
					+"FROM "
					+DB_TABLE_CATGS + " as parent"
					+" \n"
					+"INNER JOIN " 
					+ DB_TABLE_CATGS + " as sub"
					+" \n"
					+"ON parent."+KEY_ITEM_ID
					+" = "
					+"sub."+KEY_ITEM_CATG_PARENT_ID
					+" \n"
					+"where parent."+KEY_ITEM_ID+" = " + catgID
					+"\n"
					+"GROUP BY parent."+KEY_ITEM_ID, null);
			if(c.moveToFirst()) {
				catg.setCatgID(c.getInt(c.getColumnIndex(KEY_ITEM_ID)));
				catg.setCatgTitle(c.getString(c.getColumnIndex(KEY_ITEM_CATG_TITLE_PREFIX+langTag)));
				catg.setCatgDescription(c.getString(c.getColumnIndex(KEY_ITEM_CATG_DESC_PREFIX+langTag)));
				catg.setCatgSubs(c.getString(c.getColumnIndex(KEY_ITEM_CATG_SUBS)));
				// Stored icon names ending in ".pdf" become ".png", so "night.pdf" turns into
				// "night.png". A null icon throws here, which sends control to the catch.
				catg.setCatgIconName(c.getString(c.getColumnIndex(KEY_ITEM_CATG_ICON)).replace(".pdf", ".png"));
				catg.setMerge_virtue_with_invocations(c.getInt(c.getColumnIndex(KEY_ITEM_CATG_MERGE)));
				catg.setCatgSelected(false);
			}
			c.close();
			helper.close();
		} catch (Exception e) {
			Log.e("getFirstLevelCategory", DBError);										
			e.printStackTrace();						
			helper.close();
		}
		return catg;
	}
	
	//	Gets The 2nd Level Categories
	public List<Category> getSecondLevelCatgs(List<Category> CatgsList, String langTag, int parentID) {
		// Lists the children of parentID, each with its own children's titles joined together, in
		// order of the categories' ordering column. The INNER self-join drops any child that has
		// no subcategories of its own. The caller's list is cleared and refilled, and the same
		// list object is returned.
		try {			
			CatgsList.clear();
			db = helper.openAndGetDataBase();

			Cursor c = db.rawQuery("SELECT parent."+KEY_ITEM_ID +","
					+ "parent."+KEY_ITEM_CATG_PARENT_ID+","
					+ "parent."+KEY_ITEM_CATG_TITLE_PREFIX+langTag+","
					+ "parent."+KEY_ITEM_CATG_DESC_PREFIX+langTag+","
					+"\n"
					+"GROUP_CONCAT(sub."+KEY_ITEM_CATG_TITLE_PREFIX+langTag+")"
					+" as " + KEY_ITEM_CATG_SUBS+ ","
					+ "parent."+KEY_ITEM_CATG_ICON
					+" \n"
					+"FROM "
					+DB_TABLE_CATGS + " as parent"
					+" \n"
					+"INNER JOIN " 
					+ DB_TABLE_CATGS + " as sub"
					+" \n"
					+"ON parent."+KEY_ITEM_ID
					+" = "
					+"sub."+KEY_ITEM_CATG_PARENT_ID
					+" \n"
					+"where parent."+KEY_ITEM_CATG_PARENT_ID+" = " + parentID
					+"\n"
					+"GROUP BY parent."+KEY_ITEM_ID+" \n"
					+"ORDER BY parent."+"ordering ASC", null);

			// On an empty result, moveToFirst leaves the cursor past the last row, so the loop
			// body never runs and the list stays empty.
			c.moveToFirst();
			while(c.isAfterLast() == false) {
				Category catg = new Category();
				catg.setCatgID(c.getInt(c.getColumnIndex(KEY_ITEM_ID)));
				catg.setCatgTitle(c.getString(c.getColumnIndex(KEY_ITEM_CATG_TITLE_PREFIX+langTag)));
				catg.setCatgDescription(c.getString(c.getColumnIndex(KEY_ITEM_CATG_DESC_PREFIX+langTag)));
				
				String subs = c.getString(c.getColumnIndex(KEY_ITEM_CATG_SUBS));
				if(Localization.getCurrentLanguageName(context).equals(Localization.Lang_Arabic))
					subs = subs.replace(",", "\u060c ");
				else
					subs = subs.replace(",", ", ");
				catg.setCatgSubs(subs);		
				
				catg.setCatgIconName(c.getString(c.getColumnIndex(KEY_ITEM_CATG_ICON)).replace(".pdf", ".png"));
				catg.setCatgSelected(false);			
				CatgsList.add(catg);												
				c.moveToNext();
			}

			c.close();
			helper.close();
		} catch (Exception e) {
			Log.e("getSecondLevelCategory", DBError);										
			e.printStackTrace();						
			helper.close();
		}		
		return CatgsList;			
	}

	/**
	 * Returns the child categories of parentID that are linked to at least one invocation, as
	 * Items holding only an ID and a title. The join with category_invocation gives one row per
	 * link, and GROUP BY c.id folds those rows, so a category with three invocations appears once.
	 */
	public List<Item> getCatgItems(List<Item> catgItems, String langTag, int parentID) {
		try {
			catgItems.clear();
			db = helper.openAndGetDataBase();
			Cursor c = db.rawQuery("SELECT c."+KEY_ITEM_ID+","
					+ "c."+KEY_ITEM_CATG_PARENT_ID+","
					+ "c."+KEY_ITEM_CATG_TITLE_PREFIX+langTag+","
					+ "c."+KEY_ITEM_CATG_DESC_PREFIX+langTag
					+" \n"
					+"FROM "
					+DB_TABLE_CATGS + " as c"
					+" \n"
					+"INNER JOIN "
					+ DB_TABLE_CATG_INVOCATION + " as ci"
					+" \n"
					+"ON ci."+KEY_ITEM_CATG_ID
					+" = "+"c."+KEY_ITEM_ID
					+" \n"
					+"WHERE c."+KEY_ITEM_CATG_PARENT_ID+" = " + parentID
					+"\n"
					+"GROUP BY c."+KEY_ITEM_ID+" \n"
					+"ORDER BY "+"ordering ASC", null);

			c.moveToFirst();
			while(c.isAfterLast() == false) {
				Item item = new Item();
				item.setItemID(c.getInt(c.getColumnIndex(KEY_ITEM_ID)));
				item.setItemTitle(c.getString(c.getColumnIndex(KEY_ITEM_CATG_TITLE_PREFIX+langTag)));
				item.setItemSelected(false);			
				catgItems.add(item);												
				c.moveToNext();
			}
			c.close();
			helper.close();			
		} catch (Exception e) {
			Log.e("getCatgItems", DBError);
			e.printStackTrace();
		}								

		return catgItems;			
	}

	/**
	 * Loads every invocation linked to catgID as a Zekr, in the link table's invocation_ordering
	 * order. rootCatgID and rootCatg_IconName are not read from the database; they are copied onto
	 * each Zekr, with the icon name lowercased.
	 */
	public List<Zekr> getCatgAzkar(List<Zekr> azkarList, String langTag, int catgID, int rootCatgID, String rootCatg_IconName) {
		try {
			azkarList.clear();
			db = helper.openAndGetDataBase();

			// The translation column is added only for non-Arabic tags, because content_ar is
			// always selected. The fragment ends with a comma because more columns follow it in
			// the select list.
			String translation = "";
			if(!langTag.equals(Localization.Lang_Arabic)) {
				translation = "i."+KEY_ITEM_CONTENT_PREFIX+langTag+",";
			}

			Cursor c = db.rawQuery("SELECT i."+KEY_ITEM_ID +","
					+ "i."+KEY_ITEM_CONTENT_PREFIX+"ar,"
					+ translation
					+ "i."+KEY_ITEM_ZEKR_PHONETICS+","
					+ "i."+KEY_ITEM_ZEKR_AUDIO+","
					+ "i."+KEY_ITEM_ZEKR_VIRTUE_PREFIX+langTag+","
					+ "i."+KEY_ITEM_ZEKR_SOURCE_PREFIX+langTag+","
					+ "ci."+KEY_ITEM_CATG_ID+","
					+ "i."+KEY_ITEM_CONTENT_AR_PLAIN
					+" \n"					
					+"FROM "
					+DB_TABLE_INVOCATIONS + " as i"
					+" \n"
					+"INNER JOIN "
					+ DB_TABLE_CATG_INVOCATION + " as ci"
					+" \n"
					+"ON i."+KEY_ITEM_ID
					+" = "+"ci."+"invocation_id"
					+" \n"
					+"WHERE ci."+KEY_ITEM_CATG_ID+" = " + catgID
					+" \n"					
					+"ORDER BY ci."+"invocation_ordering", null);

			c.moveToFirst();
			while(c.isAfterLast() == false) {
				Zekr zekr = new Zekr();
				zekr.setZekrID(c.getInt(c.getColumnIndex(KEY_ITEM_ID)));
				// Read from the link row; given the WHERE clause it always equals catgID.
				zekr.setParentCatgID(c.getInt(c.getColumnIndex(KEY_ITEM_CATG_ID)));
				zekr.setArabicZekr(c.getString(c.getColumnIndex(KEY_ITEM_CONTENT_PREFIX+Localization.Lang_Arabic)));
				zekr.setTranslation(c.getString(c.getColumnIndex(KEY_ITEM_CONTENT_PREFIX+langTag)));	
				zekr.setTreasure(c.getString(c.getColumnIndex(KEY_ITEM_ZEKR_VIRTUE_PREFIX+langTag)));
				zekr.setZekrSource(c.getString(c.getColumnIndex(KEY_ITEM_ZEKR_SOURCE_PREFIX+langTag)));
				zekr.setPhonetics(c.getString(c.getColumnIndex(KEY_ITEM_ZEKR_PHONETICS)));
				zekr.setAudioFileName(c.getString(c.getColumnIndex(KEY_ITEM_ZEKR_AUDIO)));
				zekr.setArabicZekr_Plain(c.getString(c.getColumnIndex(KEY_ITEM_CONTENT_AR_PLAIN)));
				zekr.setRootCatgID(rootCatgID);
				zekr.setRootCatg_IconName(rootCatg_IconName.toLowerCase());
				zekr.setZekrSelected(false);			
				azkarList.add(zekr);												
				c.moveToNext();
			}

			c.close();
			helper.close();			
		} catch (Exception e) {
			Log.e("getCatgAzkar", DBError);
			e.printStackTrace();
			helper.close();
		}								

		return azkarList;			
	}

	/**
	 * Looks up one invocation as it appears under one specific category, and pairs it with that
	 * category's title in langTag. The row exists only when category_invocation links zekrID to
	 * parentCatgID. The joins match iv.id to ci.invocation_id and ci.category_id to c.id.
	 */
	public Zekr getFavoriteZekrData(String langTag, int parentCatgID, int zekrID, int rootCatgID, String mainCatg_IconName) {

		Zekr favZekr = new Zekr();
		// An ID of -1 marks a miss. It stays -1 when the invocation is not linked to parentCatgID
		// or the query fails before a row is read, so callers can test for it.
		favZekr.setZekrID(-1);

		try {
			db = helper.openAndGetDataBase();

			// Unlike in getCatgAzkar, this fragment starts with a comma, because it is added after
			// the last fixed column.
			String translation = "";
			if(!langTag.equals(Localization.Lang_Arabic)) {
				translation = ",iv."+KEY_ITEM_CONTENT_PREFIX+langTag;
			}

			// SELECT iv.id,iv.content_ar,iv.content_ar_plain,iv.phonetics,iv.audio,iv.virtue_xx,iv.source_xx,c.id,c.parent_id,c.name_xx,iv.content_xx
			// FROM invocations as iv
			// INNER JOIN categories as c, category_invocation as ci
			// ON iv.id = ci.invocation_id AND ci.category_id = c.id
			// WHERE ci.invocation_id = 231 AND ci.category_id = 9
			Cursor c = db.rawQuery("SELECT iv."+KEY_ITEM_ID +","
					+ "iv."+KEY_ITEM_CONTENT_PREFIX+"ar,"
					+ "iv."+KEY_ITEM_CONTENT_AR_PLAIN+","
					+ "iv."+KEY_ITEM_ZEKR_PHONETICS+","
					+ "iv."+KEY_ITEM_ZEKR_AUDIO+","
					+ "iv."+KEY_ITEM_ZEKR_VIRTUE_PREFIX+langTag+","
					+ "iv."+KEY_ITEM_ZEKR_SOURCE_PREFIX+langTag+","
					+ "c."+KEY_ITEM_ID+","
					+ "c."+KEY_ITEM_CATG_PARENT_ID+","
					+ "c."+KEY_ITEM_CATG_TITLE_PREFIX+langTag
					+ translation											
					+" \n"+"FROM "
					+DB_TABLE_INVOCATIONS + " as iv"
					+" \n"+"INNER JOIN "
					+ DB_TABLE_CATGS + " as c"
					+ ", "
					+ DB_TABLE_CATG_INVOCATION + " as ci"
					+" \n"+"ON iv."+KEY_ITEM_ID
					+" = "+"ci."+"invocation_id"
					+" AND ci."+KEY_ITEM_CATG_ID
					+" = "+"c."+KEY_ITEM_ID
					+" \n"+"WHERE ci."+"invocation_id"+" = " + zekrID
					+"\n"+"AND ci."+KEY_ITEM_CATG_ID+" = " + parentCatgID
					, null);

			// The zekr and category IDs are taken from the arguments; only the category title
			// comes from the joined categories row.
			if(c.moveToFirst()) {									

				favZekr.setZekrID(zekrID);
				favZekr.setParentCatgID(parentCatgID);
				favZekr.setParentCatgTitle(c.getString(c.getColumnIndex(KEY_ITEM_CATG_TITLE_PREFIX+langTag)));
				favZekr.setArabicZekr(c.getString(c.getColumnIndex(KEY_ITEM_CONTENT_PREFIX+Localization.Lang_Arabic)));
				favZekr.setArabicZekr_Plain(c.getString(c.getColumnIndex(KEY_ITEM_CONTENT_AR_PLAIN)));
				favZekr.setTranslation(c.getString(c.getColumnIndex(KEY_ITEM_CONTENT_PREFIX+langTag)));	
				favZekr.setTreasure(c.getString(c.getColumnIndex(KEY_ITEM_ZEKR_VIRTUE_PREFIX+langTag)));
				favZekr.setZekrSource(c.getString(c.getColumnIndex(KEY_ITEM_ZEKR_SOURCE_PREFIX+langTag)));
				favZekr.setPhonetics(c.getString(c.getColumnIndex(KEY_ITEM_ZEKR_PHONETICS)));
				favZekr.setAudioFileName(c.getString(c.getColumnIndex(KEY_ITEM_ZEKR_AUDIO)));
				favZekr.setRootCatgID(rootCatgID);
				favZekr.setRootCatg_IconName(mainCatg_IconName.toLowerCase());
				favZekr.setZekrSelected(false);
				favZekr.setSwipeLayoutOpened(false);
			}

			c.close();
			helper.close();			
		} catch (Exception e) {
			Log.e("getFavoriteZekrData", DBError);
			e.printStackTrace();
			helper.close();
		}																		

		return favZekr;
	}

	//===========================================================================
	//	utils
	//result format = ParentParentCatgTitle \u060c ParentCatgTitle


	public String getReminderTitles(String langTag, int parentCatgID) {
		String parentCatgTitle = "";
		String parentParentCatgTitle = "";
		int catgID = 0;

		try {

			db = helper.openAndGetDataBase();
			Cursor c = db.rawQuery("SELECT "+KEY_ITEM_CATG_PARENT_ID+"," 
					+ KEY_ITEM_CATG_TITLE_PREFIX+langTag														
					+" FROM "
					+DB_TABLE_CATGS
					+" WHERE "
					+KEY_ITEM_ID +" = "+ parentCatgID 										
					, null);

			if(c.moveToFirst()) {									
				parentCatgTitle = c.getString(c.getColumnIndex(KEY_ITEM_CATG_TITLE_PREFIX+langTag));
				catgID = c.getInt(c.getColumnIndex(KEY_ITEM_CATG_PARENT_ID));
			}

			c.close();
			helper.close();			
		} catch (Exception e) {
			Log.e("ParentCatgTitle", DBError);										
			e.printStackTrace();						
		}


		// Runs only after the first cursor and helper are closed, and reopens the database for the
		// second lookup.
		try {

			db = helper.openAndGetDataBase();
			Cursor c = db.rawQuery("SELECT "
					+ KEY_ITEM_CATG_TITLE_PREFIX+langTag														
					+" FROM "
					+DB_TABLE_CATGS
					+" WHERE "
					+KEY_ITEM_ID +" = "+ catgID 										
					, null);

			if(c.moveToFirst()) {									
				parentParentCatgTitle = c.getString(c.getColumnIndex(KEY_ITEM_CATG_TITLE_PREFIX+langTag));
			}

			c.close();
			helper.close();			
		} catch (Exception e) {
			Log.e("ParentParentCatgTitle", DBError);										
			e.printStackTrace();						
		}

		return (parentParentCatgTitle + " \u060c " + parentCatgTitle);
	}

	//===========================================================================			

	/**
	 * Searches all categories titles where the content of this title LIKE '%keyWord%'
	 * @param keyWord
	 * 				The search keyWord
	 * @param display_langTag
	 * 				The tag of the language of the returned titles
	 * @param items
	 * 				The list where we want to put the result
	 * @return
	 * 				List<item> contains the result of the search
	 */
	public List<Item> searchByTitle(String keyWord, String display_langTag, List<Item> items) {

		// Root categories (parent_id 0) are excluded. The keyword is tested against five title
		// columns (plain and accented Arabic, English, plain and accented French) whatever
		// display_langTag is, and only the title in the display language is returned.
		String compare = "SELECT "
				+ KEY_ITEM_ID + ","+ KEY_ITEM_CATG_PARENT_ID + "," + KEY_ITEM_HAS_SUB_CATGS + ","
				+ KEY_ITEM_CATG_TITLE_PREFIX + display_langTag + " \n"
				+"FROM " + DB_TABLE_CATGS + "\n"
				+"WHERE "+ KEY_ITEM_CATG_PARENT_ID+" != 0" + " \n"
				+ "and (" + DB_TABLE_CATGS + "." + KEY_ITEM_CATG_TITLE_PREFIX + "ar_plain like ?" + " \n"
				+"or "+ DB_TABLE_CATGS + "." + KEY_ITEM_CATG_TITLE_PREFIX + "en like ?" + " \n"
				+"or "+ DB_TABLE_CATGS + "." + KEY_ITEM_CATG_TITLE_PREFIX + "fr_plain like ?" + " \n"
				+"or "+ DB_TABLE_CATGS + "." + KEY_ITEM_CATG_TITLE_PREFIX + "ar like ?" + " \n"
				+"or "+ DB_TABLE_CATGS + "." + KEY_ITEM_CATG_TITLE_PREFIX + "fr like ?)";

		// the keyword is passed as a bound argument, not concatenated into the SQL
		String likeKeyWord = "%" + keyWord + "%";
		// There is one argument per ? placeholder, in order, so adding or removing a LIKE clause
		// means changing this array to match. The keyword "sleep" binds "%sleep%" to each
		// placeholder, and a % or _ inside the keyword still acts as a LIKE wildcard.
		String[] compareArgs = {likeKeyWord, likeKeyWord, likeKeyWord, likeKeyWord, likeKeyWord};

		try {													
			items.clear();
			db = helper.openAndGetDataBase();


			Cursor c = db.rawQuery(compare, compareArgs);	

			c.moveToFirst();
			while(c.isAfterLast() == false) {
				Item item = new Item();
				item.setItemID(c.getInt(c.getColumnIndex(KEY_ITEM_ID)));
				item.setParentID(c.getInt(c.getColumnIndex(KEY_ITEM_CATG_PARENT_ID)));
				item.setItemTitle(c.getString(c.getColumnIndex(KEY_ITEM_CATG_TITLE_PREFIX+display_langTag)));
				// Copied so the caller can tell matches that have subcategories from those that do
				// not.
				item.setHasSubCatgs(c.getInt(c.getColumnIndex(KEY_ITEM_HAS_SUB_CATGS)));
				item.setItemSelected(false);
				items.add(item);												
				c.moveToNext();
			}											

			c.close();
			helper.close();

		} catch (Exception e) {
			Log.e("searchByTitle", DBError);
			e.printStackTrace();
		}
		return items;
	}


	/**
	 * Searches all Azkar content where the content of this zekr LIKE '%keyWord%'
	 * @param keyWord
	 * 				The search keyWord
	 * @param display_langTag
	 * 				The tag of the language of the returned content
	 * @param categories
	 * 				The list where we want to put the result
	 * @return
	 * 				List<Category> contains the result of the search
	 */
	public List<Category> searchByContent(String keyWord, String display_langTag, List<Category> categories) {

		// Returns one row per invocation–category link, so a matching invocation filed under two
		// categories appears twice, once for each category_id. The five ORs make up the whole
		// WHERE clause, so they need no parentheses.
		String compare = "SELECT iv."
				+ KEY_ITEM_ID +",iv."+ KEY_ITEM_CONTENT_PREFIX + display_langTag + ",iv."					
				+ KEY_ITEM_ZEKR_PHONETICS + ",iv."+ KEY_ITEM_ZEKR_AUDIO +",iv."
				+ KEY_ITEM_ZEKR_VIRTUE_PREFIX+ display_langTag +",iv."
				+ KEY_ITEM_ZEKR_SOURCE_PREFIX+ display_langTag +","
				+ "ci."+KEY_ITEM_CATG_ID + "\n"				
				+"FROM " + DB_TABLE_INVOCATIONS + " as iv \n"
				+"INNER JOIN " + DB_TABLE_CATG_INVOCATION + " as ci" + " \n"
				+"ON iv."+ KEY_ITEM_ID +" = "+ "ci."+"invocation_id" + " \n"
				+"WHERE iv." + KEY_ITEM_CONTENT_PREFIX + "ar_plain like ?" + "\n"
				+"or iv." + KEY_ITEM_CONTENT_PREFIX + "en like ?" + "\n"
				+"or iv." + KEY_ITEM_CONTENT_PREFIX + "fr_plain like ?" + "\n"
				+"or iv." + KEY_ITEM_CONTENT_PREFIX + "ar like ?" + "\n"
				+"or iv." + KEY_ITEM_CONTENT_PREFIX + "fr like ?";

		// the keyword is passed as a bound argument, not concatenated into the SQL
		String likeKeyWord = "%" + keyWord + "%";
		String[] compareArgs = {likeKeyWord, likeKeyWord, likeKeyWord, likeKeyWord, likeKeyWord};

		try {													
			categories.clear();	
			db = helper.openAndGetDataBase();


			Cursor c = db.rawQuery(compare, compareArgs);	

			c.moveToFirst();
			while(c.isAfterLast() == false) {
				Category catg = new Category();
				// Each match reuses Category as a carrier. The invocation ID goes in zekrID, its
				// linked category in catgID, and the matched content in the display language in
				// the description. No category title is loaded here.
				catg.setZekrID(c.getInt(c.getColumnIndex(KEY_ITEM_ID)));
				catg.setCatgID(c.getInt(c.getColumnIndex(KEY_ITEM_CATG_ID)));
				catg.setCatgDescription(c.getString(c.getColumnIndex(KEY_ITEM_CONTENT_PREFIX+display_langTag)));
				catg.setCatgSelected(false);			
				categories.add(catg);												
				c.moveToNext();
			}											

			c.close();
			helper.close();

		} catch (Exception e) {
			Log.e("searchByContent", DBError);
			e.printStackTrace();
		}
		return categories;
	}

	/**
	 * Fills in the parent ID and title of catg in place, then, in finally, sets its icon to the
	 * icon of its parent category. The finally block runs even when the query failed, and then
	 * uses whatever parent ID catg already held. getMainCatgIconNameByID opens its own connection
	 * after this method's helper.close().
	 */
	public Category getCatgTitle_And_ParentCatgIcon(String display_langTag, Category catg) {
		try {													
			db = helper.openAndGetDataBase();


			Cursor c = db.rawQuery("SELECT " + KEY_ITEM_CATG_PARENT_ID + "," + KEY_ITEM_CATG_TITLE_PREFIX + display_langTag + " FROM " + DB_TABLE_CATGS + " WHERE " + KEY_ITEM_ID + " = " + catg.getCatgID(), null);	

			if(c.moveToFirst()) {					
				catg.setParentID(c.getInt(c.getColumnIndex(KEY_ITEM_CATG_PARENT_ID)));
				catg.setCatgTitle(c.getString(c.getColumnIndex(KEY_ITEM_CATG_TITLE_PREFIX+display_langTag)));
			}											

			c.close();
			helper.close();

		} catch (Exception e) {
			Log.e("getCatgTitle", DBError);
			e.printStackTrace();
		} finally {
			catg.setCatgIconName(getMainCatgIconNameByID(catg.getParentID()));				
		}
		return catg;
	}

	/**
	 * Returns 0 when the ID has no row or the query fails. Root categories also have parent_id 0,
	 * so a caller cannot tell these cases apart by the value alone.
	 */
	public int getCatgParentID(int catgID) {
		int parentID = 0;
		try {													
			db = helper.openAndGetDataBase();	
			
			Cursor c = db.rawQuery("SELECT " + KEY_ITEM_CATG_PARENT_ID + " FROM " + DB_TABLE_CATGS + " WHERE " + KEY_ITEM_ID + " = " + catgID, null);	

			if(c.moveToFirst()) {					
				parentID = c.getInt(c.getColumnIndex(KEY_ITEM_CATG_PARENT_ID));
			}											

			c.close();
			helper.close();

		} catch (Exception e) {
			Log.e("getCatgParentID", DBError);
			e.printStackTrace();
		}		
		return parentID;
	}

	/**
	 * Returns an empty string when no row matches or the query fails.
	 */
	public String getCatgTitleByID(String langTag, int catgID) {
		String catgTitle = "";
		try {													
			db = helper.openAndGetDataBase();	
			
			Cursor c = db.rawQuery("SELECT " + KEY_ITEM_CATG_TITLE_PREFIX+langTag + " FROM " + DB_TABLE_CATGS + " WHERE " + KEY_ITEM_ID + " = " + catgID, null);	

			if(c.moveToFirst()) {					
				catgTitle = c.getString(c.getColumnIndex(KEY_ITEM_CATG_TITLE_PREFIX+langTag));
			}											

			c.close();
			helper.close();

		} catch (Exception e) {
			Log.e("getCatgTitleByID", DBError);
			e.printStackTrace();
		}		
		return catgTitle;
	}

	/**
	 * Reads the description_ column for langTag from a single row; returns an empty string when
	 * nothing matches.
	 */
	public String getMainCatgDescription(String langTag,int mainCatgID) {
		String mainCatgDescription = "";
		try {													
			db = helper.openAndGetDataBase();	
					
			Cursor c = db.rawQuery("SELECT " + KEY_ITEM_CATG_DESC_PREFIX+langTag + " FROM " + DB_TABLE_CATGS + " WHERE " + KEY_ITEM_ID + " = " + mainCatgID, null);	

			if(c.moveToFirst()) {					
				mainCatgDescription = c.getString(c.getColumnIndex(KEY_ITEM_CATG_DESC_PREFIX+langTag));
			}											

			c.close();
			helper.close();

		} catch (Exception e) {
			Log.e("getMainCatgDescription", DBError);
			e.printStackTrace();
		}		
		return mainCatgDescription;
	}

	/**
	 * Returns an empty string when no row matches; ".pdf" icon names become ".png", as in the
	 * category loaders.
	 */
	public String getMainCatgIconNameByID(int mainCatgID) {
		String mainCatgIconName = "";
		try {													
			db = helper.openAndGetDataBase();	
			
			Cursor c = db.rawQuery("SELECT " + KEY_ITEM_CATG_ICON + " FROM " + DB_TABLE_CATGS + " WHERE " + KEY_ITEM_ID + " = " + mainCatgID, null);	

			if(c.moveToFirst()) {					
				mainCatgIconName = c.getString(c.getColumnIndex(KEY_ITEM_CATG_ICON)).replace(".pdf", ".png");
			}											

			c.close();
			helper.close();

		} catch (Exception e) {
			Log.e("getCatgTitleByID", DBError);
			e.printStackTrace();
		}		
		return mainCatgIconName;
	}

	
	/**
	 * Returns the category from the first link row for the invocation. For an invocation filed
	 * under several categories, that is whichever row SQLite yields first, since the query has no
	 * ORDER BY. Returns 0 when the invocation has no link.
	 */
	public int getZekrParentCatgID(int zekrID) {
		int parentCatgID = 0;
		try {													
			db = helper.openAndGetDataBase();	
			
			Cursor c = db.rawQuery("SELECT " + KEY_ITEM_CATG_ID + " FROM " + DB_TABLE_CATG_INVOCATION + " WHERE " + "invocation_id" + " = " + zekrID, null);	

			if(c.moveToFirst()) {					
				parentCatgID = c.getInt(c.getColumnIndex(KEY_ITEM_CATG_ID));
			}											

			c.close();
			helper.close();

		} catch (Exception e) {
			Log.e("getZekrParentCatgID", DBError);
			e.printStackTrace();
		}	
		return parentCatgID;
	}
	
	/**
	 * Only a stored 1 gives true; 0, any other value, a missing row or an error all give false.
	 */
	public boolean catgHasChildrens(int mainCatgID) {
		boolean hasChildrens = false;
		int result = 0;
		try {													
			db = helper.openAndGetDataBase();	
			
			Cursor c = db.rawQuery("SELECT " + KEY_ITEM_HAS_SUB_CATGS + " FROM " + DB_TABLE_CATGS + " WHERE " + KEY_ITEM_ID + " = " + mainCatgID, null);	

			if(c.moveToFirst()) {					
				result = c.getInt(c.getColumnIndex(KEY_ITEM_HAS_SUB_CATGS));
			}											

			c.close();
			helper.close();		

			if(result == 1)
				hasChildrens = true;

		} catch (Exception e) {
			Log.e("catgHasChildrens", DBError);
			e.printStackTrace();
		}

		return hasChildrens;
	}	

	/**
	 * Fetches only the Arabic text and, for non-Arabic tags, the translation of one invocation
	 * under one category; every other Zekr field keeps its default. When zekrID is not linked to
	 * catgID, both fields stay unset.
	 */
	public Zekr getZekrContentByLangTag(String langTag, int catgID, int zekrID) {

		Zekr zekr = new Zekr();

		try {
			db = helper.openAndGetDataBase();

			String translation = "";
			if(!langTag.equals(Localization.Lang_Arabic)) {
				translation = ",iv."+KEY_ITEM_CONTENT_PREFIX+langTag;
			}

			Cursor c = db.rawQuery("SELECT iv."+KEY_ITEM_CONTENT_PREFIX+"ar"
					+ translation																	
					+" \n"+"FROM "
					+DB_TABLE_INVOCATIONS + " as iv"
					+" \n"+"INNER JOIN "
					+ DB_TABLE_CATGS + " as c"
					+ ", "
					+ DB_TABLE_CATG_INVOCATION + " as ci"
					+" \n"+"ON iv."+KEY_ITEM_ID
					+" = "+"ci."+"invocation_id"
					+" AND ci."+KEY_ITEM_CATG_ID
					+" = "+"c."+KEY_ITEM_ID
					+" \n"+"WHERE ci."+"invocation_id"+" = " + zekrID
					+"\n"+"AND ci."+KEY_ITEM_CATG_ID+" = " + catgID
					, null);

			if(c.moveToFirst()) {									
				zekr.setArabicZekr(c.getString(c.getColumnIndex(KEY_ITEM_CONTENT_PREFIX+Localization.Lang_Arabic)));
				zekr.setTranslation(c.getString(c.getColumnIndex(KEY_ITEM_CONTENT_PREFIX+langTag)));							
			}

			c.close();
			helper.close();			
		} catch (Exception e) {
			Log.e("getZekrContent", DBError);
			e.printStackTrace();
		}																		

		return zekr;			

	}	
}
