/*
 * Opens the local SQLite file talletec.db at schema version 2 and creates the person_info table,
 * which caches profile fields as text columns.
 */
package cn.talletec.attendance.db.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 缓存个人信息的数据库
 */
public class MSqliteHelper extends SQLiteOpenHelper {
    private static final int VERSION = 2;

    /**
     * Ignores its name, factory and version arguments. Like the one-argument constructor, it
     * always opens talletec.db at VERSION.
     */
    public MSqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, "talletec.db", null, VERSION);
    }

    public MSqliteHelper(Context context) {
        super(context, "talletec.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The table has no key or unique constraint, so repeated inserts add duplicate rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS person_info " +
                "(userName  VARCHAR(25)," +
                "userImage  VARCHAR(200) " +
                ",departmentName  VARCHAR(50) " +
                ",userPhone  VARCHAR(25)" +
                ",userNumber  VARCHAR(50) " +
                ",userTelephone  VARCHAR(25) " +
                ",eMail  VARCHAR(50)  " +
                ",faxNumber  VARCHAR(50)  " +
                ",address  VARCHAR(200) " +
                ",mail  VARCHAR(25) )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only reruns onCreate. Its CREATE TABLE IF NOT EXISTS leaves an existing person_info
        // table and its rows untouched.
        if (newVersion > oldVersion) {
            onCreate(db);
        }
    }
}
