/*
 * SQLiteOpenHelper for the database file named in FirstProviderMetaData. It creates the one
 * UploadBean table, with column names taken from the nested RuiXin constants. On a version change
 * it drops and recreates that table. FirstContentProvider builds its SQL from the same constants,
 * so renaming one alters both the schema and the provider's queries.
 */
package cn.cyvavia.s2_android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBlite extends SQLiteOpenHelper {

    public DBlite(Context context) {
        super(context, FirstProviderMetaData.DATABASE_NAME, null, FirstProviderMetaData.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist; the autoincrement _id gives each
        // insert a fresh rowid, which the provider's insert turns into an item URI.
        db.execSQL("create table UploadBean("+
                RuiXin.uploadBean_id+" integer primary key autoincrement not null,"+
                RuiXin.name+" text," +
                RuiXin.size+" integer not null,"+
                RuiXin.time+" interger not null," +
                RuiXin.type+" interger not null," +
                RuiXin.progress+" double," +
                RuiXin.path+" text," +
                RuiXin.md5+" text," +
                RuiXin.isDownload+" boolean not null," +
                RuiXin.isLiveing+" boolean not null," +
                RuiXin.isSelected+" boolean not null," +
                RuiXin.success+" boolean not null" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored upload row is discarded before the table is rebuilt, so any version change
        // loses existing records.
        String sql="DROP TABLE IF EXISTS UploadBean";
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Column name constants read by onCreate and by FirstContentProvider's id clauses.
     */
    static class RuiXin{
        static String uploadBean_id = "_id";
        static String name = "name";
        static String size = "size";
        static String time = "time";
        static String type = "type";
        static String progress = "progress";
        static String path = "path";
        static String md5 = "md5";
        static String isDownload = "isDownload";
        static String isLiveing = "isLiveing";
        static String isSelected = "isSelected";
        static String success = "success";
    }
}
