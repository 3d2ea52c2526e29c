/*
 * Stores and reads the app's study data in one SQLite database: workbooks, their question items
 * and options, the user's answers, color tags, learning sets, and memo items kept in two tables,
 * one of shipped memos and one of user-created memos. A caller builds a DBAdapter with a Context,
 * calls openForRead or openForWrite to fill the shared db field, runs queries, then calls close.
 * Read methods turn cursor rows into model objects, and many of them fill nested members through
 * further lookups in this class. Lists such as answer numbers or item ids are kept as comma-joined
 * text in one column. Memo queries tag each row with 1 or 2, and that tag picks the color-tag
 * table used for the row. The nested DatabaseHelper builds the schema from SQL files in assets and
 * runs the update file again whenever the version rises.
 */
package lanlatix.jp.secondarchnew.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.memory.MemoryItem;
import lanlatix.jp.secondarchnew.workbook.ColorTag;
import lanlatix.jp.secondarchnew.workbook.Item;
import lanlatix.jp.secondarchnew.workbook.ItemType;
import lanlatix.jp.secondarchnew.workbook.LearningSet;
import lanlatix.jp.secondarchnew.workbook.LearningSetModeType;
import lanlatix.jp.secondarchnew.workbook.Option;
import lanlatix.jp.secondarchnew.workbook.UserAnswer;
import lanlatix.jp.secondarchnew.workbook.Workbook;
import lanlatix.jp.secondarchnew.workbook.WorkbookComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本アプリのデータベースに対するオペレーター
 */
public class DBAdapter {
    /**
     * Passed to SQLiteOpenHelper; raising it makes onUpgrade run the update SQL file on an
     * existing database the next time it is opened.
     */
    private static final int DATABASE_VERSION = 13;
    /**
     * Used both as the helper's database name and to resolve the database file path, so both
     * always point at the same file.
     */
    private static String DB_NAME = "workbook";

    /**
     * 文字列リソースの取得に使うコンテキスト
     */
    private final Context mContext;

    /**
     * SQLiteOpenHelperを使う
     */
    private DatabaseHelper dbHelper;

    /**
     * SQLiteDatabaseを使う
     */
    protected SQLiteDatabase db;

    /**
     * ログ用のタグ
     */
    private static final String TAG = "DBAdapter";

    /*** table名 リスト　*/
    private static final String TABLE_WORKBOOKS = "workbooks";
    /**
     * Table names are joined straight into SQL strings and query calls, so each must match a table
     * created by the asset SQL files.
     */
    private static final String TABLE_WORKBOOK_TYPES = "workbookTypes";
    private static final String TABLE_ITEM_TYPES = "itemTypes";
    private static final String TABLE_ITEMS = "items";
    private static final String TABLE_OPTIONS = "options";
    private static final String TABLE_IMAGE_FILES = "imageFiles";
    private static final String TABLE_USER_ANSWERS = "userAnswers";
    private static final String TABLE_USER_COLOR_TAGS = "userColorTags";
    private static final String TABLE_LEARNING_SETS = "learningSets";
    /**
     * Shipped memos live in m_items and user-written memos in m_items_user; the two tables share
     * column names, so their rows can be combined with UNION ALL.
     */
    private static final String TABLE_MEMORY_ITEM = "m_items";
    private static final String TABLE_MEMORY_ITEM_USER = "m_items_user";
    private static final String TABLE_M_ITEM_TYPES = "m_itemTypes";
    /**
     * Color tags for shipped memos; the user memos have their own tag table below, keyed by the
     * same mItemId column name.
     */
    private static final String TABLE_M_USER_COLOR_TAGS = "m_userColorTags";
    private static final String TABLE_M_USER_COLOR_TAGS_USER = "m_userColorTags_user";

    /*** 項目名（カラム名）　リスト *//*/
     * workbooks */
    private static final String COL_ID = "id";
    private static final String COL_NAME = "name";
    private static final String COL_WB_TYPE_ID = "workbookTypeId";
    /*/*  items　*/
    private static final String COL_NUM = "num";
    private static final String COL_ITEMS_QUESTION = "question";
    /**
     * Shared by the items and userAnswers tables; answers carry their workbook id so per-workbook
     * counts need no join.
     */
    private static final String COL_WBID = "workbookId";
    private static final String COL_ITEM_TYPE_ID = "itemTypeId";
    /**
     * Holds the correct option numbers as comma-joined text, for example "1,3", and is split back
     * into integers when read.
     */
    private static final String COL_ITEMS_CORRECT_A_NUMS = "correctAnswerNums";
    private static final String COL_ITEMS_IMG_FILE_NAME = "imgFileName";
    private static final String COL_ITEMS_EXPLANATION = "explanation";
    /*/*  options　*/
    private static final String COL_ITEM_ID = "itemId";
    private static final String COL_TEXT = "text";
    /*/*  userAnswers　*/
    private static final String COL_UA_ITEM_ID = "itemId";
    private static final String COL_ANSWER_NUMS = "answerNums";
    private static final String COL_IS_CORRECT = "isCorrect";
    /**
     * Used by both userAnswers and learningSets and always read back with getLong.
     */
    private static final String COL_CREATED_DATE_TIME = "createdDateTime";
    /*/*  userAnswers　*/
    private static final String COL_LEARNING_SET_ID = "learningSetId";
    /*/*  userColorTags　*/
    private static final String COL_COLOR_TAG = "colorTag";
    /**
     * Written to learningSets by updateLearningSetIsFinished and read back only for finished
     * learning sets.
     */
    private static final String COL_NUM_CORRECT_ANSWERS = "numCorrectAnswers";
    /*/*  learningSets　*/
    private static final String COL_LS_ITEM_IDS = "itemIds";
    /**
     * Holds the name of a LearningSetModeType constant; the companion id column's meaning depends
     * on that mode, as setLearningSetName shows.
     */
    private static final String COL_LS_LEARNING_SET_MODE_TYPE = "learningSetModeType";
    private static final String COL_LS_LEARNING_SET_MODE_TYPE_ID = "learningSetModeTypeId";
    private static final String COL_LS_IS_RANDOM = "isRandom";
    private static final String COL_LS_IS_NOT_ANSWER_MODE = "isNotAnsweredMode";
    /**
     * Index of the last answered item within the set, updated in place by
     * updateLearningSetLastAnswerIndex.
     */
    private static final String COL_LAST_ANSWER_INDEX = "lastAnswerIndex";
    private static final String COL_IS_FINISHED = "isFinished";
    private static final String COL_FINISHED_DATE_TIME = "finishedDateTime";

    /*/*  memory Item　*/
    private static final String COL_M_ITEM_TYPE_ID = "mItemTypeId";
    private static final String COL_M_ITEM_ID = "mItemId";
    /*/*  color tag Item　*/
    private static final String COL_M_COLOR_TAG = "mColorTag";
    /*/*  user memory Item　*/
    private static final String COL_M_ITEMS_USER = "m_userItems";

    /*** 複数データを一つのカラムに保存するときに使用する区切り文字 */
    private static final String DELIMITER = ",";

    /**
     * コンストラクタ コンテキストを持つ
     * @param ctx コンテクスト
     */
    public DBAdapter(Context ctx) {
        // The context is kept for string resources in setLearningSetName as well as for the
        // helper.
        this.mContext = ctx;
        // Creating the helper does not open the database; db stays null until openForRead or
        // openForWrite is called, so every query method depends on one of them running first.
        dbHelper = new DatabaseHelper(mContext);
    }

    /**
     * DB読み取り専用で開く。
     * @return このDBAdapter
     */
    public DBAdapter openForRead() {
        // The first open of the database can run DatabaseHelper.onCreate or onUpgrade before the
        // handle is returned.
        db = dbHelper.getReadableDatabase();
        return this;
    }

