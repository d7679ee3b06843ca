/*
 * Robolectric tests for three helpers in the utils package. They check that PreferenceHelper reads
 * back each typed value and string list, with defaults for missing or empty entries. They check
 * that LogHelper keeps one shared instance, filters by level and prefixes the caller's location.
 * They check that DatabaseHelper queries a registered provider with extra URI parameters and
 * returns null when the provider throws.
 */
package com.vellatro.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.vellatro.android.timeralarm.Constants;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferenceHelperKeepsTypedValuesAndLists() {
        PreferenceHelper pref = PreferenceHelper.getInstance("test", null);
        pref.setInt(context, "i", 7);
        // 2^40 is beyond the int range, so this fails if the long is truncated along the way.
        pref.setLong(context, "l", 1L << 40);
        pref.setFloat(context, "f", 1.5f);
        pref.setBoolean(context, "b", true);
        pref.setString(context, "s", "text");
        assertEquals(7, pref.getInt(context, "i", 0));
        assertEquals(1L << 40, pref.getLong(context, "l", 0));
        assertEquals(1.5f, pref.getFloat(context, "f", 0), 0);
        assertTrue(pref.getBoolean(context, "b", false));
        assertEquals("text", pref.getString(context, "s", null));
        assertEquals(3, pref.getInt(context, "missing", 3));
        assertFalse(pref.contains(context, "missing"));

        pref.setList(context, "list", new String[] {"a", "b"});
        assertArrayEquals(new String[] {"a", "b"}, pref.getList(context, "list", null));
        pref.setList(context, "list", new String[0]);
        // An empty array stored as a list reads back as the default, not as an empty array.
        assertArrayEquals(new String[] {"def"}, pref.getList(context, "list", new String[] {"def"}));
    }

    @Test
    public void logHelperPrintsFromItsFirstLevelUp() {
        ShadowLog.clear();
        // getInstance returns the existing Constants.LOG even when asked for another tag and
        // VERBOSE, so the first instance's settings stay in force.
        assertSame(Constants.LOG, LogHelper.getInstance("other", Log.VERBOSE));
        Constants.LOG.v("verbose");
        Constants.LOG.d(UtilsLibraryTest.class, "test", "debug");
        Constants.LOG.i("info");
        Constants.LOG.e(UtilsLibraryTest.class, "test", "error");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TimerAlarm");
        // Only info and error reach the log: the verbose and debug calls are dropped despite the
        // VERBOSE asked for above.
        assertEquals(2, logs.size());
        // Without a class argument, the prefix is taken from the caller's file, line number and
        // method name.
        assertTrue(logs.get(0).msg, logs.get(0).msg.matches("\\[UtilsLibraryTest.java:\\d+ logHelperPrintsFromItsFirstLevelUp\\(\\)\\] info"));
        assertEquals(Log.ERROR, logs.get(1).type);
        // With a class and a method name given, the prefix is "[Class.method()]".
        assertEquals("[UtilsLibraryTest.test()] error", logs.get(1).msg);
    }

    /** A provider as a caller registers it: it answers with the URI it was asked for. */
    public static class EchoProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row whose only column holds the full requested URI, query string included,
         * so the test can read what parameters were added; the path /unsupported throws instead.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().equals("/unsupported")) {
                throw new UnsupportedOperationException("no such table");
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {"uri"});
            cursor.addRow(new Object[] {uri.toString()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void databaseHelperQueryAddsUriParameters() {
        Robolectric.setupContentProvider(EchoProvider.class, "echo");
        DatabaseHelper db = DatabaseHelper.getInstance(Constants.LOG);
        Cursor cursor = db.query(context, Uri.parse("content://echo/items"), DatabaseHelper.ALL_PROJECTS,
                null, null, null, Collections.singletonMap("limit", "1"));
        assertTrue(cursor.moveToFirst());
        assertEquals("content://echo/items?limit=1", cursor.getString(0));
        // The provider's UnsupportedOperationException comes back from the helper as a null cursor
        // rather than propagating.
        assertNull(db.query(context, Uri.parse("content://echo/unsupported"), null, null, null, null));
    }
}
