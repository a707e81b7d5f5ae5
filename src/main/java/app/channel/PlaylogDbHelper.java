/*
 * Opens and creates the SQLite file behind the play log, sharing its database handle through the
 * owning PlaylogDatabase. onCreate builds three tables, playlog, playlog_stg and playlog_dev, with
 * the same columns, and close shuts the owner's database before the helper's own.
 */
package app.channel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PlaylogDbHelper extends SQLiteOpenHelper {
    public final PlaylogDatabase owner;

    public PlaylogDbHelper(PlaylogDatabase playlogDatabase, Context context) {
        // SQLiteOpenHelper compares version 2 against the stored version to choose between
        // onCreate and onUpgrade; the null factory gives default cursors.
        super(context, "playlog_data_v2.db", null, 2);
        this.owner = playlogDatabase;
    }

    public final void close() {
        // owner.database must hold a SQLiteDatabase or null here, since it is cast before the null
        // check.
        SQLiteDatabase database = (SQLiteDatabase) this.owner.database;
        if (database != null) {
            database.close();
        }
        super.close();
    }

    public final void onCreate(SQLiteDatabase database) {
        // Runs only when the database has no schema yet; autoincrement gives each row a unique,
        // increasing _id, and update_date is an integer column while the times are text.
        database.execSQL("create table playlog (_id integer primary key autoincrement,content_id text,unique_id text,start_time text,duration integer,pl_start_time text,account_id text,session_id text,account_div integer,channel_cd text,contruct_cd text,login_time text,os_app_version text,update_date integer);");
        database.execSQL("create table playlog_stg (_id integer primary key autoincrement,content_id text,unique_id text,start_time text,duration integer,pl_start_time text,account_id text,session_id text,account_div integer,channel_cd text,contruct_cd text,login_time text,os_app_version text,update_date integer);");
        database.execSQL("create table playlog_dev (_id integer primary key autoincrement,content_id text,unique_id text,start_time text,duration integer,pl_start_time text,account_id text,session_id text,account_div integer,channel_cd text,contruct_cd text,login_time text,os_app_version text,update_date integer);");
    }

    /**
     * Left empty, so raising the version keeps existing tables and rows unchanged.
     */
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
