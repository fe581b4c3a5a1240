/*
 * Holds the constants that DBlite and FirstContentProvider share: the authority, database file
 * name and version, table name, content URI, the two MIME types and the default sort. Raising
 * DATABASE_VERSION makes DBlite drop and recreate the table, losing its rows.
 */
package cn.cyvavia.s2_android.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class FirstProviderMetaData {
    public static final String AUTHORITY = "cn.cyvavia.s2_android.db.FirstContentProvider";
    public static final String DATABASE_NAME = "xUtils.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "UploadBean";

    public static final class TableMetaData implements BaseColumns {
        public static final String TABLE_NAME = "UploadBean";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        /** The MIME types getType returns for the collection and single-row URIs. */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.firstprovider.UploadBean";
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.firstprovider.UploadBean";
        public static final String DEFAULT_SORT_ORDER = "_id desc";
    }
}
