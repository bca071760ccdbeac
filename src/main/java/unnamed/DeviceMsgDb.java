/*
 * Stores device messages in one SQLite table, DevMsg, and turns each row into a DeviceMessage and
 * back. A DeviceMsgDb opens a writable database in its constructor and keeps it until close().
 * Every query and write first checks that the helper and database are non-null, and silently does
 * nothing or returns an empty result otherwise. A DeviceMessage fills itself from server JSON
 * through parseJson, keeping its file array as JSON text in fileList. parseFileList rebuilds the
 * files list and the image, video and raw counts from that text, both after JSON parsing and after
 * each database read.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备回传消息数据库操作
 *
 */
public class DeviceMsgDb {

    /**
     * 文件回传DB 数据库版本
     */
    private static final int DB_VERSION = 2;
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
    private static final String TAG = "lgDbUtils";
    /**
     * Both stay null when the constructor gets a null context or an empty name; database also
     * becomes null after close().
     */
    private DeviceMsgDbHelper dbHelper = null;
    private SQLiteDatabase database = null;

    /**
     * On bad arguments the method returns before creating the helper, leaving an instance whose
     * methods all do nothing.
     */
    public DeviceMsgDb(Context context, String dbName) {
        if (context == null || dbName == null || dbName.length() < 1) {
            return;
        }
        // The ".db" suffix is added here and again in deleteDatabase, so both must receive the
        // same bare name, e.g. "dev1" becomes "dev1.db".
        this.dbHelper = new DeviceMsgDbHelper(context, dbName + ".db", null, DB_VERSION);
        database = getWritableDb();
    }



