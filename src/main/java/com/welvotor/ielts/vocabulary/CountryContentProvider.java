/*
 * Serves word lookups from IELTSModel through a read-only content provider. It answers three kinds
 * of request: search suggestions, a word search, and a single word by row id. The constructor
 * builds the UriMatcher, and onCreate prepares and opens the database once. query sends each
 * matched URI to one IELTSModel call, passing selectionArgs through unchanged. getType and every
 * write method throw UnsupportedOperationException.
 */
package com.welvotor.ielts.vocabulary;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.welvotor.ielts.vocabulary.db.IELTSModel;

public class CountryContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.welvotor.ielts.vocabulary.CountryContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/countries");

    private static final int SUGGESTIONS_COUNTRY = 1;
    private static final int SEARCH_COUNTRY = 2;
    private static final int GET_COUNTRY = 3;

    private UriMatcher mUriMatcher;
    /**
     * This field shares its name with its type, and in expressions below the name resolves to the
     * field. That makes calls such as IELTSModel.open() instance calls.
     */
    IELTSModel IELTSModel = null;

    public CountryContentProvider() {
        mUriMatcher = buildUriMatcher();
    }

    private UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Matches the path the Android search framework uses for suggestion queries.
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SUGGESTIONS_COUNTRY);
        matcher.addURI(AUTHORITY, "countries", SEARCH_COUNTRY);
        // '#' matches only a numeric segment, so countries/42 maps to GET_COUNTRY while
        // countries/abc matches nothing.
        matcher.addURI(AUTHORITY, "countries/#", GET_COUNTRY);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        IELTSModel = new IELTSModel(getContext());
        // The database is prepared and opened here, so every later query call can use it directly.
        IELTSModel.createDatabase();
        IELTSModel.open();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = null;
        // A URI that matches no pattern falls through every case, so the method returns null.
        switch (mUriMatcher.match(uri)) {
            case SUGGESTIONS_COUNTRY:
                c = IELTSModel.getCWordsSuggest(selectionArgs);
                break;
            case SEARCH_COUNTRY:
                c = IELTSModel.getWords(selectionArgs);
                break;
            case GET_COUNTRY:
                // For countries/42 this is the string "42", passed on without parsing.
                String rowId = uri.getLastPathSegment();
                c = IELTSModel.getCWord(rowId);
                break;
        }
        return c;
    }



    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI, and callers asking for one get the exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }



    @Override
    public int update(Uri uri, ContentValues values, String selection, String[]
            selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
