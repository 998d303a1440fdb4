/*
 * Wraps MSqliteHelper in a process-wide singleton that stores, clears and reads cached profile
 * rows in person_info. Saving only inserts. A caller that wants a single cached profile must call
 * delPersonInfo before savePersonInfoData, and readPersonInfo maps only one row. Each write method
 * opens the database and closes it before returning.
 */
package cn.talletec.attendance.db.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.talletec.attendance.bean.PersonInfoItem;

public class MSqlitePersonService {

    private static MSqlitePersonService instance = null;
    private MSqliteHelper mSqliteHelper = null;

    private MSqlitePersonService(Context context) {
        mSqliteHelper = new MSqliteHelper(context);
    }

    /**
     * Synchronised on the class so that concurrent first calls build only one instance. The
     * Context from that first call stays in the helper, and the Context passed to later calls is
     * ignored.
     */
    public static MSqlitePersonService getInstance(Context context) {
        synchronized (MSqlitePersonService.class) {
            if (instance == null) {
                instance = new MSqlitePersonService(context);
            }
        }
        return instance;
    }

    public void savePersonInfoData(String userName, String userImage, String departmentName, String userPhone,
                                   String userNumber, String userTelephone, String eMail, String faxNumber, String address, String mail) {
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();

        String sql = "insert into person_info(userName,userImage,departmentName,userPhone,userNumber,userTelephone,eMail,faxNumber,address,mail) values (?,?,?,?,?,?,?,?,?,?)";
        // Values bind to the placeholders by position, so the array order must match the column
        // list above.
        db.execSQL(sql, new String[]{userName, userImage, departmentName, userPhone, userNumber, userTelephone, eMail, faxNumber, address, mail});

        db.close();
    }

    public void delPersonInfo() {
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();

        String clearSql = "delete from person_info";
        db.execSQL(clearSql);

        db.close();
    }

    public PersonInfoItem readPersonInfo() {
        PersonInfoItem personInfoItem = null;
        SQLiteDatabase database = mSqliteHelper.getReadableDatabase();
        // There is no ORDER BY, so when the table holds several rows the query does not fix which
        // one comes first.
        Cursor cursor = database.rawQuery("select * from person_info", null);

        // Maps only the first row. An empty table leaves personInfoItem null, and the caller
        // receives null.
        if (cursor.moveToNext()) {
            personInfoItem = new PersonInfoItem();
            personInfoItem.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
            personInfoItem.setUserImage(cursor.getString(cursor.getColumnIndex("userImage")));
            personInfoItem.setDepartmentName(cursor.getString(cursor.getColumnIndex("departmentName")));
            personInfoItem.setUserPhone(cursor.getString(cursor.getColumnIndex("userPhone")));
            personInfoItem.setUserNumber(cursor.getString(cursor.getColumnIndex("userNumber")));
            personInfoItem.setUserTelephone(cursor.getString(cursor.getColumnIndex("userTelephone")));
            personInfoItem.seteMail(cursor.getString(cursor.getColumnIndex("eMail")));
            personInfoItem.setFaxNumber(cursor.getString(cursor.getColumnIndex("faxNumber")));
            personInfoItem.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            personInfoItem.setMail(cursor.getString(cursor.getColumnIndex("mail")));

            cursor.close();
        } else {
            database.close();
        }
        return personInfoItem;
    }


}
