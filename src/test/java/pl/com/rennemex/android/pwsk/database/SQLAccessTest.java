/*
 * Tests SQLAccess and the PwskUtils list helpers on an in-memory SQLite table of three branches,
 * built before each test and closed after it. convertToRoundedBracket and convertToNoBracket turn
 * a JSONArray of keys into SQL list text. stamper puts that text in place of a placeholder in a
 * query. countQueryRows, isQueryEmpty and rawQuery then run the query with its bind arguments.
 */
package pl.com.rennemex.android.pwsk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.com.rennemex.android.pwsk.PwskUtils;

/**
 * The dictionary queries: reference lists stamped into SQL, and the counts and emptiness checks
 * that decide which fields and buttons show.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLAccessTest {
    private static final String TAG = "SQLAccessTest";
    private SQLiteDatabase db;
    private SQLAccess sql;

    @Before
    public void setUp() throws Exception {
        // A null path gives an in-memory database, which is gone once it is closed.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table branches (br_pwsk integer, br_description text)");
        // Keys 1, 2 and 3 hold North, South and East, which the counts below rely on.
        db.execSQL("insert into branches values (1,'North'),(2,'South'),(3,'East')");
        sql = new SQLAccess(db);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void referenceListsAreStampedIntoQueries() throws Exception {
        JSONArray refs = new JSONArray("[1,3]");
        String rounded = PwskUtils.convertToRoundedBracket(refs);
        assertEquals("(1,3)", rounded);
        assertEquals(2, sql.countQueryRows(TAG,
                PwskUtils.stamper("select * from branches where (br_pwsk in LIST)", "LIST", rounded), null));
        String plain = PwskUtils.convertToNoBracket(refs);
        assertEquals("1,3", plain);
        // Every occurrence of the placeholder is replaced.
        assertEquals(1, sql.countQueryRows(TAG, PwskUtils.stamper(
                "select * from branches where br_pwsk in (PWSK_REFS) and br_pwsk in (PWSK_REFS) and br_description like ?",
                "PWSK_REFS", plain), new String[]{"%st%"}));

        // An empty list means "no restriction": the rounded list is "" (callers test isEmpty) and
        // the plain list is null (callers test == null); neither is stamped.
        assertEquals("", PwskUtils.convertToRoundedBracket(new JSONArray()));
        assertNull(PwskUtils.convertToNoBracket(new JSONArray()));
    }

    @Test
    public void queriesAreCountedAndEmptyResultsAreCursors() {
        assertEquals(3, sql.countQueryRows(TAG, "select * from branches", null));
        // South exists, so the query is not empty; West has no row, so the next query is.
        assertFalse(sql.isQueryEmpty("select * from branches where br_description=?", new String[]{"South"}));
        assertTrue(sql.isQueryEmpty("select * from branches where br_description=?", new String[]{"West"}));
        // A query that finds nothing still returns a cursor, which try-with-resources closes;
        // moveToFirst on it is false.
        try (Cursor cursor = sql.rawQuery(TAG, "select * from branches where br_pwsk>?", new String[]{"9"})) {
            assertFalse(cursor.moveToFirst());
        }
    }
}
