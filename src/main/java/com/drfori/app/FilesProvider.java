/*
 * Serves files in the app's external files folder to other apps by content Uri, always read-only
 * whatever mode is asked; the other provider operations do nothing and return null or 0.
 */
package com.drfori.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the app that opens a saved file read it: content://AUTHORITY/NAME is NAME in the app's
 * external files folder.
 */
public final class FilesProvider extends ContentProvider {
    /**
     * MainActivity builds its Uris with this authority, and AppRun picks out the app's own files
     * by it.
     */
    public static final String AUTHORITY = "com.drfori.app.files";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(getContext().getExternalFilesDir(null), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
