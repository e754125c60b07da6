/*
 * Creates and opens the app's single SQLite database through one lazily built SQLiteOpenHelper.
 * onCreate runs only when the database file does not yet exist. It makes a table for each name in
 * TABLES, with a text column of the same name, then the issue, AuthenticationTbl and
 * download-queue tables, each with columns of its own.
 */
package com.valronor.stmj.jat.newsstand.jaac.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's SQLite database, one helper per process.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "jbsm.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, not onCreate, on a database that already
     * exists, so the tables made in onCreate are not rebuilt there.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Tables whose rows the project only stores and hands back: each holds what a row holds in
     * one column named after the table.
     */
    private static final String[] TABLES = {"journal", "article", "journal_link", "config",
            "society_link", "section", "article_media_type", "author", "article_date", "aim_and_scope",
            "editors_and_board", "file_size", "new_aip_table", "highlight_object", "announcements",
            "license", "top_articles", "dates", "open_access", "feed_central_app", "feed_entries",
            "feed_central_journal", "journal_themes", "app_theme", "search_history", "users",
            "journal_user", "push_segment", "push_section"};

    /**
     * Rows hold a download_url and a file_path. AppUtils.handleNetworkOperations reads these rows
     * and deletes them.
     */
    private static final String[] DOWNLOAD_QUEUES = {"sequential_download", "parallel_download"};

    private static DBHelper instance;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * synchronized, so two threads calling at once cannot build two helpers. Later calls return
     * the first helper whatever context they pass.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the long-lived helper from holding on to an activity.
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // For example, "config" gives CREATE TABLE config (_id INTEGER PRIMARY KEY, config
            // TEXT).
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, " + table + " TEXT)");
        }
        // journal_id is the column that the journal and issue LEFT JOIN in DatabaseQueries matches
        // against journal._id.
        db.execSQL("CREATE TABLE issue (_id INTEGER PRIMARY KEY, journal_id INTEGER, issue TEXT)");
        // IpUtils writes a single row here with _id 1 and replaces it with each new answer.
        db.execSQL("CREATE TABLE AuthenticationTbl (_id INTEGER PRIMARY KEY, is_ip_authenticated INTEGER)");
        for (String queue : DOWNLOAD_QUEUES) {
            db.execSQL("CREATE TABLE " + queue + " (_id INTEGER PRIMARY KEY, download_url TEXT, file_path TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version so far.
    }
}
