/*
 * Runs once per process before any screen: onCreate publishes the instance, starts Fresco,
 * FileDownloader and the utilcode Utils, opens appstore.db through the DAO layer, keeps its
 * DownloadInfoDao in a static field, then calls DataSet.init. Other code reaches these through the
 * static getters, which return null until onCreate has run.
 */
package hk.fendetia;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.blankj.utilcode.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.FileDownloader;

import hk.fendetia.db.DaoMaster;
import hk.fendetia.db.DownloadInfoDao;
import hk.fendetia.util.SharedPreferencesUtil;

import java.util.HashMap;

/**
 * The application: opens the download database and starts the libraries the screens use.
 */
public class App extends Application {
    private static App instance;
    private static DownloadInfoDao downloadInfoDao;
    /**
     * Null until setCountry is called; it is not read back from preferences here.
     */
    private String country;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        FileDownloader.setup(this);
        Utils.init(this);
        // DevOpenHelper drops and recreates the table when the schema version rises, so saved
        // download rows do not survive a schema change.
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, "appstore.db", null).getWritableDatabase();
        downloadInfoDao = new DaoMaster(db).newSession().getDownloadInfoDao();
        // Called after downloadInfoDao is assigned, so getDownloadInfoDao() already returns the
        // DAO during this call.
        DataSet.init();
    }

    public static App getInstance() {
        return instance;
    }

    public static DownloadInfoDao getDownloadInfoDao() {
        return downloadInfoDao;
    }

    public String getCountry() {
        return country;
    }

    /** Also stored under "country", which the splash reads back when the network fails. */
    public void setCountry(String country) {
        this.country = country;
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("country", country);
        SharedPreferencesUtil.getinstance().setStringSharedPreferences(this, values);
    }
}
