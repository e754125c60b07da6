/*
 * Robolectric tests of the content provider at AUTHORITY. They cover insert, update and delete
 * with selection args, repeated _id on two tables, the raw-SQL route and the journal and issue
 * join, batch rollback, and unknown URIs. After each test, resetDatabase closes and drops the
 * DBHelper singleton, so every test starts with a new database. uri, row and resetDatabase are
 * static so that NetworkChangeReceiverTest can reuse them.
 */
package com.valronor.stmj.jat.newsstand.jaac.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JBSMContentProviderTest {

    /**
     * Must match the authority in JBSMContract.BASE_URI, or no provider receives the calls.
     */
    static final String AUTHORITY = "com.valronor.stmj.jat.newsstand.jaac.database.provider";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @After
    public void closeDatabase() throws Exception {
        resetDatabase();
    }

    /**
     * DBHelper's instance outlives the test's application: close it and let the next test open
     * its own.
     */
    public static void resetDatabase() throws Exception {
        // Reads the private static field by its name "instance" through reflection, so renaming
        // the field in DBHelper breaks every test that resets.
        java.lang.reflect.Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DBHelper) instance.get(null)).close();
            // Setting the field to null makes the next DBHelper.getInstance build a new helper.
            instance.set(null, null);
        }
    }

    public static Uri uri(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }

    public static ContentValues row(long id, String column, Object value) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        // String.valueOf turns every value into text, so row(1, "is_ip_authenticated", 1) stores
        // "1".
        values.put(column, String.valueOf(value));
        return values;
    }

    private String values(String table, String column) {
        // Reads one column of every row in _id order, so the results come in a fixed order.
        return rows(resolver.query(uri(table), new String[]{column}, null, null, "_id"));
    }

    private static String rows(Cursor cursor) {
        StringBuilder rows = new StringBuilder();
        try {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Columns are joined by commas and each row ends with ';'. A SQL NULL comes
                    // back from getString as null, and StringBuilder appends it as "null", which
                    // gives "2,J2,null,null;".
                    rows.append(i == 0 ? "" : ",").append(cursor.getString(i));
                }
                rows.append(';');
            }
        } finally {
            cursor.close();
        }
        return rows.toString();
    }

    @Test
    public void roundTripUsesSelectionArgsOnEveryTable() {
        // Each table's value column has the same name as the table, as DBHelper.onCreate creates
        // it.
        for (String table : Arrays.asList("config", "editors_and_board", "aim_and_scope")) {
            resolver.insert(uri(table), row(1, table, "a"));
            resolver.insert(uri(table), row(2, table, "b"));
            ContentValues changed = new ContentValues();
            changed.put(table, "c");
            // The "2" in the selection args binds to the ?, so exactly one row changes.
            assertEquals(table, 1, resolver.update(uri(table), changed, "_id = ?", new String[]{"2"}));
            // Row 1 keeps "a" and row 2 now holds "c", in _id order.
            assertEquals(table, "a;c;", values(table, table));
            assertEquals(table, 1, resolver.delete(uri(table), "_id = ?", new String[]{"1"}));
            assertEquals(table, "c;", values(table, table));
        }
    }

    @Test
    public void repeatedIdReplacesJournalAndLeavesArticle() {
        resolver.insert(uri("journal"), row(1, "journal", "old"));
        // The second insert with the same _id replaces the journal row.
        resolver.insert(uri("journal"), row(1, "journal", "new"));
        resolver.insert(uri("article"), row(1, "article", "old"));
        // For article, the second insert with the same _id leaves the first row in place, as the
        // assertion below shows.
        resolver.insert(uri("article"), row(1, "article", "new"));
        assertEquals("new;", values("journal", "journal"));
        assertEquals("old;", values("article", "article"));
    }

    @Test
    public void rawRoutesRunTheCallersSqlAndJoinJournalsWithIssues() {
        resolver.insert(uri("journal"), row(1, "journal", "J1"));
        resolver.insert(uri("journal"), row(2, "journal", "J2"));
        for (int issue = 10; issue <= 11; issue++) {
            ContentValues values = row(issue, "issue", "I" + issue);
            values.put("journal_id", 1);
            resolver.insert(uri("issue"), values);
        }
        // On this route the selection string is run as SQL. COUNT(*) over the two journals gives
        // the single row "2;".
        assertEquals("2;", rows(resolver.query(uri("article_search_info"), null,
                "SELECT COUNT(*) FROM journal", null, null)));
        // Journal 1 joins its issues 10 and 11. Journal 2 has no issues and gets one row with null
        // issue columns, in journal._id then issue._id order.
        assertEquals("1,J1,10,I10;1,J1,11,I11;2,J2,null,null;",
                rows(resolver.query(uri("JournalJoinIssuesTbl"), null, null, null, null)));
    }

    @Test
    public void applyBatchCommitsAllOrNothing() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(uri("users")).withValues(row(1, "users", "u1")).build());
        batch.add(ContentProviderOperation.newInsert(uri("users")).withValues(row(2, "users", "u2")).build());
        // applyBatch returns one result for each operation.
        assertEquals(2, resolver.applyBatch(AUTHORITY, batch).length);
        assertEquals("u1;u2;", values("users", "users"));

        batch.clear();
        batch.add(ContentProviderOperation.newDelete(uri("users")).build());
        // The unknown URI throws after the delete has already run. Seeing u1 and u2 afterwards
        // shows that the delete was rolled back.
        batch.add(ContentProviderOperation.newInsert(uri("unknown")).withValues(row(3, "users", "u3")).build());
        try {
            resolver.applyBatch(AUTHORITY, batch);
            fail("an unknown URI fails the batch");
        } catch (IllegalArgumentException expected) {
            assertEquals("u1;u2;", values("users", "users"));
        }
    }

    @Test
    public void unknownUriIsRejected() {
        try {
            // The provider must throw IllegalArgumentException for an unknown URI, not return
            // null.
            resolver.insert(uri("unknown"), row(1, "unknown", "x"));
            fail("insert into an unknown URI");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.query(uri("unknown"), null, null, null, null);
            fail("query on an unknown URI");
        } catch (IllegalArgumentException expected) {
        }
    }
}