    /**
     * 获取一个可写数据库
     * @return
     */
    private SQLiteDatabase getWritableDb() {
        if (dbHelper == null) {
            return null;
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * 关闭数据库
     *
     */
    public void close() {
        // Nulling the field makes later calls take their early-return paths and makes isOpen()
        // return false.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * 删除消息
     *
     * @param msgId
     */
    public void deleteByMsgId(String msgId) {
        // Removes every row whose MsgId matches, not just the first one.
        if (dbHelper == null || database == null) {
            return;
        }
        database.delete("DevMsg", "MsgId=?", new String[]{msgId});
    }

    /**
     * 删除数据库
     * @return
     */
    public boolean deleteDatabase(Context context, String dbName) {
        // Works even when this instance was built with bad arguments, because it uses only the
        // given context.
        return   context.deleteDatabase(dbName + ".db");
    }

    /**
     * 插入一条数据记录
     *
     * @param msg 待插入的记录
     */
    public synchronized void insertMsg(DeviceMessage msg) {
        // Synchronized, like insertMsgs, so that the existence check and the insert below run as
        // one step against concurrent inserts on the same instance.
        if (dbHelper == null || msg == null || database == null) {
            return;
        }
        // A message with a null msgId skips the duplicate check, so it is always inserted.
        if (msg.msgId != null && existsMsgId(msg.msgId)) {
            return;
        }
        ContentValues values = new ContentValues();
        // The booleans are written as integers, and queryAll reads them back treating any nonzero
        // value as true.
        values.put("IsNew", msg.isNew);
        values.put("IsDel", msg.isDeleted);
        try {
            values.put("Did", msg.deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put("Ctime", msg.createTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put("Utime", msg.uploadTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put("lat", msg.lat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put("lon", msg.lon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put("MsgId", msg.msgId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put("Name", msg.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put("FList", msg.fileList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The row ID is not given, so the database assigns it.
        database.insert("DevMsg", null, values);

    }

    /**
     * 插入多条记录
     * @param msgList
     */
    public synchronized void insertMsgs(List<DeviceMessage> msgList) {
        // Unlike insertMsg, each stored row is forced to IsNew=1 and IsDel=0, whatever flags the
        // message carries.
        if (dbHelper == null || msgList == null || database == null) {
            return;
        }
        for (DeviceMessage msg : msgList) {
            if (msg == null) {
                continue;
            }
            // Messages already stored under the same msgId are skipped, so calling this again with
            // the same list adds nothing new.
            if (existsMsgId(msg.msgId)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("IsNew", 1);
            values.put("IsDel", 0);
            try {
                values.put("Did", msg.deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                values.put("Ctime", msg.createTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                values.put("Utime", msg.uploadTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                values.put("lat", msg.lat);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                values.put("lon", msg.lon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                values.put("MsgId", msg.msgId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                values.put("Name", msg.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                values.put("FList", msg.fileList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            database.insert("DevMsg", null, values);

        }
    }




    /**
     * 是否存在指定msgId
     * @param msgId
     * @return
     */
    public boolean existsMsgId(String msgId) {
        // With no open database the method reports false, so inserts would go ahead if it were
        // reached.
        if (dbHelper == null || database == null) {
            return false;
        }
        Cursor cursor = database.query("DevMsg", null, "MsgId=?", new String[]{msgId}, null, null, null);
        if (cursor == null){
            return false;
        }

        // moveToNext returns true when at least one row matches, so duplicate rows still give
        // true.
        boolean exist = cursor.moveToNext();
        cursor.close();
        return exist;
    }

    /**
     * 查询所有未删除的记录
     * @return
     */
    public List<DeviceMessage> queryAll() {
        List<DeviceMessage> list = new ArrayList<>();
        if (dbHelper == null || database == null) {
            return list;
        }
        Date now = new Date();
        long time = System.currentTimeMillis();

        // Reads every row; rows marked deleted are filtered out in Java below, not in the query.
        Cursor cur = database.query("DevMsg", null, null, null, null, null,  null, null);

        if (cur == null) {
            return list;
        }
        // Each row is rebuilt field by field; a failed column read is printed and leaves that
        // field at its default null.
        while (cur.moveToNext()) {
            DeviceMessage item = new DeviceMessage();
            long id = cur.getLong(cur.getColumnIndex("ID"));
            int isDel = cur.getInt(cur.getColumnIndex("IsDel"));
            item.isDeleted = (isDel != 0);
            int isNew = cur.getInt(cur.getColumnIndex("IsNew"));
            item.isNew = (isNew != 0);

            try {
                item.deviceId = cur.getString(cur.getColumnIndex("Did"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.createTime = cur.getString(cur.getColumnIndex("Ctime"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.uploadTime = cur.getString(cur.getColumnIndex("Utime"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.lat = cur.getString(cur.getColumnIndex("lat"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.lon = cur.getString(cur.getColumnIndex("lon"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.name = cur.getString(cur.getColumnIndex("Name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.msgId = cur.getString(cur.getColumnIndex("MsgId"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.fileList = cur.getString(cur.getColumnIndex("FList"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rebuilds files and the per-type counts from the stored JSON text, so callers can use
            // getImagePath and the counts right away.
            item.parseFileList(item.fileList);
            // Rows with IsDel nonzero are still parsed but are not added to the result.
            if (item.isDeleted) {
                continue;
            }
            try{
                String info =  "QueryAll: " + item.toString();
                list.add(item);
            }catch (Exception e){

            }
        }
        cur.close();
        return list;
    }

    /**
     * 按msgId查询
     * @param msgId
     * @return
     */
    public DeviceMessage queryByMsgId(long msgId) {
        // The long is turned into text for the binding, e.g. 42 becomes "42", and must match the
        // stored MsgId string exactly.
        if (dbHelper == null || database == null) {
            return null;
        }
        DeviceMessage item = null;
        // Unlike queryAll, deleted rows are not filtered out here.
        Cursor cur = database.query("DevMsg", null, "MsgId=?", new String[]{msgId + ""}, null, null,  null);
        // Only the first matching row is read; with no match the method returns null.
        if (cur.moveToNext()) {
            item = new DeviceMessage();
            long id = cur.getLong(cur.getColumnIndex("ID"));
            int isDel = cur.getInt(cur.getColumnIndex("IsDel"));
            item.isDeleted = (isDel != 0);
            int isNew = cur.getInt(cur.getColumnIndex("IsNew"));
            item.isNew = (isNew != 0);

            try {
                item.deviceId = cur.getString(cur.getColumnIndex("Did"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.createTime = cur.getString(cur.getColumnIndex("Ctime"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.uploadTime = cur.getString(cur.getColumnIndex("Utime"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.lat = cur.getString(cur.getColumnIndex("lat"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.lon = cur.getString(cur.getColumnIndex("lon"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.name = cur.getString(cur.getColumnIndex("Name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.msgId = cur.getString(cur.getColumnIndex("MsgId"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.fileList = cur.getString(cur.getColumnIndex("FList"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            item.parseFileList(item.fileList);
            String info =  "QueryAll: " + item.toString();
        }
        cur.close();
        return item;
    }

    /**
     * 更新消息
     * @param msg
     */
    public void updateMsg(DeviceMessage msg) {
        // Rewrites every column, including IsNew and IsDel, for all rows whose MsgId equals
        // msg.msgId.
        if (dbHelper == null || database == null || msg == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("IsNew", msg.isNew);
        values.put("IsDel", msg.isDeleted);
        try {
            values.put("Did", msg.deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put("Ctime", msg.createTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put("Utime", msg.uploadTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put("lat", msg.lat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put("lon", msg.lon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put("MsgId", msg.msgId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put("Name", msg.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put("FList", msg.fileList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        database.update("DevMsg", values, "MsgId=?", new String[]{msg.msgId});

    }

    /**
     * 数据库是否打开
     * @return
     */
    public boolean isOpen() {
        // False after close() or when the constructor got bad arguments.
        return (database != null && database.isOpen());
    }

    /**
     * 回传的数据对象
     */
    public static class DeviceMessage implements Comparable<DeviceMessage>{
        public static final String INFO_TAG = "MsgInFo";
        /**
         * JSON keys read by parseJson for the message object.
         */
        public static final String KEY_DEVICE_ID = "deviceid";
        public static final String KEY_CREATE_TIME = "createtime";
        public static final String KEY_UPLOAD_TIME = "uploadtime";
        public static final String KEY_LAT = "lat";
        public static final String KEY_LON = "lon";
        public static final String KEY_NAME = "name";
        public static final String KEY_ID = "id";
        public static final String KEY_LIST = "list";

        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;
        public static final int TYPE_4 = 4;
        public static final int TYPE_5 = 5;
        public static final int TYPE_6 = 6;
        public static final int TYPE_7 = 7;
        public static final int TYPE_8 = 8;
        public static final int TYPE_9 = 9;
        public static final int TYPE_10 = 10;
        public static final int TYPE_11 = 11;
        public static final int TYPE_12 = 12;
        public static final int TYPE_13 = 13;
        public static final int TYPE_14 = 14;

        public boolean deleted = false;
        public boolean isNew = true;
        /**
         * isDeleted, not deleted, is the field the database methods read from and write to IsDel.
         */
        public boolean isDeleted = false;
        public String fileList = null;
        public final List<MessageFile> files = new ArrayList<>();
        public String deviceId = null;
        public String createTime = null;
        public String uploadTime = null;
        public String lat = null;
        public String lon = null;
        public String name = null;
        public String msgId = null;
        /**
         * Set only by parseJson; rows read from the database leave it false.
         */
        public boolean locationValid = false;

        /**
         * Rebuilt by parseFileList each time it runs and returned as they are by the getters.
         */
        private  int imageCount = 0;
        private  int rawCount = 0;
        private  int videoCount = 0;
        public int state = 0;

        public void reset() {
        }


        private String formatLocation() {
            return String.format(Locale.ENGLISH, "{lng:%f,lat:%f}", CoordinateUtils.toDouble(lon), CoordinateUtils.toDouble(lat));
        }

        @Override
        public int compareTo(DeviceMessage o) {
            // Arguments are swapped to sort newest first. Strings compare by character, so
            // createTime "9" sorts ahead of "10"; fixed-width timestamps keep this in time order.
            // Messages without a createTime sort after those that have one.
            if (this.createTime == null) {
                return o.createTime == null ? 0 : 1;
            }
            if (o.createTime == null) {
                return -1;
            }
            return o.createTime.compareTo(this.createTime); // 倒序
        }

        /**
         * Two messages count as the same when they are one object or equal, or when their
         * getMsgIdLong values match and both name and deviceId are non-null and equal.
         */
        public boolean isSameMessage(DeviceMessage o) {
            if (o == null) {
                return false;
            }
            if (o == this || this.equals(o)) {
                return true;
            }
            // Because getMsgIdLong falls back to -1, two messages whose ids both give -1 can still
            // match on name and deviceId.
            return o.getMsgIdLong() == this.getMsgIdLong()
                    && this.name != null && this.name.equals(o.name)
                    && this.deviceId != null && this.deviceId.equals(o.deviceId)
                    ;
        }


        public String getImagePath() {
            // Locks files because parseFileList clears and refills it under the same lock; the
            // first image in list order wins.
            synchronized (files) {
                for (MessageFile item : files) {
                    if (item == null) {
                        continue;
                    }
                    if (LxUtil.matchesFileSuffix(item.fileUrl, "jpg", "jpeg", "png")) {
                        return item.fileUrl;
                    }
                }
            }
            return null;
        }

        public long getMsgIdLong() {
            String id = this.msgId;
            // -1 is the fallback value passed to LxUtil for this msgId.
            return LxUtil.parseLongOrDefault(id, -1L);
        }

        public String getRawPath() {
            synchronized (files) {
                for (MessageFile item : files) {
                    if (item == null) {
                        continue;
                    }
                    if (LxUtil.matchesFileSuffix(item.fileUrl, "raw")) {
                        return item.fileUrl;
                    }
                }
            }
            return null;
        }

        public String getVideoPath() {
            synchronized (files) {
                for (MessageFile item : files) {
                    if (item == null) {
                        continue;
                    }
                    if (LxUtil.matchesFileSuffix(item.fileUrl, "mov", "mp4", "avi", "ts")) {
                        return item.fileUrl;
                    }
                }
            }
            return null;
        }

        public String getTypeName(Context context) {
            int type = 0;
            // Returns null without a context or with an empty name; otherwise the name is read as
            // an integer, e.g. "3" gives "通知 3".
            if (context == null || TextUtils.isEmpty(this.name)) {
                return null;
            }
            try {
                // If the name is not numeric, type stays 0 and the result is "通知 0".
                type = Integer.parseInt(this.name);
            }
            catch (Exception e) {
                String info =  "Error getType: " + e + "  -> name:[" + this.name + "]";
            }

            return "通知 " + type;
        }

        /**
         * 0 图片
         * 1 视频
         * @param type
         * @return
         */
        public String getPathByType(int type) {
            // Only types 0 (images) and 1 (videos) match; any other type returns null.
            synchronized (files) {
                for (MessageFile item : files) {
                    if (item == null) {
                        continue;
                    }
                    if (type == 0 && LxUtil.matchesFileSuffix(item.fileUrl, "jpg", "jpeg", "png")) {
                        return item.fileUrl;
                    }
                    if (type == 1 && LxUtil.matchesFileSuffix(item.fileUrl, "mov", "mp4", "avi", "ts")) {
                        return item.fileUrl;
                    }
                }
            }
            return null;
        }

        public String[] getPathsByType(int type) {
            List<String> lst = new ArrayList<>();
            // Collects every match in list order; a type other than 0 or 1 gives an empty array.
            synchronized (files) {
                for (MessageFile item : files) {
                    if (type == 0 && LxUtil.matchesFileSuffix(item.fileUrl, "jpg", "jpeg", "png")) {
                        lst.add(item.fileUrl);
                    }
                    if (type == 1 && LxUtil.matchesFileSuffix(item.fileUrl, "mov", "mp4", "avi", "ts")) {
                        lst.add(item.fileUrl);
                    }
                }
            }
            return lst.toArray(new String[0]);
        }


        public List<MessageFile> getItemsByType(int type) {
            List<MessageFile> lst = new ArrayList<>();
            synchronized (files) {
                for (MessageFile item : files) {

                    if (type == 0 && LxUtil.matchesFileSuffix(item.fileUrl, "jpg", "jpeg", "png")) {
                        lst.add(item);
                    }
                    if (type == 1 && LxUtil.matchesFileSuffix(item.fileUrl, "mov", "mp4", "avi", "ts")) {
                        lst.add(item);
                    }
                }
            }
            return lst;
        }

        public int getImageCount() {
            return imageCount;
        }

        public int getRawCount() {
            return rawCount;
        }

        public int getVideoCount() {
            return videoCount;
        }

        /**
         * 解析json
         * @param jsonData
         * @return
         */
        public int parseJson(final JSONObject jsonData) {
            if (jsonData == null) {
                return -1;
            }
            try {
                // The list is handled first, and its array is kept as JSON text so it can be
                // stored in FList and parsed again by queryAll.
                JSONArray fileJsons = jsonData.has(KEY_LIST) ? jsonData.getJSONArray(KEY_LIST) : null;
                if (fileJsons != null) {
                    this.fileList = fileJsons.toString();
                    parseFileList(this.fileList); // 子文件解析
                }
                // Missing keys set the field to null, replacing any earlier value.
                this.deviceId = jsonData.has(KEY_DEVICE_ID) ? jsonData.getString(KEY_DEVICE_ID) : null;
                this.createTime = jsonData.has(KEY_CREATE_TIME) ? jsonData.getString(KEY_CREATE_TIME) : null;
                this.uploadTime = jsonData.has(KEY_UPLOAD_TIME) ? jsonData.getString(KEY_UPLOAD_TIME) : null;
                this.lat = jsonData.has(KEY_LAT) ? jsonData.getString(KEY_LAT) : null;
                this.lon = jsonData.has(KEY_LON) ? jsonData.getString(KEY_LON) : null;
                this.name = jsonData.has(KEY_NAME) ? jsonData.getString(KEY_NAME) : null;
                this.msgId = jsonData.has(KEY_ID) ? jsonData.getString(KEY_ID) : null;

                CoordinateUtils.GeoPoint p = new CoordinateUtils.GeoPoint(lat, lon);

                // The location is invalid if either coordinate is over 360 in size or within
                // 0.0001 of zero, e.g. lat "0.00005" is invalid, while lat "31.2" with lon "121.5"
                // is valid.
                this.locationValid = !(Math.abs(p.latitude) > 360 || Math.abs(p.longitude) > 360 || Math.abs( p.latitude - 0) < 0.0001 || Math.abs( p.longitude - 0) < 0.0001);
                this.toString();
            } catch (Exception e) {
                String error =  "Error: init() 解析失败:[" + e + "] " + jsonData.toString();
                return -2;
            }
            return 0;
        }

        /**
         * 解析文件列表json
         * @param listJson
         * @return
         */
        public int parseFileList(final String listJson) {
            // A null string returns -1 and leaves the current files and counts as they are.
            if (listJson == null) {
                return -1;
            }
            try {
                synchronized (files){
                    // Files and counts are cleared before parsing, so bad JSON returns -2 with
                    // only the entries read before the failure.
                    files.clear();
                    imageCount = 0;
                    videoCount = 0;
                    rawCount = 0;
                    JSONArray jsonData = new JSONArray(listJson);
                    for (int i = 0; i < jsonData.length(); i++) {
                        JSONObject jsonFileData = jsonData.getJSONObject(i);
                        MessageFile item = new MessageFile();
                        // Entries that fail MessageFile.parseJson are dropped and not counted;
                        // e.g. a.jpg, b.mp4 and c.raw give counts of 1 each.
                        if (item.parseJson(jsonFileData) == 0) {
                            if (LxUtil.matchesFileSuffix(item.fileUrl, "jpg", "jpeg", "png")) {
                                imageCount++;
                            }
                            if (LxUtil.matchesFileSuffix(item.fileUrl, "mov", "mp4", "avi", "ts")) {
                                videoCount++;
                            }
                            if (LxUtil.matchesFileSuffix(item.fileUrl, "raw")) {
                                rawCount++;
                            }
                            files.add(item);
                        }
                    }
                }


            } catch (Exception e) {
                // Any parse failure is reported as -2 and is not thrown on.
                return -2;
            }
            return 0;
        }
    }

    /**
     * 文件描述
     */
    public static class MessageFile {
        public static final String FILE_TAG = "fItem";
        /**
         * JSON keys read by MessageFile.parseJson for one file entry.
         */
        public  static final String KEY_DEVICE_ID = "deviceid";
        public  static final String KEY_FILE_URL = "fileurl";
        public  static final String KEY_MSG_ID = "msgid";
        public  static final String KEY_CREATE_TIME = "createtime";
        public  static final String KEY_FILE_SIZE = "filesize";
        public  static final String KEY_UPLOAD_TIME = "uploadtime";
        public  static final String KEY_LAT = "lat";
        public  static final String KEY_LON = "lon";
        public  static final String KEY_ID = "id";
        public  static final String KEY_TYPE = "type";

        public String deviceId = null;
        public String fileUrl = null;
        public String msgId = null;
        public String createTime = null;
        public String uploadTime = null;
        public long fileSize = 0; // 文件大小
        private String lat = null;
        private String lon = null;
        public int fileId = 0;
        public int fileType = 0;

        /**
         * 解析json
         * @param jsonData
         * @return
         */
        public int parseJson(final JSONObject jsonData) {
            // Returns -1 for null input, -2 if any read throws, and 0 otherwise.
            if (jsonData == null) {
                return -1;
            }
            try {
                this.deviceId = jsonData.has(KEY_DEVICE_ID) ? jsonData.getString(KEY_DEVICE_ID) : null;
                this.fileUrl = jsonData.has(KEY_FILE_URL) ? jsonData.getString(KEY_FILE_URL) : null;
                this.msgId = jsonData.has(KEY_MSG_ID) ? jsonData.getString(KEY_MSG_ID) : null;
                this.createTime = jsonData.has(KEY_CREATE_TIME) ? jsonData.getString(KEY_CREATE_TIME) : null;
                this.uploadTime = jsonData.has(KEY_UPLOAD_TIME) ? jsonData.getString(KEY_UPLOAD_TIME) : null;
                // A missing key gives 0, while a present but non-numeric value throws and ends
                // parsing with -2.
                this.fileSize = jsonData.has(KEY_FILE_SIZE) ? jsonData.getLong(KEY_FILE_SIZE) : 0;
                this.lat = jsonData.has(KEY_LAT) ? jsonData.getString(KEY_LAT) : null;
                this.lon = jsonData.has(KEY_LON) ? jsonData.getString(KEY_LON) : null;

                // Fields assigned before a failing read keep their new values, because there is no
                // rollback.
                this.fileId = jsonData.has(KEY_ID) ? jsonData.getInt(KEY_ID) : 0;
                this.fileType = jsonData.has(KEY_TYPE) ? jsonData.getInt(KEY_TYPE) : 0;
            } catch (Exception e) {
                return -2;
            }
            return 0;
        }


    }
}
