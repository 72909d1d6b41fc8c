/*
 * Stores location samples and location-exception records in a local SQLite file seeded from a
 * bundled raw resource. It returns them in batches per user, oldest first, so callers can delete
 * them by id afterwards. Each public method opens the database through InitDatabase when needed,
 * then works inside one transaction or query. A stored DatabaseVersion preference, compared with
 * DB_VERSION, decides when the file is discarded and recopied; the error paths set it to 0 to
 * force that rebuild. For the location table, save and read use different map keys for the same
 * columns, for example "TimeStamp" in and "time" out.
 */
package com.minerex.bosshelper.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.minerex.bosshelper.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Owns one lazily opened SQLite database, copied from R.raw.smartwork. Every public method is
 * synchronized on this instance. The field is null until first use and is set back to null by
 * destroyDatabase and after some SQL errors, which makes the next call reopen it.
 */
public class DatabaseManagerUtils
{
    // Context
    private Context context;

    /**
     * The open handle is shared by all methods and is guarded by this instance's monitor, which
     * every public method holds.
     */
    private SQLiteDatabase database;
    /**
     * Any stored DatabaseVersion below this value, the default 0 included, makes InitDatabase
     * delete and recopy the file. Raising it therefore forces every install to reseed on its next
     * open.
     */
    private final int DB_VERSION = 6;

    /**
     * The context supplies file paths, the raw resource, preferences and logging.
     */
    public DatabaseManagerUtils(Context context)
    {
        this.context = context;
    }

