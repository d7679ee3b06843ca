/*
 * Wraps ContentResolver queries behind a process-wide singleton that logs every argument at
 * verbose level through LogHelper, can append URI query parameters, and hands back the resulting
 * Cursor. A missing resolver or an UnsupportedOperationException is logged as an error and turns
 * into a null return, so callers must null-check the cursor.
 */
package com.vellatro.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.Map;

public class DatabaseHelper {

	private static DatabaseHelper instance;
	private LogHelper logHelper;

	public static final String[] ALL_PROJECTS = new String[] { "*" };


	private DatabaseHelper(LogHelper logHelper) {
		this.logHelper = logHelper;
	}

	/**
	 * The first call fixes the LogHelper. Later calls return that same instance and ignore their
	 * argument. A null LogHelper turns all logging off.
	 */
	public static DatabaseHelper getInstance(LogHelper logHelper) {
		if(DatabaseHelper.instance == null) {
			DatabaseHelper.instance = new DatabaseHelper(logHelper);
		}
		return DatabaseHelper.instance;
	}

	private void log(String functionName, String msg) {
		if(logHelper != null) {
			logHelper.v(DatabaseHelper.class, functionName, msg);
		}
	}

	public Cursor query(Context c, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return this.query(c, uri, projection, selection, selectionArgs, sortOrder, null);
	}
	public Cursor query(Context c, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, Map<String, String> queryParameter) {
		Cursor cursor = null;
		this.log("query", String.format("uri=%s", uri==null?"null":uri.toString()));
		this.log("query", String.format("projection=%s", projection==null?"null":Arrays.toString(projection)));
		this.log("query", String.format("selection=%s", selection==null?"null":selection));
		this.log("query", String.format("selectionArgs=%s", selectionArgs==null?"null":Arrays.toString(selectionArgs)));
		this.log("query", String.format("sortOrder=%s", sortOrder==null?"null":sortOrder));
		try {
			ContentResolver resolver = c.getContentResolver();
			if(resolver == null) {
				if(this.logHelper != null) {
					this.logHelper.e("resolver == null");
				}
			} else {
				if(queryParameter != null) {
					for(Map.Entry<String, String> item : queryParameter.entrySet()) {
						uri = uri.buildUpon().appendQueryParameter(item.getKey(), item.getValue())
			            .build();
					}
				}
				cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
			}
		} catch (UnsupportedOperationException ex) {
			if(this.logHelper != null) {
				this.logHelper.e(ex.getMessage());
			}
		}
		return cursor;
	}

}
