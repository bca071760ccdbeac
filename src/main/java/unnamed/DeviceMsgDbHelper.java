/*
 * Opens the SQLite database that holds the DevMsg table of per-device message rows. onCreate
 * builds the table the first time the database is made, and onUpgrade replaces it, so raising the
 * version wipes every stored row. Both constructors pass their arguments to SQLiteOpenHelper
 * unchanged and keep a copy of the name for getDbName.
 */
package unnamed;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceMsgDbHelper extends SQLiteOpenHelper {

    private final  static  String  LOG_TAG = "lgSqliteDbHelper";

    /** Table实例对应于的 表名*/
    public static final String TABLE_NAME = "DevMsg";

    /** Table实例 列名*/
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_DID = "Did";
    public static final String COLUMN_CTIME = "Ctime";
    public static final String COLUMN_UTIME = "Utime";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LON = "lon";
    public static final String COLUMN_IS_NEW = "IsNew";
    public static final String COLUMN_IS_DEL = "IsDel";
    public static final String COLUMN_MSG_ID = "MsgId";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_FLIST = "FList";


    /**
     * Returned by getDbName when the constructor gets a null or empty name; the superclass still
     * receives that null or empty name as given.
     */
    private String DBname = "sqlite.db";
    private int DBvesion = 1;

    public DeviceMsgDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        if ((name!=null) && !name.equals("")) {
            this.DBname = name;
        }
        this.DBvesion = version;
    }

    public String getDbName(){
        return  this.DBname;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names match the COLUMN_ constants; SQLite assigns ID, the two times and lat and
        // lon are stored as TEXT, and IsNew and IsDel are INTEGER columns.
        String sql = "CREATE TABLE DevMsg" +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Did TEXT," +
                "Ctime TEXT," +
                "Utime TEXT," +
                "lat TEXT," +
                "lon TEXT," +
                "IsNew INTEGER," +
                "IsDel INTEGER," +
                "Name TEXT," +
                "MsgId TEXT," +
                "FList TEXT )";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase that reaches here drops the table with all its rows before
        // recreating it; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS DevMsg");
        onCreate(db);
    }

    public DeviceMsgDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        if ((name!=null) && !name.equals("")) {
            this.DBname = name;
        }
        this.DBvesion = version;
    }

}
