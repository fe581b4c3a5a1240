/*
 * Exposes the UploadBean table through content URIs so other components can query, insert, update
 * and delete rows. A static UriMatcher sorts each URI into either the whole table or one row,
 * picked by the numeric segment after the table name, and each operation switches on that code.
 * DBlite is created in onCreate, and each data operation fetches a writable database from it.
 * Writes notify observers of the affected URI, and query cursors are registered on their request
 * URI so they can hear those notifications.
 */
package cn.cyvavia.s2_android.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class FirstContentProvider extends ContentProvider {
    private DBlite dBlite;
    /**
     * Assigned by delete and insert only; update and query use their own local database variables
     * instead.
     */
    private SQLiteDatabase db;
    public static final int INCOMING_USER_COLLECTION = 1;
    public static final int INCOMING_USER_SINGLE = 2;
    public static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The # form matches only a digit segment, which becomes the row id.
        uriMatcher.addURI(FirstProviderMetaData.AUTHORITY, "UploadBean", INCOMING_USER_COLLECTION);
        uriMatcher.addURI(FirstProviderMetaData.AUTHORITY, "UploadBean/#", INCOMING_USER_SINGLE);
    }

    @Override
    public String getType(Uri uri) {
        String mimeType = "";
        switch (uriMatcher.match(uri)) {
            case INCOMING_USER_COLLECTION:
                mimeType = FirstProviderMetaData.TableMetaData.CONTENT_TYPE;
                break;

            case INCOMING_USER_SINGLE:
                mimeType = FirstProviderMetaData.TableMetaData.CONTENT_TYPE_ITEM;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        return mimeType;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        this.db=dBlite.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case INCOMING_USER_COLLECTION:
                count = db.delete("UploadBean", where, whereArgs);
                break;
            case INCOMING_USER_SINGLE:
                String id = uri.getPathSegments().get(1);
                count = db.delete("UploadBean", DBlite.RuiXin.uploadBean_id + "=" + id +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Only single-row URIs can be updated; the table URI throws UnsupportedOperationException. The
     * caller's where and whereArgs are ignored, so only the id picks the row.
     */
    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        int match = uriMatcher.match(url);
        SQLiteDatabase db = dBlite.getWritableDatabase();
        switch (match) {
            case INCOMING_USER_SINGLE:
                String segment = url.getPathSegments().get(1);
                long id = Long.parseLong(segment);
                count = db.update("UploadBean", values, DBlite.RuiXin.uploadBean_id + "=" + id,
                        null);
                getContext().getContentResolver().notifyChange(url, null);
                return count;

            default:
                throw new UnsupportedOperationException("Cannot update URL: " + url);

        }
    }

    /**
     * Only the table URI accepts inserts. On success, rowid 7 yields CONTENT_URI/7, and observers
     * of that item URI are notified.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        this.db=dBlite.getWritableDatabase();
        switch(uriMatcher.match(uri)){
            case INCOMING_USER_COLLECTION:
                long rawID = db.insert("UploadBean", DBlite.RuiXin.uploadBean_id, values);
                // db.insert returns -1 on failure; that case falls into the default branch and
                // throws IllegalArgumentException carrying the original URI.
                if (rawID > 0) {
                    uri = ContentUris.withAppendedId(FirstProviderMetaData.TableMetaData.CONTENT_URI,rawID);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return uri;
                }
                default:throw new IllegalArgumentException("Unknown URI" + uri);

        }
    }

    @Override
    public boolean onCreate() {
        dBlite = new DBlite(getContext());
        return true;
    }

    /**
     * An unmatched URI does not throw here as it does in the other operations; the builder is
     * simply left without a table.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)){
            case INCOMING_USER_COLLECTION:
                qb.setTables("UploadBean");
                break;
            case INCOMING_USER_SINGLE:
                qb.setTables("UploadBean");
                // appendWhere is ANDed with the caller's selection, so UploadBean/3 with "type=?"
                // returns only row 3, and only if its type matches.
                qb.appendWhere(DBlite.RuiXin.uploadBean_id+"="+uri.getPathSegments().get(1));
                break;
            default:
                break;
        }
        String orderBy;
        // A null or empty sortOrder falls back to "_id desc", which lists the newest rows first.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = FirstProviderMetaData.TableMetaData.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }
        SQLiteDatabase db;
        db = dBlite.getWritableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, orderBy);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }
}