    /**
     * DB書き込み可能で開く。
     * @return このDBAdapter
     */
    public DBAdapter openForWrite() {
        // Needed before any save, update or delete method; the read methods also work on a handle
        // opened this way.
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * 使い終わったら、closeする。
     */
    public void close() {
        // Closes the database that the helper opened; the db field still refers to it, so one of
        // the open methods must be called again before the next query.
        dbHelper.close();
    }

    /* *******************************************************************/
    /*                              workbooks                            */
    /* *******************************************************************/

    /**
     * すべての問題集を返す。members(Ex:問題Itemのリスト)なし。
     * @return すべての問題集は入ったリスト
     */
    public List<Workbook> getAllWorkbookWithoutItems() {
        // The null arguments select every column of every workbook row.
        Cursor c = db.query(TABLE_WORKBOOKS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                null,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */
        List<Workbook> wbsWithoutItems = new ArrayList<>();

        // An empty table leaves moveToFirst false, so the method returns an empty list rather than
        // failing.
        if (c != null && c.moveToFirst()) {
            do {
                // Only id, name and type id are read; the items list of each workbook is not
                // filled here.
                wbsWithoutItems.add(new Workbook(
                        c.getInt(c.getColumnIndex(COL_ID)),
                        c.getString(c.getColumnIndex(COL_NAME)),
                        c.getInt(c.getColumnIndex(COL_WB_TYPE_ID))));
            } while (c.moveToNext());
        }
        c.close();
        // The query has no ORDER BY, so the returned order is set entirely by WorkbookComparator.
        Collections.sort(wbsWithoutItems, new WorkbookComparator());
        return wbsWithoutItems;
    }

    /**
     * 指定されたIdの問題集を返す。
     * @param workbookId 問題集id
     * @return 要求された問題集、ない場合は空の問題集を返す
     */
    public Workbook getWorkbookWithAllMembersById(int workbookId) {

        // The int id is concatenated into the WHERE clause; an id with no row leaves the cursor
        // empty.
        Cursor c = db.query(TABLE_WORKBOOKS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_ID + "=" + workbookId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        // When no row matches, the Workbook from the no-argument constructor is returned with
        // nothing set.
        Workbook wb = new Workbook();
        if (c != null && c.moveToFirst()) {
            wb.setId(c.getInt(c.getColumnIndex(COL_ID)));
            wb.setName(c.getString(c.getColumnIndex(COL_NAME)));
            wb.setWorkbookTypeId(c.getInt(c.getColumnIndex(COL_WB_TYPE_ID)));
            // Loading full items runs one query plus three per item, so a workbook of 50 items
            // costs 151 queries on top of this one.
            wb.setItems(getAllItemsWithAllMembersByWorkbookId(workbookId));
        }
        c.close();
        return wb;
    }


    /**
     * 指定されたIdの問題集を返す。
     * members(Ex:問題Item)はItemIdのみ
     * @param workbookId 問題集id
     * @return 問題集 ない場合は空の問題集を返す
     */
    public Workbook getWorkbookWithItemIdById(int workbookId) {
        Cursor c = db.query(TABLE_WORKBOOKS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_ID + "=" + workbookId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        Workbook wb = new Workbook();
        if (c != null && c.moveToFirst()) {
            wb.setId(c.getInt(c.getColumnIndex(COL_ID)));
            wb.setName(c.getString(c.getColumnIndex(COL_NAME)));
            wb.setWorkbookTypeId(c.getInt(c.getColumnIndex(COL_WB_TYPE_ID)));
            // Items carry only their ids here, which is enough for callers that add answers per
            // item afterwards.
            wb.setItems(getAllItemsIdByWorkbookId(workbookId));
        }
        c.close();
        return wb;
    }

    /**
     * 指定されたIdの問題集をIdと名前のみで返す。
     * members(Ex:問題Item)なし
     * @param workbookId 問題集id
     * @return 問題集 ない場合は空の問題集を返す
     */
    public Workbook getWorkbookWithIdAndNameById(int workbookId) {
        // Used by setLearningSetName for VERSION mode, where only the workbook's name is needed.
        Cursor c = db.query(TABLE_WORKBOOKS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_ID + "=" + workbookId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        Workbook wb = new Workbook();
        if (c != null && c.moveToFirst()) {
            // The workbook type id is not read in this variant and keeps its default value.
            wb.setId(c.getInt(c.getColumnIndex(COL_ID)));
            wb.setName(c.getString(c.getColumnIndex(COL_NAME)));
        }
        c.close();
        return wb;
    }

    /**
     * 指定されたIdの問題集を返す。
     * members(Ex:問題Item)なし
     * @param workbookId 問題集id
     * @return 問題集 ない場合は空の問題集を返す
     */
    public Workbook getWorkbookWithoutItemsById(int workbookId) {
        // Called once per item while building full items, to get the workbook's name for the
        // item's display name.
        Cursor c = db.query(TABLE_WORKBOOKS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_ID + "=" + workbookId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        Workbook wb = new Workbook();
        if (c != null && c.moveToFirst()) {
            wb.setId(c.getInt(c.getColumnIndex(COL_ID)));
            wb.setName(c.getString(c.getColumnIndex(COL_NAME)));
            wb.setWorkbookTypeId(c.getInt(c.getColumnIndex(COL_WB_TYPE_ID)));
        }
        c.close();
        return wb;
    }

    /**
     * 指定された問題集に属するすべての問題を返す。
     * 問題のmembers(選択肢など）を全て含める
     * @param workbookId 問題集id
     * @return 全てのフルセットの問題が入ったリスト
     */
    public List<Item> getAllItemsWithAllMembersByWorkbookId(int workbookId) {
        // No ORDER BY is given, so items come back in whatever order SQLite returns the matching
        // rows.
        Cursor c = db.query(TABLE_ITEMS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_WBID + "=" + workbookId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        List<Item> items = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                Item item = new Item();
                item.setId(c.getInt(c.getColumnIndex(COL_ID)));
                item.setNum(c.getInt(c.getColumnIndex(COL_NUM)));
                // Questions are stored with the two characters backslash and n; unescapeNewLine
                // turns them into real line breaks for display.
                item.setQuestion(unescapeNewLine(c.getString(c.getColumnIndex(COL_ITEMS_QUESTION))));
                // Taken from the argument instead of the row; the WHERE clause guarantees they are
                // equal.
                item.setWorkbookId(workbookId);
                item.setItemTypeId(c.getInt(c.getColumnIndex(COL_ITEM_TYPE_ID)));

                // Splits the stored text into numbers, for example "1,3" becomes [1, 3]; a piece
                // that is not a number makes Integer.valueOf throw NumberFormatException.
                List<Integer> ints = new ArrayList<>();
                String[] correctInts = c.getString(
                        c.getColumnIndex(COL_ITEMS_CORRECT_A_NUMS))
                        .split(DELIMITER);
                for (String str : correctInts) {
                    ints.add(Integer.valueOf(str));
                }
                item.setCorrectAnswerNums(ints);

                item.setImgFileName(c.getString(c.getColumnIndex(COL_ITEMS_IMG_FILE_NAME)));
                // Explanations get the same newline conversion as questions.
                item.setExplanation(unescapeNewLine(c.getString(c.getColumnIndex(COL_ITEMS_EXPLANATION))));
                // Each item runs its own item type query, even when many items share one type.
                item.setItemType(getItemTypeById(item.getItemTypeId()));
                item.setOptions(getAllOptionsByItemId(item.getId()));
                // Builds the display name as workbook name, " - ", and item number, so workbook
                // "A" with num 12 gives "A - 12"; this reads the workbook row again for every
                // item.
                item.setName(getWorkbookWithoutItemsById(item.getWorkbookId()).getName() + " - " + item.getNum());

                items.add(item);

            } while (c.moveToNext());
        }
        c.close();

        return items;
    }

    /**
     * 指定された問題集に属するすべての問題を返す。
     * ItemIdしかない
     * @param workbookId 問題集id
     * @return すべてのId が入ったリスト
     */
    public List<Item> getAllItemsIdByWorkbookId(int workbookId) {
        // Fills only the id of each item; getWorkbookWithItemIdById and
        // getItemsWithUserAnswerIfExistsByWorkbookId rely on this lighter list.
        Cursor c = db.query(TABLE_ITEMS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_WBID + "=" + workbookId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        List<Item> items = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                Item item = new Item();
                item.setId(c.getInt(c.getColumnIndex(COL_ID)));
                items.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    /**
     * 指定されたタイプの問題IDをすべて返す
     * @param itemTypeId アイテム形式id
     * @return Idとユーザー回答（あれば）を持つ問題が入ったリスト
     */
    public List<Item> getItemsWithUserAnswerIfExistsByItemTypeId(int itemTypeId) {
        // Selects every item of the given type; each result carries its id and its latest answer.
        Cursor c = db.query(TABLE_ITEMS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_ITEM_TYPE_ID + "=" + itemTypeId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        List<Item> items = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                Item item = new Item();
                item.setId(c.getInt(c.getColumnIndex(COL_ID)));
                // getUserAnswerWithIdAndIsCorrectByItemId returns null when the item was never
                // answered, so the item's answer may be null.
                item.setUserAnswer(getUserAnswerWithIdAndIsCorrectByItemId(item.getId()));
                items.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    /**
     * 最近不正解だった問題を新しい順に返す（最大100件）。
     * @return ItemIdのみを持つ問題が入ったリスト
     */
    public List<Item> getItemsWithUserAnswerIfExistsWrongAnswerLately() {
        // Keeps at most 100 items whose wrong answers are grouped per item, ordered by the
        // latest wrong answer's createdDateTime.
        Cursor c = db.query(
                true,
                TABLE_USER_ANSWERS,  /* テーブル名  */
                new String[]{                                  // 取得カラム名 projection: null => all column
                        COL_ID, COL_UA_ITEM_ID, COL_IS_CORRECT, "MAX(" + COL_CREATED_DATE_TIME + ") AS " + COL_CREATED_DATE_TIME},
                COL_IS_CORRECT + "=0",  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                COL_UA_ITEM_ID,   /* [String]Group By句  */
                null,  /* [String]HAVING句 */
                COL_CREATED_DATE_TIME + " DESC",   /* [String]ORDER BY句 */
                "100"); /* [String]LIMIT句 */

        // Each row is one item after grouping, so every item appears at most once.
        List<Item> items = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                Item item = new Item();
                // The item id comes from the answer row's itemId column, not from the answer's own
                // id.
                item.setId(c.getInt(c.getColumnIndex(COL_UA_ITEM_ID)));
                items.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    /**
     * 不正解数の多い順に問題を返す。
     * @return ItemIdと不正解数を持つ問題が入ったリスト
     */
    public List<Item> getItemsWithUserAnswerIfExistsWrongAnswerRanking() {
        // Counts the wrong answers per item under the name count.
        Cursor c = db.rawQuery(
                "select " + COL_UA_ITEM_ID + ", count(*) as count from " + TABLE_USER_ANSWERS + " where " + COL_IS_CORRECT + " = 0 group by " + COL_UA_ITEM_ID + " order by count desc;",
                null);

        // The ranking is done by SQL; items with the same count come back in no fixed order
        // between them.
        List<Item> items = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                Item item = new Item();
                // For example, item 5 answered wrong three times and item 9 once gives item 5 with
                // 3 then item 9 with 1; items never answered wrong are absent.
                item.setId(c.getInt(c.getColumnIndex(COL_UA_ITEM_ID)));
                item.setWrongAnswerNums(c.getInt(c.getColumnIndex("count")));
                items.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    /**
     * 指定された問題集に属するすべての問題を返す。
     * @param workbookId 問題集id
     * @return すべての問題が入ったリスト
     */
    public List<Item> getItemsWithUserAnswerIfExistsByWorkbookId(int workbookId) {
        // Runs two queries for the workbook and its item ids, then one answer query per item, and
        // returns the same Item objects the workbook holds.
        Workbook wb = getWorkbookWithItemIdById(workbookId);
        for (Item item : wb.getItems()) {
            // Attaches the item's most recent answer, or null when it has none.
            item.setUserAnswer(getUserAnswerWithIdAndIsCorrectByItemId(item.getId()));
        }
        return wb.getItems();
    }


    /**
     * 指定されたIdの問題を返す。
     * @param itemId アイテムid
     * @return 要求されたIdの問題 ない場合は空の問題
     */
    public Item getItemById(int itemId) {
        // Loads one item with its type, options and display name, but without an answer or color
        // tag.
        Cursor c = db.query(TABLE_ITEMS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_ID + "=" + itemId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        // An id with no row returns the empty Item from the no-argument constructor.
        Item item = new Item();
        if (c != null && c.moveToFirst()) {
            item.setId(c.getInt(c.getColumnIndex(COL_ID)));
            item.setNum(c.getInt(c.getColumnIndex(COL_NUM)));
            item.setQuestion(unescapeNewLine(c.getString(c.getColumnIndex(COL_ITEMS_QUESTION))));
            // Read from the row here, since only the item id is known to this method.
            item.setWorkbookId(c.getInt(c.getColumnIndex(COL_WBID)));
            item.setItemTypeId(c.getInt(c.getColumnIndex(COL_ITEM_TYPE_ID)));

            // Same comma-separated parsing as in getAllItemsWithAllMembersByWorkbookId, with the
            // same NumberFormatException on a non-numeric piece.
            List<Integer> ints = new ArrayList<>();
            String[] correctInts = c.getString(
                    c.getColumnIndex(COL_ITEMS_CORRECT_A_NUMS))
                    .split(DELIMITER);
            for (String str : correctInts) {
                ints.add(Integer.valueOf(str));
            }
            item.setCorrectAnswerNums(ints);

            item.setImgFileName(c.getString(c.getColumnIndex(COL_ITEMS_IMG_FILE_NAME)));
            item.setExplanation(unescapeNewLine(c.getString(c.getColumnIndex(COL_ITEMS_EXPLANATION))));
            item.setItemType(getItemTypeById(item.getItemTypeId()));
            item.setOptions(getAllOptionsByItemId(item.getId()));
            item.setName(getWorkbookWithoutItemsById(item.getWorkbookId()).getName() + " - " + item.getNum());
        }

        c.close();
        return item;
    }

    /**
     * 指定されたIdの問題を返す。
     * @param itemId アイテムid
     * @return 要求されたIdの問題 ない場合は空の問題
     */
    public Item getItemWithAllMemberById(int itemId, int learningSetId) {
        // Loads the same full item as getItemById and adds the answer given within one learning
        // set plus the item's color tag, costing six queries per item.
        Cursor c = db.query(TABLE_ITEMS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_ID + "=" + itemId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        Item item = new Item();
        if (c != null && c.moveToFirst()) {
            item.setId(c.getInt(c.getColumnIndex(COL_ID)));
            item.setNum(c.getInt(c.getColumnIndex(COL_NUM)));
            item.setQuestion(unescapeNewLine(c.getString(c.getColumnIndex(COL_ITEMS_QUESTION))));
            item.setWorkbookId(c.getInt(c.getColumnIndex(COL_WBID)));
            item.setItemTypeId(c.getInt(c.getColumnIndex(COL_ITEM_TYPE_ID)));

            List<Integer> ints = new ArrayList<Integer>();
            String[] correctInts = c.getString(
                    c.getColumnIndex(COL_ITEMS_CORRECT_A_NUMS))
                    .split(DELIMITER);
            for (String str : correctInts) {
                ints.add(Integer.valueOf(str));
            }
            item.setCorrectAnswerNums(ints);

            item.setImgFileName(c.getString(c.getColumnIndex(COL_ITEMS_IMG_FILE_NAME)));
            item.setExplanation(unescapeNewLine(c.getString(c.getColumnIndex(COL_ITEMS_EXPLANATION))));
            item.setItemType(getItemTypeById(item.getItemTypeId()));
            item.setOptions(getAllOptionsByItemId(item.getId()));
            item.setName(getWorkbookWithoutItemsById(item.getWorkbookId()).getName() + " - " + item.getNum());
            // The answer is scoped to this learning set, so answers given in other sets do not
            // appear; with none, an empty UserAnswer is attached.
            item.setUserAnswer(getUserAnswerByItemIdAndLearningSetId(item.getId(), learningSetId));
            // The color tag is null when the item has never been tagged.
            item.setColorTag(getColorTagByItemId(item.getId()));
        }

        c.close();
        return item;
    }

    /**
     * すべての問題の数を返す
     * @return すべての問題の数
     */
    public int getItemsRowCount() {
        // queryNumEntries returns a long count of all rows; it is narrowed to int for callers.
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_ITEMS);
    }

    /**
     * 問題集Idから問題数を返す
     * @param workbookId 問題集のID
     * @return 問題集に属する問題の数
     */
    public int getItemCountByWorkbookId(int workbookId) {
        // count(*) always yields exactly one row, so moveToNext succeeds and a workbook without
        // items gives 0.
        String sql = "SELECT count(*) FROM " + TABLE_ITEMS + " WHERE " + COL_WBID + " = " + workbookId;
        Cursor c = db.rawQuery(sql, null);
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /**
     * アイテム形式IDから問題数を返す
     *
     * @param itemTypeId アイテム形式のID
     * @return アイテム形式に属する問題の数
     */
    public int getItemCountByItemTypeId(int itemTypeId) {
        // Same single-row count as getItemCountByWorkbookId, filtered on the item type column.
        String sql = "SELECT count(*) FROM " + TABLE_ITEMS + " WHERE " + COL_ITEM_TYPE_ID + " = " + itemTypeId;
        Cursor c = db.rawQuery(sql, null);
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /**
     * 指定された問題に属するすべての選択肢を返す。
     * @param itemId 問題ID
     * @return 全ての選択肢のリスト
     */
    public List<Option> getAllOptionsByItemId(int itemId) {

        // Options come back in row order, since no ORDER BY is given; their num field carries the
        // option number compared against answer numbers.
        Cursor c = db.query(TABLE_OPTIONS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_ITEM_ID + "=" + itemId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        List<Option> options = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                Option optn = new Option();
                optn.setId(c.getInt(c.getColumnIndex(COL_ID)));
                optn.setNum(c.getInt(c.getColumnIndex(COL_NUM)));
                optn.setText(c.getString(c.getColumnIndex(COL_TEXT)));
                // The item id is taken from the argument; the WHERE clause makes it equal to the
                // row's value.
                optn.setItemId(itemId);
                options.add(optn);

            } while (c.moveToNext());
        }
        c.close();
        return options;
    }

    /* *******************************************************************/
    /*                            item_types                             */
    /* *******************************************************************/

    /**
     * すべての問題形式を返す。
     * @return すべての問題形式が入ったリスト
     */
    public List<ItemType> getAllItemTypes() {
        // Reads id and name of every item type, unordered.
        Cursor c = db.query(TABLE_ITEM_TYPES,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                null,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        List<ItemType> itemTypes = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                ItemType it = new ItemType();
                it.setId(c.getInt(c.getColumnIndex(COL_ID)));
                it.setName(c.getString(c.getColumnIndex(COL_NAME)));
                itemTypes.add(it);
            } while (c.moveToNext());
        }
        c.close();
        return itemTypes;
    }

    /**
     * idを指定して、問題形式を返す。
     * @param itemTypeId 問題形式
     * @return ない場合は空の問題形式を返す。
     */
    public ItemType getItemTypeById(int itemTypeId) {

        Cursor c = db.query(TABLE_ITEM_TYPES,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_ID + "=" + itemTypeId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        // A missing id returns the empty ItemType from the no-argument constructor.
        ItemType it = new ItemType();
        if (c != null && c.moveToFirst()) {
            it.setId(c.getInt(c.getColumnIndex(COL_ID)));
            it.setName(c.getString(c.getColumnIndex(COL_NAME)));
        }
        c.close();
        return it;
    }

    /* *******************************************************************/
    /*                            userAnswers                            */
    /* *******************************************************************/

    /**
     * すべてのユーザー回答を返す。
     * @return すべてのユーザー回答が入ったリスト
     */
    public List<UserAnswer> getAllUserAnswers() {
        // Reads every answer row with all fields, unordered.
        Cursor c = db.query(TABLE_USER_ANSWERS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                null,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        List<UserAnswer> userAnswers = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                UserAnswer ua = new UserAnswer();
                ua.setId(c.getInt(c.getColumnIndex(COL_ID)));

                // answerNums is stored comma-joined by saveUserAnswer, so "2,4" becomes [2, 4].
                List<Integer> ansNums = new ArrayList<Integer>();
                String[] splittedAnswer =
                        c.getString(c.getColumnIndex(COL_ANSWER_NUMS))
                                .split(DELIMITER);
                for (String str : splittedAnswer) {
                    ansNums.add(Integer.valueOf(str));
                }
                ua.setAnswerNums(ansNums);

                ua.setItemId(c.getInt(c.getColumnIndex(COL_UA_ITEM_ID)));
                ua.setWorkbookId(c.getInt(c.getColumnIndex(COL_WBID)));
                ua.setLearningSetId(c.getInt(c.getColumnIndex(COL_LEARNING_SET_ID)));
                // isCorrect is stored as an integer; any non-zero value reads as true.
                ua.setIsCorrect((c.getInt(c.getColumnIndex(COL_IS_CORRECT))) != 0);
                ua.setCreatedDateTime(c.getLong(c.getColumnIndex(COL_CREATED_DATE_TIME)));
                userAnswers.add(ua);
            } while (c.moveToNext());
        }
        c.close();
        return userAnswers;

    }

    /**
     * 問題idと学習セットidを指定して、ユーザーの回答を取得する。
     * @param itemId 問題ID
     * @return ない場合は空の回答を返す。
     */
    public UserAnswer getUserAnswerByItemIdAndLearningSetId(int itemId, int learningSetId) {
        // The values are bound through ? placeholders instead of being concatenated into the
        // clause.
        Cursor c = db.query(TABLE_USER_ANSWERS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_UA_ITEM_ID + " = ? AND " + COL_LEARNING_SET_ID + " = ?",  /* [String]WHERE句 */
                new String[]{String.valueOf(itemId), String.valueOf(learningSetId)},  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        // With several answers for the same item and set, the first row SQLite returns is used,
        // since no ORDER BY is given.
        UserAnswer userAnswer = new UserAnswer();
        if (c != null && c.moveToFirst()) {
            userAnswer.setId(c.getInt(c.getColumnIndex(COL_ID)));

            List<Integer> ansNums = new ArrayList<>();
            String[] splittedAnswer =
                    c.getString(c.getColumnIndex(COL_ANSWER_NUMS))
                            .split(DELIMITER);
            for (String str : splittedAnswer) {
                ansNums.add(Integer.valueOf(str));
            }
            userAnswer.setAnswerNums(ansNums);

            userAnswer.setItemId(c.getInt(c.getColumnIndex(COL_UA_ITEM_ID)));
            // All answer fields are filled here, unlike the lighter lookup below that reads only
            // id and correctness.
            userAnswer.setWorkbookId(c.getInt(c.getColumnIndex(COL_WBID)));
            userAnswer.setLearningSetId(c.getInt(c.getColumnIndex(COL_LEARNING_SET_ID)));
            userAnswer.setIsCorrect((c.getInt(c.getColumnIndex(COL_IS_CORRECT))) != 0);
            userAnswer.setCreatedDateTime(c.getLong(c.getColumnIndex(COL_CREATED_DATE_TIME)));
        }
        c.close();
        return userAnswer;
    }

    /**
     * idを指定して、ユーザーの回答を取得する。
     * @param itemId 問題ID
     * @return ない場合nullを返す。
     */
    public UserAnswer getUserAnswerWithIdAndIsCorrectByItemId(int itemId) {
        Cursor c = db.query(TABLE_USER_ANSWERS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_UA_ITEM_ID + " = " + itemId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                COL_CREATED_DATE_TIME + " DESC"); /* [String]ORDER BY句 */

        UserAnswer userAnswer = new UserAnswer();
        // Unlike the other lookups, this returns null when there is no answer, so callers must
        // check for null. With several answers, the latest one is used.
        if (c != null) {
            if (c.moveToFirst()) {
                // Only the id and correctness of that latest answer are filled.
                userAnswer.setId(c.getInt(c.getColumnIndex(COL_ID)));
                userAnswer.setIsCorrect((c.getInt(c.getColumnIndex(COL_IS_CORRECT))) != 0);
            } else {
                userAnswer = null;
            }
        }
        c.close();
        return userAnswer;
    }

    /**
     * Adds one answer row and returns its new row id; insertOrThrow throws SQLException instead of
     * returning -1 when the insert fails.
     */
    public long saveUserAnswer(UserAnswer ua) {
        ContentValues cv = new ContentValues();
        // Joins the chosen numbers with the delimiter, so [2, 4] is stored as "2,4", the form the
        // read methods split.
        cv.put(COL_ANSWER_NUMS, TextUtils.join(DELIMITER, ua.getAnswerNums()));
        cv.put(COL_UA_ITEM_ID, ua.getItemId());
        cv.put(COL_WBID, ua.getWorkbookId());
        cv.put(COL_LEARNING_SET_ID, ua.getLearningSetId());
        // The boolean is stored by SQLite as 1 or 0, which the count queries compare against.
        cv.put(COL_IS_CORRECT, ua.getIsCorrect());
        cv.put(COL_CREATED_DATE_TIME, ua.getCreatedDateTime());
        // Storing the item type with each answer lets the per-type counts filter answers without
        // joining the items table.
        cv.put(COL_ITEM_TYPE_ID, ua.getItemTypeId());
        return db.insertOrThrow(TABLE_USER_ANSWERS, null, cv);
    }

    /**
     * The correlated subquery keeps an answer only when its createdDateTime is the latest for the
     * same item, so it counts items whose latest answer is correct. For example, item 7 wrong at
     * 100 then right at 200, and item 8 right at 50 then wrong at 80, give 1 here and 1 in the
     * wrong count.
     */
    public int getCorrectUserAnswerNumWithoutDuplicate() {
        Cursor c = db.rawQuery(
                "SELECT count(*) FROM " + TABLE_USER_ANSWERS + " AS m WHERE " + COL_CREATED_DATE_TIME + " = (SELECT MAX(" + COL_CREATED_DATE_TIME + ") FROM " + TABLE_USER_ANSWERS + " AS s WHERE m." + COL_UA_ITEM_ID + " = s." + COL_UA_ITEM_ID + ") AND " + COL_IS_CORRECT + " = 1 order by " + COL_UA_ITEM_ID + " asc;",
                null);

        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /**
     * Same latest-answer-per-item filter as getCorrectUserAnswerNumWithoutDuplicate, counting
     * items whose latest answer is wrong.
     */
    public int getWrongUserAnswerNumWithoutDuplicate() {
        Cursor c = db.rawQuery(
                "SELECT count(*) FROM " + TABLE_USER_ANSWERS + " AS m WHERE " + COL_CREATED_DATE_TIME + " = (SELECT MAX(" + COL_CREATED_DATE_TIME + ") FROM " + TABLE_USER_ANSWERS + " AS s WHERE m." + COL_UA_ITEM_ID + " = s." + COL_UA_ITEM_ID + ") AND " + COL_IS_CORRECT + " = 0 order by " + COL_UA_ITEM_ID + " asc;",
                null);

        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /**
     * The latest answer is found across all answers for the item, and then the workbook id of that
     * latest row is checked.
     */
    public int getCorrectUserAnswerNumWithoutDuplicateByWorkbookId(int workbookId) {
        String sql = "SELECT count(*) FROM " + TABLE_USER_ANSWERS + " AS m WHERE " + COL_CREATED_DATE_TIME + " = (SELECT MAX(" + COL_CREATED_DATE_TIME + ") FROM " + TABLE_USER_ANSWERS + " AS s WHERE m." + COL_UA_ITEM_ID + " = s." + COL_UA_ITEM_ID + ") AND " + COL_IS_CORRECT + " = 1 AND " + COL_WBID + " = " + workbookId + " order by " + COL_UA_ITEM_ID + " asc;";
        Cursor c = db.rawQuery(sql, null);
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /**
     * Wrong-answer version of the per-workbook count, using the same latest-answer filter.
     */
    public int getWrongUserAnswerNumWithoutDuplicateByWorkbookId(int workbookId) {
        String sql = "SELECT count(*) FROM " + TABLE_USER_ANSWERS + " AS m WHERE " + COL_CREATED_DATE_TIME + " = (SELECT MAX(" + COL_CREATED_DATE_TIME + ") FROM " + TABLE_USER_ANSWERS + " AS s WHERE m." + COL_UA_ITEM_ID + " = s." + COL_UA_ITEM_ID + ") AND " + COL_IS_CORRECT + " = 0 AND " + COL_WBID + " = " + workbookId + " order by " + COL_UA_ITEM_ID + " asc;";
        Cursor c = db.rawQuery(sql, null);
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /**
     * Filters on the itemTypeId that saveUserAnswer writes into each answer row.
     */
    public int getCorrectUserAnswerNumWithoutDuplicateByItemTypeId(int itemTypeId) {
        String sql = "SELECT count(*) FROM " + TABLE_USER_ANSWERS + " AS m WHERE " + COL_CREATED_DATE_TIME + " = (SELECT MAX(" + COL_CREATED_DATE_TIME + ") FROM " + TABLE_USER_ANSWERS + " AS s WHERE m." + COL_UA_ITEM_ID + " = s." + COL_UA_ITEM_ID + ") AND " + COL_IS_CORRECT + " = 1 AND " + COL_ITEM_TYPE_ID + " = " + itemTypeId + " order by " + COL_UA_ITEM_ID + " asc;";
        Cursor c = db.rawQuery(sql, null);
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /**
     * Wrong-answer version of the per-type count.
     */
    public int getWrongUserAnswerNumWithoutDuplicateByItemTypeId(int itemTypeId) {
        String sql = "SELECT count(*) FROM " + TABLE_USER_ANSWERS + " AS m WHERE " + COL_CREATED_DATE_TIME + " = (SELECT MAX(" + COL_CREATED_DATE_TIME + ") FROM " + TABLE_USER_ANSWERS + " AS s WHERE m." + COL_UA_ITEM_ID + " = s." + COL_UA_ITEM_ID + ") AND " + COL_IS_CORRECT + " = 0 AND " + COL_ITEM_TYPE_ID + " = " + itemTypeId + " order by " + COL_UA_ITEM_ID + " asc;";
        Cursor c = db.rawQuery(sql, null);
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /* *******************************************************************/
    /*                              learningSets                         */
    /* *******************************************************************/

    /**
     * 終了していないすべての学習セットをItemを含まない形で返す。
     * @return 終了していない学習セットが入ったリスト
     */
    public List<LearningSet> getAllLearningSetsWithNameExcludingFinished() {
        // Every learning set is read and unfinished ones are chosen in Java by the isFinished
        // check below, not by a WHERE clause.
        Cursor c = db.query(TABLE_LEARNING_SETS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                null,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        List<LearningSet> learningSets = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                if (c.getInt(c.getColumnIndex(COL_IS_FINISHED)) == 0) {
                    LearningSet ls = new LearningSet();
                    ls.setId(c.getInt(c.getColumnIndex(COL_ID)));

                    // Only the number of ids is kept, for example "3,8,12" gives 3; the items
                    // themselves are not loaded.
                    String[] itemIdsArray = c.getString(c.getColumnIndex(COL_LS_ITEM_IDS)).split(DELIMITER);
                    ls.setNumItems(itemIdsArray.length);

                    ls.setCreatedDateTime(c.getLong(c.getColumnIndex(COL_CREATED_DATE_TIME)));
                    // The stored text must match a LearningSetModeType constant name, or valueOf
                    // throws IllegalArgumentException.
                    ls.setLearningSetModeType(
                            LearningSetModeType.valueOf(
                                    c.getString(c.getColumnIndex(COL_LS_LEARNING_SET_MODE_TYPE))));
                    ls.setLearningSetModeTypeId(c.getInt(c.getColumnIndex(COL_LS_LEARNING_SET_MODE_TYPE_ID)));
                    ls.setRandom((c.getInt(c.getColumnIndex(COL_LS_IS_RANDOM)) != 0));
                    ls.setNotAnsweredMode(c.getInt(c.getColumnIndex(COL_LS_IS_NOT_ANSWER_MODE)) != 0);
                    ls.setFinished((c.getInt(c.getColumnIndex(COL_IS_FINISHED))) != 0);
                    // Must run after the mode type and mode type id are set, because the name is
                    // chosen by switching on them.
                    setLearningSetName(ls);

                    ls.setLastAnsweredIndex(c.getInt(c.getColumnIndex(COL_LAST_ANSWER_INDEX)));
                    ls.setFinishedDateTime(c.getLong(c.getColumnIndex(COL_FINISHED_DATE_TIME)));
                    learningSets.add(ls);
                }
            } while (c.moveToNext());
        }
        c.close();
        return learningSets;
    }

    /**
     * Finished sets are chosen in Java the same way and also carry numCorrectAnswers, which is not
     * read for unfinished sets.
     */
    public List<LearningSet> getAllLearningSetsWithNameOnlyFinished() {
        Cursor c = db.query(TABLE_LEARNING_SETS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                null,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        List<LearningSet> learningSets = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                if (c.getInt(c.getColumnIndex(COL_IS_FINISHED)) != 0) {
                    LearningSet ls = new LearningSet();
                    ls.setId(c.getInt(c.getColumnIndex(COL_ID)));

                    String[] itemIdsArray = c.getString(c.getColumnIndex(COL_LS_ITEM_IDS)).split(DELIMITER);
                    ls.setNumItems(itemIdsArray.length);

                    ls.setCreatedDateTime(c.getLong(c.getColumnIndex(COL_CREATED_DATE_TIME)));
                    ls.setLearningSetModeType(
                            LearningSetModeType.valueOf(
                                    c.getString(c.getColumnIndex(COL_LS_LEARNING_SET_MODE_TYPE))));
                    ls.setLearningSetModeTypeId(c.getInt(c.getColumnIndex(COL_LS_LEARNING_SET_MODE_TYPE_ID)));
                    ls.setRandom((c.getInt(c.getColumnIndex(COL_LS_IS_RANDOM)) != 0));
                    ls.setNotAnsweredMode(c.getInt(c.getColumnIndex(COL_LS_IS_NOT_ANSWER_MODE)) != 0);
                    ls.setFinished((c.getInt(c.getColumnIndex(COL_IS_FINISHED))) != 0);
                    setLearningSetName(ls);

                    ls.setLastAnsweredIndex(c.getInt(c.getColumnIndex(COL_LAST_ANSWER_INDEX)));
                    ls.setFinishedDateTime(c.getLong(c.getColumnIndex(COL_FINISHED_DATE_TIME)));
                    // numCorrectAnswers is written only when a set is marked finished, which is
                    // why it is read in this method and not in the unfinished one.
                    ls.setNumCorrectAnswers(c.getInt(c.getColumnIndex(COL_NUM_CORRECT_ANSWERS)));
                    learningSets.add(ls);
                }
            } while (c.moveToNext());
        }
        c.close();
        return learningSets;
    }

    /**
     * 学習モードの種類に応じた表示名を学習セットに設定する。
     */
    private void setLearningSetName(LearningSet ls) {
        // Names are built as a localized label, ": ", and a detail; mode types and ids not covered
        // by the switch leave the name unchanged.
        Workbook wb;
        switch (ls.getLearningSetModeType()) {
            case VERSION:
                // In VERSION mode the mode type id is a workbook id, and the workbook's name
                // becomes the detail.
                wb = getWorkbookWithIdAndNameById(ls.getLearningSetModeTypeId());
                ls.setName(
                        mContext.getString(R.string.by_workbook_version)
                                + ": "
                                + wb.getName());
                break;
            case ITEM_TYPE:
                // In ITEM_TYPE mode the mode type id is an item type id; a missing type gives the
                // empty ItemType's name.
                ItemType it = getItemTypeById(ls.getLearningSetModeTypeId());
                ls.setName(mContext.getString(R.string.by_item_type) + ": " + it.getName());
                break;
            case OVERCOME_WEAKNESS:
                // For OVERCOME_WEAKNESS the id picks the list: 1 is recent wrong answers, 2 is the
                // wrong-answer ranking; other ids leave the name unset.
                switch (ls.getLearningSetModeTypeId()) {
                    case 1:
                        ls.setName(
                                mContext.getString(R.string.overcome_weakness)
                                        + ": "
                                        + mContext.getString(R.string.wrong_answer_lately));
                        break;
                    case 2:
                        ls.setName(
                                mContext.getString(R.string.overcome_weakness)
                                        + ": "
                                        + mContext.getString(R.string.wrong_answer_ranking));
                        break;
                }
                break;
            case COLOR_TAG:
                // For COLOR_TAG the id picks the color: 1 is red, 2 yellow, 3 blue; other ids
                // leave the name unset.
                switch (ls.getLearningSetModeTypeId()) {
                    case 1:
                        ls.setName(
                                mContext.getString(R.string.color_tag)
                                        + ": "
                                        + mContext.getString(R.string.color_tag_red));
                        break;
                    case 2:
                        ls.setName(
                                mContext.getString(R.string.color_tag)
                                        + ": "
                                        + mContext.getString(R.string.color_tag_yellow));
                        break;
                    case 3:
                        ls.setName(
                                mContext.getString(R.string.color_tag)
                                        + ": "
                                        + mContext.getString(R.string.color_tag_blue));
                        break;
                }
                break;
        }
    }

    /**
     * 指定されたIdの学習セットをmembers(Ex:問題Item）を含む形で返す。
     * @return 学習セットが存在する場合は、その学習セット、そうでない場合は空の学習セットを返す。
     */
    public LearningSet getLearningSetWithAllMembersById(int learningSetId) {
        // Loads one learning set with full items; a missing id returns the empty LearningSet from
        // the no-argument constructor.
        Cursor c = db.query(TABLE_LEARNING_SETS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_ID + "=" + learningSetId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */


        LearningSet ls = new LearningSet();
        if (c != null && c.moveToFirst()) {
            ls.setId(c.getInt(c.getColumnIndex(COL_ID)));
            ls.setCreatedDateTime(c.getLong(c.getColumnIndex(COL_CREATED_DATE_TIME)));

            List<Item> items = new ArrayList<>();
            // Ids are read in stored order, so items keep the order they had when the set was
            // saved.
            String[] itemIdsArray = c.getString(c.getColumnIndex(COL_LS_ITEM_IDS)).split(DELIMITER);
            for (String idStr : itemIdsArray) {
                // Empty pieces are skipped, so a set saved with no items, stored as "", loads an
                // empty list.
                if (idStr.length() != 0) {
                    // Each item is loaded with this set's id so its attached answer belongs to
                    // this set; with six queries per item, a 20-item set costs about 121 queries.
                    Item it = getItemWithAllMemberById(Integer.parseInt(idStr), ls.getId());
                    items.add(it);
                }
            }
            ls.setItems(items);

            ls.setLearningSetModeType(
                    LearningSetModeType.valueOf(c.getString(c.getColumnIndex(COL_LS_LEARNING_SET_MODE_TYPE))));
            ls.setLearningSetModeTypeId(c.getInt(c.getColumnIndex(COL_LS_LEARNING_SET_MODE_TYPE_ID)));
            ls.setRandom((c.getInt(c.getColumnIndex(COL_LS_IS_RANDOM)) != 0));
            ls.setNotAnsweredMode(c.getInt(c.getColumnIndex(COL_LS_IS_NOT_ANSWER_MODE)) != 0);
            ls.setLastAnsweredIndex(c.getInt(c.getColumnIndex(COL_LAST_ANSWER_INDEX)));
            ls.setFinished(c.getInt(c.getColumnIndex(COL_IS_FINISHED)) != 0);
            // Runs after mode type and id are set, since the name depends on them.
            setLearningSetName(ls);
            ls.setFinishedDateTime(c.getLong(c.getColumnIndex(COL_FINISHED_DATE_TIME)));
            ls.setNumCorrectAnswers(c.getInt(c.getColumnIndex(COL_NUM_CORRECT_ANSWERS)));
        }
        c.close();
        return ls;
    }

    /**
     * 学習セットの保存
     * @param learningSet 保存する学習セット
     * @return 追加したlearningSetのid
     */
    public long saveLearningSet(LearningSet learningSet) {
        // Builds the item id text by hand: ids 3, 8, 12 give "3,8,12," and the trailing comma is
        // then dropped to leave "3,8,12".
        String strToBeSaved = "";
        String delimiter = ",";
        for (Item item : learningSet.getItems()) {
            int itemId = item.getId();
            strToBeSaved += String.valueOf(itemId) + delimiter;
        }
        // With no items the string stays empty and is stored as "", which
        // getLearningSetWithAllMembersById reads back as no items.
        if (strToBeSaved.length() > 0) {
            strToBeSaved = strToBeSaved.substring(0, strToBeSaved.length() - 1);
        }

        ContentValues cv = new ContentValues();
        cv.put(COL_CREATED_DATE_TIME, learningSet.getCreatedDateTime());
        cv.put(COL_LS_ITEM_IDS, strToBeSaved);
        // Stored as the enum's text so the read methods can restore it with
        // LearningSetModeType.valueOf.
        cv.put(COL_LS_LEARNING_SET_MODE_TYPE, learningSet.getLearningSetModeType().toString());
        cv.put(COL_LS_LEARNING_SET_MODE_TYPE_ID, learningSet.getLearningSetModeTypeId());
        // Booleans are stored by SQLite as 1 or 0, matching the non-zero checks used when reading.
        cv.put(COL_LS_IS_RANDOM, learningSet.isRandom());
        cv.put(COL_LS_IS_NOT_ANSWER_MODE, learningSet.isNotAnsweredMode());
        cv.put(COL_LAST_ANSWER_INDEX, learningSet.getLastAnsweredIndex());
        cv.put(COL_IS_FINISHED, learningSet.isFinished());
        cv.put(COL_FINISHED_DATE_TIME, learningSet.getFinishedDateTime());
        // Returns the new row's id, and throws SQLException if the insert fails.
        return db.insertOrThrow(TABLE_LEARNING_SETS, null, cv);
    }

    /**
     * Returns the number of rows changed, so 0 means no learning set has that id.
     */
    public int updateLearningSetLastAnswerIndex(int learningSetId, int newIdx) {
        ContentValues values = new ContentValues();
        values.put(COL_LAST_ANSWER_INDEX, newIdx);
        return db.update(TABLE_LEARNING_SETS, values, COL_ID + " ='" + learningSetId + "'", null);
    }

    /**
     * Stamps finishedDateTime with the current time in milliseconds even when isFinished is false,
     * and records the number of correct answers.
     */
    public int updateLearningSetIsFinished(int learningSetId, boolean isFinished, int numCorrectAnswers) {
        ContentValues values = new ContentValues();
        values.put(COL_IS_FINISHED, isFinished);
        values.put(COL_FINISHED_DATE_TIME, System.currentTimeMillis());
        values.put(COL_NUM_CORRECT_ANSWERS, numCorrectAnswers);
        return db.update(TABLE_LEARNING_SETS, values, COL_ID + " ='" + learningSetId + "'", null);
    }

    /**
     * Only the learningSets row is removed; userAnswers rows that carry this learningSetId are
     * left as they are.
     */
    public void deleteLearningSetById(int learningSetId) {
        db.delete(TABLE_LEARNING_SETS, COL_ID + " ='" + learningSetId + "'", null);
    }


    /* *******************************************************************/
    /*                            userColorTags                          */
    /* *******************************************************************/

    /**
     * idを指定して、問題が持つタグの色を返す。
     * @param itemId 問題Id
     * @return ない場合nullを返す。
     */
    public ColorTag getColorTagByItemId(int itemId) {
        // With more than one tag row for an item, the first row returned decides the color.
        Cursor c = db.query(TABLE_USER_COLOR_TAGS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_ITEM_ID + "=" + itemId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        ColorTag colorTag = null;
        if (c != null && c.moveToFirst()) {
            // The stored text must name a ColorTag constant, or valueOf throws
            // IllegalArgumentException.
            colorTag =
                    ColorTag.valueOf(c.getString(c.getColumnIndex(COL_COLOR_TAG)));
        }
        c.close();
        return colorTag;
    }

    /**
     * 問題にタグの色を保存する。
     * @param colorTag 色
     * @param itemId Id
     */
    public void saveColorTagByItemId(ColorTag colorTag, int itemId) {
        // Works as an upsert: counts existing rows for the item, then updates them or inserts one,
        // so writes made through this method keep at most one tag row per item.
        Cursor c = db.query(TABLE_USER_COLOR_TAGS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_ITEM_ID + "=" + itemId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        boolean doesRecordExist = false;
        if (c != null && (c.getCount() > 0)) {
            doesRecordExist = true;
        }
        c.close();

        if (doesRecordExist) { /* 指定したidのレコードがすでに存在するので更新 */
            ContentValues values = new ContentValues();
            // The tag is stored as its String.valueOf text, the same text getColorTagByItemId
            // passes to ColorTag.valueOf.
            values.put(COL_COLOR_TAG, String.valueOf(colorTag));
            db.update(TABLE_USER_COLOR_TAGS, values, COL_ITEM_ID + " ='" + itemId + "'", null);
        } else { /* 新規に保存 */
            ContentValues values = new ContentValues();
            values.put(COL_ITEM_ID, itemId);
            values.put(COL_COLOR_TAG, String.valueOf(colorTag));
            db.insertOrThrow(TABLE_USER_COLOR_TAGS, null, values);
        }
    }

    /**
     * Returns up to 100 items carrying the given tag, one per item thanks to the GROUP BY, in
     * ascending item id.
     */
    public List<Item> getItemIdsByColorTag(ColorTag colorTag) {
        List<Item> items = new ArrayList<>();
        Cursor c = db.query(
                true, /* true: DISTINCT */
                TABLE_USER_COLOR_TAGS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_COLOR_TAG + "=?",  /* [String]WHERE句 */
                new String[]{String.valueOf(colorTag)},  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                COL_ITEM_ID,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                COL_ITEM_ID + " ASC",  /* [String]ORDER BY句 */
                "100"); /* [String]LIMIT句 */

        if (c != null && c.moveToFirst()) {
            do {
                Item item = new Item();
                item.setId(c.getInt(c.getColumnIndex(COL_ITEM_ID)));
                items.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    public int getColorTagNumByColorTag(ColorTag colorTag) {
        // Counts tag rows whose stored text equals the tag's string form, which is the same text
        // saveColorTagByItemId writes.
        String sql = "SELECT count(*) FROM " + TABLE_USER_COLOR_TAGS + " WHERE " + COL_COLOR_TAG + " = '" + colorTag + "';";
        Cursor c = db.rawQuery(sql, null);
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /**
     * Clears all answers and all learning sets together, so answer history and sets are reset at
     * once.
     */
    public void deleteUserAnswers() {
        db.delete(TABLE_USER_ANSWERS, null, null);
        db.delete(TABLE_LEARNING_SETS, null, null);
    }

    /**
     * Removes every item color tag; memo color tags live in other tables and are not touched.
     */
    public void deleteUserColorTags() {
        db.delete(TABLE_USER_COLOR_TAGS, null, null);
    }


    /* *******************************************************************/
    /*                            utilities                              */
    /* *******************************************************************/

    /**
     * 文字列中の「\n」という2文字を改行文字に変換する。
     * @param q 元の文字列
     * @return 改行に変換したもの
     */
    public String unescapeNewLine(String q) {
        // The regex matches a backslash followed by n, and the replacement's escaped newline
        // yields a real line break, so the text a\nb becomes a, a newline and b; a null q throws
        // NullPointerException.
        return q.replaceAll("\\\\n", "\\\n");
    }



    /* *******************************************************************/
    /*                               memory_item                         */
    /* *******************************************************************/

    /**
     * すべての重要事項メモを返す。
     * @return すべての重要事項が入ったリスト
     */
    public List<MemoryItem> showAllMemoryItem() {
        // Combines both memo tables with UNION ALL and tags each row 1 or 2; ids can repeat
        // between the tables, so only that tag tells the rows apart.
        String q = "SELECT *from " +
                "(SELECT " + COL_ID + ", " + COL_NUM + ", " + COL_ITEMS_QUESTION + ", " + COL_M_ITEM_TYPE_ID + ", " + COL_ITEMS_IMG_FILE_NAME + ", " + COL_ITEMS_EXPLANATION + ", 1 AS '" + COL_M_ITEMS_USER + "' from " + TABLE_MEMORY_ITEM + " " +
                "UNION ALL " +
                "SELECT " + COL_ID + ", " + COL_NUM + ", " + COL_ITEMS_QUESTION + ", " + COL_M_ITEM_TYPE_ID + ", " + COL_ITEMS_IMG_FILE_NAME + ", " + COL_ITEMS_EXPLANATION + ", 2 AS '" + COL_M_ITEMS_USER + "' from " + TABLE_MEMORY_ITEM_USER + ") " +
                "AS 'tblmItems';";
        return getMemoryItem(q);
    }

    /**
     * Both branches share the same union; random mode adds ORDER BY RANDOM(), giving a new shuffle
     * on every call.
     */
    public List<MemoryItem> showMemoryItemByItemTypes(List<String> selectedItemTypes, boolean isRandomMode) {
        String q;
        // If the list holds no non-empty type, the filter is null and the clause reads WHERE null,
        // which matches no rows and gives an empty list.
        if (isRandomMode) {
            q =
                    /* all items sorted randomly */
                    "SELECT *from " +
                            "(SELECT " + COL_ID + ", " + COL_NUM + ", " + COL_ITEMS_QUESTION + ", " + COL_M_ITEM_TYPE_ID + ", " + COL_ITEMS_IMG_FILE_NAME + ", " + COL_ITEMS_EXPLANATION + ", 1 AS '" + COL_M_ITEMS_USER + "' from " + TABLE_MEMORY_ITEM + " " +
                            "UNION ALL " +
                            "SELECT " + COL_ID + ", " + COL_NUM + ", " + COL_ITEMS_QUESTION + ", " + COL_M_ITEM_TYPE_ID + ", " + COL_ITEMS_IMG_FILE_NAME + ", " + COL_ITEMS_EXPLANATION + ", 2 AS '" + COL_M_ITEMS_USER + "' from " + TABLE_MEMORY_ITEM_USER + ") " +
                            "AS 'tblmItems' " +
                            "WHERE " + filterItemTypeMemoryItems(selectedItemTypes) + " " +
                            "ORDER BY RANDOM();";
        } else {
            q =
                    /* no explicit ordering */
                    "SELECT *from " +
                            "(SELECT " + COL_ID + ", " + COL_NUM + ", " + COL_ITEMS_QUESTION + ", " + COL_M_ITEM_TYPE_ID + ", " + COL_ITEMS_IMG_FILE_NAME + ", " + COL_ITEMS_EXPLANATION + ", 1 AS '" + COL_M_ITEMS_USER + "' from " + TABLE_MEMORY_ITEM + " " +
                            "UNION ALL " +
                            "SELECT " + COL_ID + ", " + COL_NUM + ", " + COL_ITEMS_QUESTION + ", " + COL_M_ITEM_TYPE_ID + ", " + COL_ITEMS_IMG_FILE_NAME + ", " + COL_ITEMS_EXPLANATION + ", 2 AS '" + COL_M_ITEMS_USER + "' from " + TABLE_MEMORY_ITEM_USER + ") " +
                            "AS 'tblmItems' " +
                            "WHERE " + filterItemTypeMemoryItems(selectedItemTypes) + ";";
        }
        return getMemoryItem(q);
    }

    /**
     * formattedColors is raw SQL from filterColorMemoryItems and is placed in both halves of the
     * union; if it is null, the clause becomes AND (null) and no rows match.
     */
    public List<MemoryItem> showMemoryItemByItemTypesAndColor(
            List<String> selectedItemTypes,
            String formattedColors,
            boolean isRandomMode) {
        String q;
        if (isRandomMode) {
            // Each half joins a memo table to its own tag table by id equal to mItemId, so memos
            // without a tag row are left out of these results.
            q =
                    "SELECT *from (" +
                            "SELECT " + TABLE_MEMORY_ITEM + "." + COL_ID + ", " + TABLE_MEMORY_ITEM + "." + COL_NUM + ", " + TABLE_MEMORY_ITEM + "." + COL_ITEMS_QUESTION + ", " + TABLE_MEMORY_ITEM + "." + COL_M_ITEM_TYPE_ID + ", " + TABLE_MEMORY_ITEM + "." + COL_ITEMS_IMG_FILE_NAME + ", " + TABLE_MEMORY_ITEM + "." + COL_ITEMS_EXPLANATION + ", 1 AS '" + COL_M_ITEMS_USER + "' " +
                            "from " + TABLE_MEMORY_ITEM + ", " + TABLE_M_USER_COLOR_TAGS + " " +
                            "WHERE " + TABLE_MEMORY_ITEM + "." + COL_ID + " = " + TABLE_M_USER_COLOR_TAGS + "." + COL_M_ITEM_ID + " " +
                            "AND (" + formattedColors + ")" +
                            "UNION ALL " +
                            "SELECT " + TABLE_MEMORY_ITEM_USER + "." + COL_ID + ", " + TABLE_MEMORY_ITEM_USER + "." + COL_NUM + ", " + TABLE_MEMORY_ITEM_USER + "." + COL_ITEMS_QUESTION + ", " + TABLE_MEMORY_ITEM_USER + "." + COL_M_ITEM_TYPE_ID + ", " + TABLE_MEMORY_ITEM_USER + "." + COL_ITEMS_IMG_FILE_NAME + ", " + TABLE_MEMORY_ITEM_USER + "." + COL_ITEMS_EXPLANATION + ", 2 AS '" + COL_M_ITEMS_USER + "' " +
                            "from " + TABLE_MEMORY_ITEM_USER + ", " + TABLE_M_USER_COLOR_TAGS_USER + " " +
                            "WHERE " + TABLE_MEMORY_ITEM_USER + "." + COL_ID + " = " + TABLE_M_USER_COLOR_TAGS_USER + "." + COL_M_ITEM_ID + " " +
                            "AND (" + formattedColors + ")" +
                            ") AS '" + "tblmItems" + "' " +
                            "WHERE (" + filterItemTypeMemoryItems(selectedItemTypes) + ") " +
                            " ORDER BY RANDOM();";
        } else {
            // Same query as the random branch without the final ORDER BY, so rows come back in
            // whatever order SQLite produces.
            q =
                    "SELECT *from (" +
                            "SELECT " + TABLE_MEMORY_ITEM + "." + COL_ID + ", " + TABLE_MEMORY_ITEM + "." + COL_NUM + ", " + TABLE_MEMORY_ITEM + "." + COL_ITEMS_QUESTION + ", " + TABLE_MEMORY_ITEM + "." + COL_M_ITEM_TYPE_ID + ", " + TABLE_MEMORY_ITEM + "." + COL_ITEMS_IMG_FILE_NAME + ", " + TABLE_MEMORY_ITEM + "." + COL_ITEMS_EXPLANATION + ", 1 AS '" + COL_M_ITEMS_USER + "' " +
                            "from " + TABLE_MEMORY_ITEM + ", " + TABLE_M_USER_COLOR_TAGS + " " +
                            "WHERE " + TABLE_MEMORY_ITEM + "." + COL_ID + " = " + TABLE_M_USER_COLOR_TAGS + "." + COL_M_ITEM_ID + " " +
                            "AND (" + formattedColors + ")" +
                            "UNION ALL " +
                            "SELECT " + TABLE_MEMORY_ITEM_USER + "." + COL_ID + ", " + TABLE_MEMORY_ITEM_USER + "." + COL_NUM + ", " + TABLE_MEMORY_ITEM_USER + "." + COL_ITEMS_QUESTION + ", " + TABLE_MEMORY_ITEM_USER + "." + COL_M_ITEM_TYPE_ID + ", " + TABLE_MEMORY_ITEM_USER + "." + COL_ITEMS_IMG_FILE_NAME + ", " + TABLE_MEMORY_ITEM_USER + "." + COL_ITEMS_EXPLANATION + ", 2 AS '" + COL_M_ITEMS_USER + "' " +
                            "from " + TABLE_MEMORY_ITEM_USER + ", " + TABLE_M_USER_COLOR_TAGS_USER + " " +
                            "WHERE " + TABLE_MEMORY_ITEM_USER + "." + COL_ID + " = " + TABLE_M_USER_COLOR_TAGS_USER + "." + COL_M_ITEM_ID + " " +
                            "AND (" + formattedColors + ")" +
                            ") AS '" + "tblmItems" + "' " +
                            "WHERE (" + filterItemTypeMemoryItems(selectedItemTypes) + ");";
        }
        return getMemoryItem(q);
    }

    /**
     * Groups by item type in each half and again over the union, giving one row per type; which
     * memo stands for a type is not fixed by the query.
     */
    public List<MemoryItem> showMemoryListGroupByItemType() {
        String q =
                "Select *from (" +
                "select  " + COL_ID + ", " + COL_NUM + ", " + COL_ITEMS_QUESTION + ", " + COL_M_ITEM_TYPE_ID + ", " + COL_ITEMS_IMG_FILE_NAME + ", " + COL_ITEMS_EXPLANATION + ", 1 AS '" + COL_M_ITEMS_USER + "' " +
                "from " + TABLE_MEMORY_ITEM + " " +
                "GROUP BY " + COL_M_ITEM_TYPE_ID + " " +
                "UNION ALL Select  " + COL_ID + ", " + COL_NUM + ", " + COL_ITEMS_QUESTION + ", " + COL_M_ITEM_TYPE_ID + ", " + COL_ITEMS_IMG_FILE_NAME + ", " + COL_ITEMS_EXPLANATION + ", 2 AS '" + COL_M_ITEMS_USER + "' " +
                "from " + TABLE_MEMORY_ITEM_USER + " " +
                "GROUP BY " + COL_M_ITEM_TYPE_ID + ") AS 'tblmItems' " +
                "GROUP BY " + COL_M_ITEM_TYPE_ID;
        return getMemoryItem(q);
    }

    /**
     * Looks up a user memo by id and tags it 2, so its color comes from the user tag table.
     */
    public MemoryItem showUserMemoryItemsByID(int questionID) {
        String q =
                "Select " + COL_ID + ", " + COL_NUM + ", " + COL_ITEMS_QUESTION + ", " + COL_M_ITEM_TYPE_ID + ", " + COL_ITEMS_IMG_FILE_NAME + ", " + COL_ITEMS_EXPLANATION + ", 2 AS '" + COL_M_ITEMS_USER + "' " +
                        "from " + TABLE_MEMORY_ITEM_USER + " WHERE " + COL_ID + " = " + questionID;
        return getMemoryItemSingle(q);
    }
    /**
     * Looks up a shipped memo by id and tags it 1, so its color comes from the shipped tag table.
     */
    public MemoryItem showMemoryItemsByID(int questionID) {
        String q =
                "Select " + COL_ID + ", " + COL_NUM + ", " + COL_ITEMS_QUESTION + ", " + COL_M_ITEM_TYPE_ID + ", " + COL_ITEMS_IMG_FILE_NAME + ", " + COL_ITEMS_EXPLANATION + ", 1 AS '" + COL_M_ITEMS_USER + "' " +
                        "from " + TABLE_MEMORY_ITEM + " WHERE " + COL_ID + " = " + questionID;
        return getMemoryItemSingle(q);
    }

    /**
     * Shared by the single-memo lookups; a missing id returns the empty MemoryItem from the
     * no-argument constructor.
     */
    private MemoryItem getMemoryItemSingle(String query) {
        Cursor c = db.rawQuery(query, null);
        MemoryItem memoryItem = new MemoryItem();
        if (c != null && c.moveToFirst()) {
            memoryItem.setId(c.getInt(c.getColumnIndex(COL_ID)));
            memoryItem.setNum(c.getInt(c.getColumnIndex(COL_NUM)));
            memoryItem.setQuestion(unescapeNewLine(c.getString(c.getColumnIndex(COL_ITEMS_QUESTION))));
            memoryItem.setItemTypeId(c.getInt(c.getColumnIndex(COL_M_ITEM_TYPE_ID)));
            memoryItem.setImgFileName(c.getString(c.getColumnIndex(COL_ITEMS_IMG_FILE_NAME)));
            memoryItem.setExplanation(unescapeNewLine(c.getString(c.getColumnIndex(COL_ITEMS_EXPLANATION))));
            memoryItem.setUserMemoryItem(c.getInt(c.getColumnIndex(COL_M_ITEMS_USER)));
            // Reads the user flag first, because it chooses which tag table getColorMemoryItem
            // searches.
            memoryItem.setColorTag(getColorMemoryItem(memoryItem.getId(), memoryItem.getUserMemoryItem()));
        }
        c.close();
        return memoryItem;
    }

    /**
     * Shared by every memo list query; each row must carry the aliased m_userItems column, and
     * each row costs one extra color tag query.
     */
    private List<MemoryItem> getMemoryItem(String query) {
        Cursor c = db.rawQuery(query, null);

        List<MemoryItem> memoryItems = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                MemoryItem memoryItem = new MemoryItem();
                memoryItem.setId(c.getInt(c.getColumnIndex(COL_ID)));
                memoryItem.setNum(c.getInt(c.getColumnIndex(COL_NUM)));
                memoryItem.setQuestion(unescapeNewLine(c.getString(c.getColumnIndex(COL_ITEMS_QUESTION))));
                memoryItem.setItemTypeId(c.getInt(c.getColumnIndex(COL_M_ITEM_TYPE_ID)));
                memoryItem.setImgFileName(c.getString(c.getColumnIndex(COL_ITEMS_IMG_FILE_NAME)));
                memoryItem.setExplanation(unescapeNewLine(c.getString(c.getColumnIndex(COL_ITEMS_EXPLANATION))));
                // The 1 or 2 alias from the query is stored on the memo so later tag lookups and
                // saves pick the right table.
                memoryItem.setUserMemoryItem(c.getInt(c.getColumnIndex(COL_M_ITEMS_USER)));
                memoryItem.setColorTag(getColorMemoryItem(memoryItem.getId(), memoryItem.getUserMemoryItem()));
                memoryItems.add(memoryItem);

            } while (c.moveToNext());
        }
        c.close();

        return memoryItems;
    }

    /**
     * 重要事項のタグの色を返す。
     * @param id 重要事項id
     * @param userTag 1: 既定の重要事項、それ以外: ユーザー作成の重要事項
     * @return ない場合nullを返す。
     */
    public ColorTag getColorMemoryItem(int id, int userTag) {
        Cursor c;
        // Only the value 1 selects the shipped memos' tag table; any other value selects the user
        // table.
        if (userTag == 1) {
            c = db.query(TABLE_M_USER_COLOR_TAGS,  /* テーブル名  */
                    null,  /* [String]取得カラム名 */
                    COL_M_ITEM_ID + "=" + id,  /* [String]WHERE句 */
                    null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                    null,  /* [String]GROUP BY句 */
                    null,  /* [String]HAVING句 */
                    null); /* [String]ORDER BY句 */
        } else {
            c = db.query(TABLE_M_USER_COLOR_TAGS_USER,  /* テーブル名  */
                    null,  /* [String]取得カラム名 */
                    COL_M_ITEM_ID + "=" + id,  /* [String]WHERE句 */
                    null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                    null,  /* [String]GROUP BY句 */
                    null,  /* [String]HAVING句 */
                    null); /* [String]ORDER BY句 */
        }


        ColorTag colorTag = null;
        if (c != null && c.moveToFirst()) {
            // With more than one tag row, the first row returned decides the color; stored text
            // that is not a constant name makes valueOf throw.
            colorTag = ColorTag.valueOf(c.getString(c.getColumnIndex(COL_M_COLOR_TAG)));
        }
        c.close();

        return colorTag;
    }

    /**
     * Same count-then-update-or-insert upsert as saveColorTagByItemId, against the shipped memos'
     * tag table.
     */
    public void saveColorTagByMemoryItemID(ColorTag colorTag, int itemId) {
        Cursor c = db.query(TABLE_M_USER_COLOR_TAGS,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_M_ITEM_ID + "=" + itemId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        boolean doesRecordExist = false;
        if (c != null && (c.getCount() > 0)) {
            doesRecordExist = true;
        }
        c.close();

        if (doesRecordExist) { /* 指定したidのレコードがすでに存在するので更新 */
            ContentValues values = new ContentValues();
            values.put(COL_M_COLOR_TAG, String.valueOf(colorTag));
            db.update(TABLE_M_USER_COLOR_TAGS, values, COL_M_ITEM_ID + "='" + itemId + "'", null);
        } else { /* 新規に保存 */
            ContentValues values = new ContentValues();
            values.put(COL_M_ITEM_ID, itemId);
            values.put(COL_M_COLOR_TAG, String.valueOf(colorTag));
            db.insertOrThrow(TABLE_M_USER_COLOR_TAGS, null, values);
        }
    }

    /**
     * Upsert into the user memos' tag table; insertUserMemoryItem calls it with the new memo's row
     * id.
     */
    public void saveUserColorTagByMemoryItemID(ColorTag colorTag, int itemId) {
        Cursor c = db.query(TABLE_M_USER_COLOR_TAGS_USER,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_M_ITEM_ID + "=" + itemId,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        boolean doesRecordExist = false;
        if (c != null && (c.getCount() > 0)) {
            doesRecordExist = true;
        }
        c.close();

        if (doesRecordExist) { /* 指定したidのレコードがすでに存在するので更新 */
            ContentValues values = new ContentValues();
            values.put(COL_M_COLOR_TAG, String.valueOf(colorTag));
            db.update(TABLE_M_USER_COLOR_TAGS_USER, values, COL_M_ITEM_ID + "='" + itemId + "'", null);
        } else { /* 新規に保存 */
            ContentValues values = new ContentValues();
            values.put(COL_M_ITEM_ID, itemId);
            values.put(COL_M_COLOR_TAG, String.valueOf(colorTag));
            db.insertOrThrow(TABLE_M_USER_COLOR_TAGS_USER, null, values);

        }
    }

    /**
     * For an empty table MAX returns one row holding NULL, which the Android cursor reads as 0
     * with getInt, so the first memo gets num 1.
     */
    public int getMaxNumForUserMemoryItems() {
        int maxNum = 0;

        String q = "SELECT MAX(" + COL_NUM + ") FROM " + TABLE_MEMORY_ITEM_USER + ";";
        Cursor c = db.rawQuery(q, null);
        if (c.moveToNext()) {
            maxNum = c.getInt(0);
        }
        c.close();

        return maxNum;
    }

    public void insertUserMemoryItem(String question, String explanation) {
        // New memos are numbered one past the current highest, so nums run 1, 2, 3 and so on.
        int maxNum = getMaxNumForUserMemoryItems();

        ContentValues values = new ContentValues();
        values.put(COL_NUM, maxNum + 1);
        values.put(COL_ITEMS_QUESTION, question);
        // User memos are always created with item type 1 and no image file.
        values.put(COL_M_ITEM_TYPE_ID, 1);
        values.put(COL_ITEMS_IMG_FILE_NAME, "");
        values.put(COL_ITEMS_EXPLANATION, explanation);

        // The returned row id is narrowed to int and used as the memo's id for the default YELLOW
        // tag, so every new memo appears in color-joined queries.
        long itemId = db.insertOrThrow(TABLE_MEMORY_ITEM_USER, null, values);
        saveUserColorTagByMemoryItemID(ColorTag.YELLOW, (int) itemId);
    }

    /**
     * Only question and explanation change; the memo's num, type and color tag stay as they were.
     */
    public void updateUserMemoryItem(int itemID, String question, String explanation) {
        ContentValues values = new ContentValues();
        values.put(COL_ITEMS_QUESTION, question);
        values.put(COL_ITEMS_EXPLANATION, explanation);

        db.update(TABLE_MEMORY_ITEM_USER, values, COL_ID + "='" + itemID + "'", null);
    }

    /**
     * Finds memos in either table with no tag row and gives each a YELLOW tag in the matching tag
     * table, so they no longer drop out of the color-joined queries.
     */
    public void saveColorTagAsDefaultYellowIfEmptyRecord() {
        String q = "SELECT * from " +
                "(SELECT " + COL_ID + ", " + COL_NUM + ", " + COL_ITEMS_QUESTION + ", " + COL_M_ITEM_TYPE_ID + ", " + COL_ITEMS_IMG_FILE_NAME + ", " + COL_ITEMS_EXPLANATION + ", 1 AS '" + COL_M_ITEMS_USER + "' from " + TABLE_MEMORY_ITEM + " " +
                "WHERE " + COL_ID + " NOT IN(select " + COL_M_ITEM_ID + " FROM " + TABLE_M_USER_COLOR_TAGS + ")" +
                "UNION ALL " +
                "SELECT " + COL_ID + ", " + COL_NUM + ", " + COL_ITEMS_QUESTION + ", " + COL_M_ITEM_TYPE_ID + ", " + COL_ITEMS_IMG_FILE_NAME + ", " + COL_ITEMS_EXPLANATION + ", 2 AS '" + COL_M_ITEMS_USER + "' from " + TABLE_MEMORY_ITEM_USER + " " +
                "WHERE " + COL_ID + " NOT IN(select " + COL_M_ITEM_ID + " FROM " + TABLE_M_USER_COLOR_TAGS_USER + ")" +
                ") AS 'tblmItems';";

        Cursor c = db.rawQuery(q, null);
        if (c != null && c.moveToFirst()) {
            do {
                // The NOT IN filter already picked untagged memos; this lookup checks the row once
                // more before anything is written.
                ColorTag colorTag = getColorMemoryItem(
                        c.getInt(c.getColumnIndex(COL_ID)),
                        c.getInt(c.getColumnIndex(COL_M_ITEMS_USER))
                );

                if (colorTag == null) {
                    // The 1 or 2 alias from the union decides which tag table receives the default
                    // tag.
                    if (c.getInt(c.getColumnIndex(COL_M_ITEMS_USER)) == 1) {
                        saveColorTagByMemoryItemID(
                                ColorTag.YELLOW,
                                c.getInt(c.getColumnIndex(COL_ID))
                        );
                    } else {
                        saveUserColorTagByMemoryItemID(
                                ColorTag.YELLOW,
                                c.getInt(c.getColumnIndex(COL_ID))
                        );

                    }
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Returns the type's name, or an empty string when no type has the id.
     */
    public String getNameMemoryItemType(int id) {
        String nameMemoryType = "";
        Cursor c = db.query(TABLE_M_ITEM_TYPES,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                COL_ID + "=" + id,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        if (c != null && c.moveToFirst()) {
            nameMemoryType = c.getString(c.getColumnIndex(COL_NAME));
        }
        if (c != null) {
            c.close();
        }

        return nameMemoryType;
    }

    /**
     * Collects only the ids of all memo item types, in row order.
     */
    public ArrayList<Integer> getAllMemoryItemTypes() {
        ArrayList<Integer> memoryItemTypes = new ArrayList<>();
        Cursor c = db.query(TABLE_M_ITEM_TYPES,  /* テーブル名  */
                null,  /* [String]取得カラム名 */
                null,  /* [String]WHERE句 */
                null,  /* [String]SQL句で?を使った時、その値に置き換える文字列の配列 */
                null,  /* [String]GROUP BY句 */
                null,  /* [String]HAVING句 */
                null); /* [String]ORDER BY句 */

        if (c != null && c.moveToFirst()) {
            do {
                memoryItemTypes.add(c.getInt(c.getColumnIndex(COL_ID)));

            } while (c.moveToNext());
        }
        c.close();

        return memoryItemTypes;
    }

    /**
     * Counts memos in both tables whose tag matches, through the same id-to-mItemId joins as the
     * color lists.
     */
    public int countColorMemoryItem(ColorTag colorTag) {
        String q = "SELECT count(*) from " +
                "(select *from " + TABLE_MEMORY_ITEM + ", " + TABLE_M_USER_COLOR_TAGS + " " +
                "WHERE " + TABLE_MEMORY_ITEM + "." + COL_ID + " = " + TABLE_M_USER_COLOR_TAGS + "." + COL_M_ITEM_ID + " " +
                "AND " + TABLE_M_USER_COLOR_TAGS + "." + COL_M_COLOR_TAG + " = '" + colorTag + "' " +
                "UNION ALL " +
                "select *from " + TABLE_MEMORY_ITEM_USER + ", " + TABLE_M_USER_COLOR_TAGS_USER + " " +
                "WHERE " + TABLE_MEMORY_ITEM_USER + "." + COL_ID + " = " + TABLE_M_USER_COLOR_TAGS_USER + "." + COL_M_ITEM_ID + " " +
                "AND " + TABLE_M_USER_COLOR_TAGS_USER + "." + COL_M_COLOR_TAG + " = '" + colorTag + "') " +
                "AS 'tblmItem';";
        Cursor c = db.rawQuery(q, null);

        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();

        return count;
    }

    /**
     * Adds the type filter to the color count; when no non-empty type is selected the filter is
     * null, nothing matches and the count is 0.
     */
    public int countColorMemoryItemByItemType(List<String> selectedItemTypes, ColorTag colorTag) {
        String q = "SELECT count(*) from " +
                "(select *from " + TABLE_MEMORY_ITEM + ", " + TABLE_M_USER_COLOR_TAGS + " " +
                "WHERE " + TABLE_MEMORY_ITEM + "." + COL_ID + " = " + TABLE_M_USER_COLOR_TAGS + "." + COL_M_ITEM_ID + " " +
                "AND " + TABLE_M_USER_COLOR_TAGS + "." + COL_M_COLOR_TAG + " = '" + colorTag + "' " +
                "UNION ALL " +
                "select *from " + TABLE_MEMORY_ITEM_USER + ", " + TABLE_M_USER_COLOR_TAGS_USER + " " +
                "WHERE " + TABLE_MEMORY_ITEM_USER + "." + COL_ID + " = " + TABLE_M_USER_COLOR_TAGS_USER + "." + COL_M_ITEM_ID + " " +
                "AND " + TABLE_M_USER_COLOR_TAGS_USER + "." + COL_M_COLOR_TAG + " = '" + colorTag + "') " +
                "AS 'tblmItem' " +
                "WHERE (" + filterItemTypeMemoryItems(selectedItemTypes) + ");";
        Cursor c = db.rawQuery(q, null);

        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();

        return count;
    }

    /**
     * Builds an OR chain of type tests, so ["1", "", "3"] gives mItemTypeId = 1 OR mItemTypeId =
     * 3; empty strings are skipped, and null is returned when nothing remains.
     */
    private String filterItemTypeMemoryItems(List<String> selectedItemTypes) {
        String whereStr = null;

        String[] selectedItemTypesString = selectedItemTypes.toArray(new String[selectedItemTypes.size()]);

        for (int i = 0; i < selectedItemTypesString.length; i++) {
            if (selectedItemTypesString[i] != "" && !selectedItemTypesString[i].equals("")) {
                if (whereStr == null) {
                    // Integer.parseInt throws NumberFormatException on text that is not a number,
                    // so only numeric ids reach the SQL.
                    whereStr = COL_M_ITEM_TYPE_ID + " = " + Integer.parseInt(selectedItemTypesString[i]);
                } else {
                    whereStr = whereStr + " OR " + COL_M_ITEM_TYPE_ID + " = " + Integer.parseInt(selectedItemTypesString[i]);
                }

            }
        }

        return whereStr;
    }

    /**
     * ORs together one equality test on mColorTag per chosen color, using each tag's string form,
     * and returns null when no color is chosen; callers wrap the result in parentheses so the ORs
     * do not bind with their surrounding AND.
     */
    public String filterColorMemoryItems(boolean isRed, boolean isYellow, boolean isBlue) {
        String formattedColors = null;

        if (isRed) {
            formattedColors = COL_M_COLOR_TAG + "='" + ColorTag.RED + "'";
        }

        if (isYellow) {
            if (formattedColors != null && !formattedColors.equals(null)) {
                formattedColors = formattedColors + " OR " + COL_M_COLOR_TAG + "='" + ColorTag.YELLOW + "'";
            } else {
                formattedColors = COL_M_COLOR_TAG + "='" + ColorTag.YELLOW + "'";
            }
        }

        if (isBlue) {
            if (formattedColors != null && !formattedColors.equals(null)) {
                formattedColors = formattedColors + " OR " + COL_M_COLOR_TAG + "='" + ColorTag.BLUE + "'";
            } else {
                formattedColors = COL_M_COLOR_TAG + "='" + ColorTag.BLUE + "'";
            }
        }

        return formattedColors;
    }

    public void deleteUserMemoryItems(int itemID, int deletedNum) {
        // Deletes the memo and its color tag by id. The renumbering below uses deletedNum, not
        // itemID, so deletedNum must be the deleted row's num.
        db.delete(TABLE_MEMORY_ITEM_USER, COL_ID + "=" + itemID, null);
        // The memo's tag row is deleted as well, so no tag stays behind for an id that no longer
        // exists.
        db.delete(TABLE_M_USER_COLOR_TAGS_USER, COL_M_ITEM_ID + "=" + itemID, null);

        // After a row is removed, every user memo with num above deletedNum moves down by one to
        // close the gap. For example, nums 1,2,3,4 with deletedNum 2 become 1,2,3. The update is
        // skipped when the deleted memo was the highest num.
        if (getMaxNumForUserMemoryItems() > deletedNum) {
            db.execSQL("UPDATE " + TABLE_MEMORY_ITEM_USER + " SET " + COL_NUM + " = " + COL_NUM + " - 1 WHERE " + COL_ID + " IN ( " +
                    "SELECT " + COL_ID + " FROM " + TABLE_MEMORY_ITEM_USER + " WHERE " + COL_NUM + " > " + deletedNum + ")");
        }
    }


    /**
     * If the database does not exist yet, it is created from the SQL files in assets. 最初はdbがないのでassetsから作る
     * Also, an update function has been added in case the database version is raised.  また、データベースバーションがあがった時のため、アップデート関数が追加されている
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Creates the initial tables and data when the database does not yet exist.
         */
        private static final String SQL_WORKBOOK_FILE = "sql/wb_org_1.sql";
        /**
         * Run after the initial file on creation and by itself on every upgrade.
         */
        private static final String SQL_WORKBOOK_FILE_UPDATE = "sql/wb_update.sql";
        private final Context mContext;
        private final File mDatabasePath;

        public DatabaseHelper(Context context) {
            // The name and version passed here decide when SQLiteOpenHelper calls onCreate or
            // onUpgrade.
            super(context, DB_NAME, null, DATABASE_VERSION);
            mContext = context;
            mDatabasePath = context.getDatabasePath(DB_NAME);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Running the update file after the initial file leaves a fresh install in the same
            // state as an upgraded one.
            executeEachSqlLine(db, SQL_WORKBOOK_FILE);
            executeEachSqlLine(db, SQL_WORKBOOK_FILE_UPDATE);
        }

        /**
         * When the version number is raised, execute the update sql file.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Neither oldVersion nor newVersion is used; the same update file runs for every
            // upgrade, so its statements have to work on a database at any earlier version.
            executeEachSqlLine(db, SQL_WORKBOOK_FILE_UPDATE);
        }

        /** Execute the assets SQL file one line at a time.
         * assetsのSQLファイルからデータベースを作成するために、１行ずつexecSQLで入れる
         * 読み込みに失敗した場合は何もしない
         * @param db 対象のデータベース
         * @param fileName assets内のSQLファイル名
         */
        private void executeEachSqlLine(SQLiteDatabase db, String fileName) {
            // Each line is passed to execSQL on its own, so every statement in the asset file must
            // fit on a single line; SQLException is not caught here and propagates to the caller.
            String line;
            BufferedReader br = null;
            try {
                // Assets are opened through the context, so the file path is relative to the
                // assets folder.
                br = new BufferedReader(new InputStreamReader(mContext.getAssets().open(fileName)));
                while ((line = br.readLine()) != null) {
                    db.execSQL(line);
                }
            } catch (IOException e) {
            } finally {
                if (br != null) {
                    try {
                        // Closing the reader also closes the asset stream it wraps.
                        br.close();
                    } catch (IOException ex) {/*nothing to do*/}
                }
            }
        }
    }
}
