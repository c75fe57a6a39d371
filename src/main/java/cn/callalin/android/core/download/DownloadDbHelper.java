package cn.callalin.android.core.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 多线程下载的进度表 filedownlog：每个下载地址、每条线程一行
 */
class DownloadDbHelper extends SQLiteOpenHelper {

    private static final String NAME = "core_download.db";
    private static final int VERSION = 1;

    DownloadDbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists filedownlog (id integer primary key autoincrement, "
                + "downpath varchar(1024), threadid integer, downlength integer, filelength integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists filedownlog");
        onCreate(db);
    }
}