    /**
     * 初始化数据库
     *
     * @return 打开的数据库，失败时为 null
     */
    private synchronized SQLiteDatabase InitDatabase()
    {
        FileLog.writeLog(context,"InitDatabase 111");
        // 数据库文件目录
        File dbDir = new File(context.getFilesDir() + File.separator + "smartwork" + File.separator + "database");
        if (!dbDir.exists())// 目录不存在，新建文件夹
        {
            dbDir.mkdirs();
            FileLog.writeLog(context,"InitDatabase mkdirs");
        }

        // The resulting path is <filesDir>/smartwork/database/smartwork.db.
        File dbFile = new File(dbDir, "smartwork.db");
        try
        {
            // 获取本地数据库版本，删除本地老版本
            TrayPreferencesUtil prefererces = TrayPreferencesUtil.getInstance(context);
            // 0 is the default when nothing is stored yet. On a first install, 0 < 6, so any
            // leftover file is removed and a fresh copy made.
            int databaseVersion = prefererces.getInt("DatabaseVersion", 0);
            FileLog.writeLog(context,"InitDatabase databaseVersion"+databaseVersion);
            // Error handlers reset the stored version to 0 (the inserts only for a corrupt file).
            // That makes this branch delete the file on the next open and rebuild it from the raw
            // resource, losing any unsent records.
            if (DB_VERSION > databaseVersion)
            {
                if (dbFile.exists())
                {
                    dbFile.delete();
                    FileLog.writeLog(context,"InitDatabase dbFile.delete()");
                }
            }
            if (!dbFile.exists())
            {// 文件不存在，新建文件，并复制数据库文件到数据库目录下
                // The result of createNewFile is only logged; the FileOutputStream below creates
                // or truncates the file anyway.
                boolean ifCrate = dbFile.createNewFile();
                FileLog.writeLog(context,"InitDatabase dbFile.createNewFile()" + ifCrate);
                InputStream ins = context.getResources().openRawResource(R.raw.smartwork);
                try
                {
                    FileOutputStream fos = new FileOutputStream(dbFile);
                    try
                    {
                        int length = -1;
                        byte[] buffer = new byte[1024];
                        // read returns -1 at end of stream, which ends the copy. Each chunk is
                        // flushed as it is written.
                        while ((length = ins.read(buffer)) > 0)
                        {
                            fos.write(buffer, 0, length);
                            fos.flush();
                        }
                        // 写入成功，存入数据文件版本
                        prefererces.putInt("DatabaseVersion", DB_VERSION);
                        FileLog.writeLog(context,"InitDatabase commit");
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        // On a copy failure the version is not stored and null goes back to the
                        // caller, while the finally blocks still close both streams.
                        return null;
                    } finally
                    {
                        fos.close();
                    }
                } finally
                {
                    ins.close();
                }
            }
            // 返回连接好的数据库
            try
            {
                // NO_LOCALIZED_COLLATORS with no other flag opens the file read-write without the
                // locale setup step. No schema callbacks run, so the tables come only from the
                // copied resource.
                return SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (Exception e)
            {
                // On an open failure the file is deleted, so the next call finds no file and
                // copies a fresh one even though the stored version is unchanged.
                boolean isDeleted = dbFile.exists() ? dbFile.delete() : false;
                e.printStackTrace();
                FileLog.writeLog(context,"InitDatabase exception" + e.toString() + " delete?" + isDeleted);
            }
        } catch (FileNotFoundException e)
        {
            LogUtils.log("Database", "File not found");
            FileLog.writeLog(context,"InitDatabase FileNotFoundException" + e.toString());
        } catch (IOException e)
        {
            FileLog.writeLog(context,"InitDatabase IOException" + e.toString());
        } catch (Exception e)
        {
            LogUtils.log("InitDatabase", e.toString());
            FileLog.writeLog(context,"InitDatabase Exception" + e.toString());
        }
        // Reached after any logged failure; each public method treats null as "database
        // unavailable" and returns false or null.
        return null;
    }

    /**
     * 销毁数据库
     */
    public synchronized void destroyDatabase()
    {
        // Closing and nulling makes the next public call reopen through InitDatabase. A second
        // call does nothing because of the null check.
        if (database != null)
        {
            database.close();
            database = null;
        }
    }

    /**
     * 保存数据到数据库
     *
     * @param dataList 要保存的位置信息
     */
    public synchronized boolean saveToDatabase(ArrayList<HashMap<String, Object>> dataList)
    {
        // A null list returns false without opening the database. An empty list opens it, commits
        // an empty transaction and returns true.
        if (dataList == null)
            return false;

        if (database == null)
        {
            database = InitDatabase();
        }
        if (database == null)
        {
            FileLog.writeLog(context, "saveToDatabase  database == null");
            return false;
        }
        // All rows go in one transaction, so either every row is committed or, after a failed
        // insert, none are.
        database.beginTransaction();
        for (int i = 0; i < dataList.size(); i++)
        {
            HashMap<String, Object> nowLocationInfo = dataList.get(i);
            ContentValues cv = new ContentValues();

            // "UserID", "TimeStamp", "Lat" and "Lng" are stored through toString. The numeric
            // entries must be Integer, except "precision", which must be Short, for the casts
            // below to succeed.
            cv.put("userid", nowLocationInfo.get("UserID").toString());
            cv.put("time", nowLocationInfo.get("TimeStamp").toString());
            cv.put("lat", nowLocationInfo.get("Lat").toString());
            cv.put("lng", nowLocationInfo.get("Lng").toString());
            cv.put("battery", (Integer) nowLocationInfo.get("Battery"));
            cv.put("gps_state", (Integer) nowLocationInfo.get("GPSState"));
            cv.put("network_state", (Integer) nowLocationInfo.get("NetworkState"));
            cv.put("precision", (Short) nowLocationInfo.get("precision"));
            cv.put("state", (Integer) nowLocationInfo.get("state"));
            try
            {
                // insertOrThrow reports failure by exception rather than returning -1, so the
                // catch blocks below can end the transaction.
                long value = database.insertOrThrow("nativelocation", null, cv);
                FileLog.writeLog(context, "insert to nativelocation " + value + "\r\n");
            } catch (SQLiteDatabaseCorruptException e)
            {
                e.printStackTrace();
                FileLog.writeLog(context, "insert table exception" + e.toString() + "\r\n");
                database.endTransaction();
                database.close();
                database = null;
                TrayPreferencesUtil.getInstance(context).putInt("DatabaseVersion", 0);
                return false;
            } catch (Exception e)
            {
                e.printStackTrace();
                FileLog.writeLog(context, "insert table exception" + e.toString() + "\r\n");
                database.endTransaction();
                return false;
            }

        }
        // Success is marked only after every row is inserted; endTransaction then commits.
        database.setTransactionSuccessful();
        database.endTransaction();
        FileLog.writeLog(context, "save to nativelocation success\r\n");
        return true;
    }

    /**
     * 从数据库中获取数据
     *
     * @return 读取到的位置信息，数据库不可用或读取出错时为 null
     */
    public synchronized ArrayList<HashMap<String, Object>> getFromDatabase(int number, int userId)
    {
        // Returns up to number of the oldest rows for userId, ordered by time ascending. If no
        // rows match, the result is an empty list, not null.
        if (database == null)
        {
            database = InitDatabase();
        }
        if (database == null)
        {
            FileLog.writeLog(context, "getFromDatabase  database == null");
            return null;
        }
        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        try
        {
            // For example, number 50 and userId 7 build "select * from nativelocation  where
            // userid = 7 order by time asc limit 0,50".
            Cursor cursor = database.rawQuery("select * from nativelocation  where userid = " + userId + " order by time asc limit 0," + number, null);
            if (cursor == null)

            {
                FileLog.writeLog(context, "getFromDatabase select cursor==null\r\n");
                return null;
            }

            while (cursor.moveToNext())
            {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int time = cursor.getInt(cursor.getColumnIndex("time"));
                double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
                int battery = cursor.getInt(cursor.getColumnIndex("battery"));
                int gpsState = cursor.getInt(cursor.getColumnIndex("gps_state"));
                int networkState = cursor.getInt(cursor.getColumnIndex("network_state"));
                short precision = cursor.getShort(cursor.getColumnIndex("precision"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                // Map keys are the column names, such as "gps_state", not the keys saveToDatabase
                // reads, and "precision" stays a Short.
                HashMap<String, Object> nowDataMap = new HashMap<String, Object>();
                // "id" is the key deleteFromDatabase uses to remove these rows once they are
                // handled.
                nowDataMap.put("id", id);
                nowDataMap.put("time", time);
                nowDataMap.put("lat", lat);
                nowDataMap.put("lng", lng);
                nowDataMap.put("battery", battery);
                nowDataMap.put("gps_state", gpsState);
                nowDataMap.put("network_state", networkState);
                nowDataMap.put("precision", precision);
                nowDataMap.put("state", state);
                dataList.add(nowDataMap);
            }
            cursor.close();


        } catch (SQLException e)
        {
            // Unlike the insert methods, any SQLException here triggers the full reset, not only
            // corruption.
            e.printStackTrace();
            FileLog.writeLog(context, "insert table exception" + e.toString() + "\r\n");
            database.close();
            database = null;
            TrayPreferencesUtil.getInstance(context).putInt("DatabaseVersion", 0);
            return null;
        }

        FileLog.writeLog(context, "getFromDatabase success\r\n");
        return dataList;
    }

    /**
     * 保存数据到数据库：异常位置信息表
     *
     * @param dataList 要保存的异常位置信息
     */
    public synchronized boolean saveExceptionLocationInfoToDatabase(ArrayList<HashMap<String, Object>> dataList)
    {
        // The keys read here, such as "userId" and "isGpsOpen", are the same ones
        // getExceptionLocationInfoFromDatabase writes, so a returned map can be saved back.
        if (dataList == null)
            return false;

        if (database == null)
        {
            database = InitDatabase();
        }
        if (database == null)
        {
            FileLog.writeLog(context, "saveExceptionLocationInfoToDatabase  database == null");
            return false;
        }
        // Uses the same all-or-nothing transaction and the same error handling as saveToDatabase,
        // on the exceptionlocationinfo table.
        database.beginTransaction();
        for (int i = 0; i < dataList.size(); i++)
        {
            HashMap<String, Object> nowExceptionLocationInfo = dataList.get(i);
            ContentValues cv = new ContentValues();

            cv.put("user_id", nowExceptionLocationInfo.get("userId").toString());
            cv.put("timestamp", nowExceptionLocationInfo.get("timestamp").toString());
            cv.put("battery", (Integer) nowExceptionLocationInfo.get("battery"));
            cv.put("is_gps_open", (Integer) nowExceptionLocationInfo.get("isGpsOpen"));
            cv.put("is_network_open", (Integer) nowExceptionLocationInfo.get("isNetworkOpen"));
            cv.put("is_flight_mode", (Integer) nowExceptionLocationInfo.get("isFlightMode"));
            cv.put("is_close_mobile", (Integer) nowExceptionLocationInfo.get("isCloseMobile"));
            cv.put("is_logout", (Integer) nowExceptionLocationInfo.get("isLogout"));
            cv.put("is_network_connected", (Integer) nowExceptionLocationInfo.get("isNetworkConnected"));
            try
            {
                long value = database.insertOrThrow("exceptionlocationinfo", null, cv);
                FileLog.writeLog(context, "insert to exceptionlocationinfo " + value + "\r\n");
            } catch (SQLiteDatabaseCorruptException e)
            {
                e.printStackTrace();
                FileLog.writeLog(context, "insert exceptionlocationinfo exception" + e.toString() + "\r\n");
                database.endTransaction();
                database.close();
                database = null;
                TrayPreferencesUtil.getInstance(context).putInt("DatabaseVersion", 0);
                return false;
            } catch (Exception e)
            {
                e.printStackTrace();
                FileLog.writeLog(context, "insert table exception" + e.toString() + "\r\n");
                database.endTransaction();
                return false;
            }

        }
        database.setTransactionSuccessful();
        database.endTransaction();
        FileLog.writeLog(context, "save to exceptionlocationinfo success\r\n");
        return true;
    }

    /**
     * 从数据库：异常位置信息表 中获取数据
     *
     * @return 读取到的异常位置信息，数据库不可用或读取出错时为 null
     */
    public synchronized ArrayList<HashMap<String, Object>> getExceptionLocationInfoFromDatabase(int number, int userId)
    {
        if (database == null)
        {
            database = InitDatabase();
        }
        if (database == null)
        {
            FileLog.writeLog(context, "getFromDatabase  database == null");
            return null;
        }
        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        try
        {
            // For example, number 20 and userId 3 build "select * from exceptionlocationinfo
            // where user_id = 3 order by timestamp asc limit 0,20".
            Cursor cursor = database.rawQuery("select * from exceptionlocationinfo  where user_id = " + userId + " order by timestamp asc limit 0," + number, null);
            if (cursor == null)

            {
                FileLog.writeLog(context, "getFromDatabase select cursor==null\r\n");
                return null;
            }

            while (cursor.moveToNext())
            {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int rowUserId = cursor.getInt(cursor.getColumnIndex("user_id"));
                int timestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
                int battery = cursor.getInt(cursor.getColumnIndex("battery"));
                int isGpsOpen = cursor.getInt(cursor.getColumnIndex("is_gps_open"));
                // Flags read as short are widened to int before going into the map, so every flag
                // value is an Integer, the type the save method casts to.
                short isNetworkOpen = cursor.getShort(cursor.getColumnIndex("is_network_open"));
                short isFlightMode = cursor.getShort(cursor.getColumnIndex("is_flight_mode"));
                short isCloseMobile = cursor.getShort(cursor.getColumnIndex("is_close_mobile"));
                short isLogout = cursor.getShort(cursor.getColumnIndex("is_logout"));
                short isNetworkConnected = cursor.getShort(cursor.getColumnIndex("is_network_connected"));
                HashMap<String, Object> nowDataMap = new HashMap<String, Object>();
                nowDataMap.put("id", id);
                nowDataMap.put("userId", rowUserId);
                nowDataMap.put("timestamp", timestamp);
                nowDataMap.put("battery", battery);
                nowDataMap.put("isGpsOpen", isGpsOpen);
                nowDataMap.put("isNetworkOpen", (int) isNetworkOpen);
                nowDataMap.put("isFlightMode", (int) isFlightMode);
                nowDataMap.put("isCloseMobile", (int) isCloseMobile);
                nowDataMap.put("isLogout", (int) isLogout);
                nowDataMap.put("isNetworkConnected", (int) isNetworkConnected);
                dataList.add(nowDataMap);
            }
            cursor.close();


        } catch (SQLException e)
        {
            // Any query error closes the handle and resets the version, so the next call rebuilds
            // the file from the resource.
            e.printStackTrace();
            FileLog.writeLog(context, "insert table exception" + e.toString() + "\r\n");
            database.close();
            database = null;
            TrayPreferencesUtil.getInstance(context).putInt("DatabaseVersion", 0);
            return null;
        }

        FileLog.writeLog(context, "getFromDatabase success\r\n");
        return dataList;
    }

    /**
     * 删除db中的记录
     * @param dataList 要删除的记录，按 id 删除
     * @param type 0：nativelocation；1：exceptionlocationinfo
     */
    public synchronized boolean deleteFromDatabase(ArrayList<HashMap<String, Object>> dataList, int type)
    {
        // A null list returns false. An empty list commits nothing and returns true.
        if (dataList == null)
            return false;

        if (database == null)
        {
            database = InitDatabase();
        }
        if (database == null)
        {
            FileLog.writeLog(context, "deleteFromDatabase  database == null");
            return false;
        }
        database.beginTransaction();
        for (int i = 0; i < dataList.size(); i++)
        {
            HashMap<String, Object> nowRecord = dataList.get(i);

            try
            {
                // type is checked for each record. A value other than 0 or 1 runs no statement, so
                // the call still returns true with nothing deleted.
                if(type==0)
                {
                    // Each record needs an "id" entry, as the get methods supply, and its string
                    // form is placed directly into the statement.
                    database.execSQL("delete from nativelocation where id = "+nowRecord.get("id").toString());
                }else if(type==1)
                {
                    database.execSQL("delete from exceptionlocationinfo where id = "+nowRecord.get("id").toString());
                }

            } catch (Exception e)
            {
                // Any failure here, not only corruption, rolls back every delete in this batch,
                // drops the handle and resets the version, so the next call rebuilds the database
                // file.
                e.printStackTrace();
                FileLog.writeLog(context, "delete db  exception" + e.toString() + "\r\n");
                database.endTransaction();
                database.close();
                database = null;
                TrayPreferencesUtil.getInstance(context).putInt("DatabaseVersion", 0);
                return false;
            }

        }
        // Commits only after the delete for every record has run.
        database.setTransactionSuccessful();
        database.endTransaction();
        FileLog.writeLog(context, "delete db record success\r\n");
        return true;
    }
}
