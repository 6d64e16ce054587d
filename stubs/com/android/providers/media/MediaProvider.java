// Stand-in for the device's media store as this legacy app knows it (authority "media"), on SQLite:
// images (_id, _data, mime_type, datetaken) and image thumbnails (_id, image_id, _data). Deleting a
// row deletes its file too. The start and the tests register it for "media" in place of
// Robolectric's own provider, which refuses _data.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;

/**
 * Query, insert and delete route a URI through match: code / 2 picks the table, and an odd code
 * adds _id = last path segment, so media/external/images/media/7 reads images where _id is 7.
 */
public class MediaProvider extends ContentProvider {
    private static final String[] TABLES = {"images", "thumbnails"};
    private static final UriMatcher MATCHER = new UriMatcher( UriMatcher.NO_MATCH );

    static {
        // Even codes are a table, odd codes one row of it.
        MATCHER.addURI( "media", "*/images/media", 0 );
        MATCHER.addURI( "media", "*/images/media/#", 1 );
        MATCHER.addURI( "media", "*/images/thumbnails", 2 );
        MATCHER.addURI( "media", "*/images/thumbnails/#", 3 );
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper( getContext(), "media.db", null, 1 ) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL( "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT, datetaken INTEGER)" );
                db.execSQL( "CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER, _data TEXT)" );
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private int match(Uri uri) {
        int code = MATCHER.match( uri );
        if (code < 0) {
            throw new IllegalArgumentException( "Unknown URI " + uri );
        }
        return code;
    }

    private String where(Uri uri, String selection) {
        return match( uri ) % 2 == 1 ? DatabaseUtils.concatenateWhere( selection, "_id = ?" ) : selection;
    }

    private String[] whereArgs(Uri uri, String[] selectionArgs) {
        return match( uri ) % 2 == 1 ? DatabaseUtils.appendSelectionArgs( selectionArgs, new String[]{uri.getLastPathSegment()} ) : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query( TABLES[match( uri ) / 2], projection, where( uri, selection ),
                whereArgs( uri, selectionArgs ), null, null, sortOrder );
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert( TABLES[match( uri ) / 2], null, values );
        return ContentUris.withAppendedId( uri, id );
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = TABLES[match( uri ) / 2];
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor c = db.query( table, new String[]{"_data"}, where( uri, selection ), whereArgs( uri, selectionArgs ), null, null, null )) {
            while (c.moveToNext()) {
                if (c.getString( 0 ) != null) {
                    new File( c.getString( 0 ) ).delete();
                }
            }
        }
        return db.delete( table, where( uri, selection ), whereArgs( uri, selectionArgs ) );
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates always throw here, whereas the platform's media provider updates rows.
        throw new UnsupportedOperationException( "update is not used by this app" );
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, whereas the platform's media provider gives image MIME types.
        return null;
    }
}
