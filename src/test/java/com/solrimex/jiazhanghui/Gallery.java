/*
 * Answers media requests during tests. Every query returns one row with a single DATA column
 * holding path. call records its argument in scanned and returns a fixed image URI. insert, delete
 * and update change nothing.
 */
package com.solrimex.jiazhanghui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/** The media provider's answer to the gallery's content URI: the picture's file path. */
public class Gallery extends ContentProvider {
	/**
	 * Both fields are static, so they keep their values from one test to the next unless a test
	 * sets them.
	 */
	public static String path;
	public static String scanned;

	public boolean onCreate() {
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		// The URI, projection, selection and order are ignored, so every query gets the same
		// single row.
		c.addRow(new Object[] { path });
		return c;
	}

	/** The media scanner, asked for a content URI when the camera gets a file to write to. */
	public Bundle call(String method, String arg, Bundle extras) {
		scanned = arg;
		Bundle b = new Bundle();
		// The same URI comes back for every call, whatever the argument.
		b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
		return b;
	}

	public String getType(Uri uri) {
		return "image/jpeg";
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
