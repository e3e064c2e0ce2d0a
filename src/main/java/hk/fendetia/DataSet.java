/*
 * Keeps download records in a static map keyed by task id and backed by the greenDAO table reached
 * through App.getDownloadInfoDao(). init() loads every stored record into the map. Add, remove and
 * update then change the map and the table together, while the status lookup and the package check
 * query the table directly.
 */
package hk.fendetia;

import com.lorlelia.majid.core.DownloadManagerPro;

import de.greenrobot.dao.query.Query;

import hk.fendetia.db.DownloadInfo;
import hk.fendetia.db.DownloadInfoDao;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 数据集合
 */
public class DataSet {

    /**
     * Insertion order is kept, so iteration follows the load order from init() and then later
     * additions; putting an existing task id again keeps its old place.
     */
    public static LinkedHashMap<Integer, DownloadInfo> download_map = new LinkedHashMap<>();

    public static HashMap<Integer, DownloadManagerPro> downloaderHashMap = new HashMap<>();

    public static void init() {
        List<DownloadInfo> downloadInfos = App.getDownloadInfoDao().loadAll();

        for (DownloadInfo d : downloadInfos) {

            Integer taskId = d.getTaskId();

            // If two rows share a task id, the later row replaces the earlier one in the map.
            download_map.put(taskId, d);

        }
    }

    //根据 taskid 获取
    public static DownloadInfo getDownloadInfo(int taskId) {

        return download_map.get(taskId);

    }

    //新增
    public static DownloadInfo addDownloadInfo(int taskId, DownloadInfo info) {

        download_map.put(taskId, info);

        App.getDownloadInfoDao().insert(info);

        return info;
    }

    //删除
    public static void removeDownloadInfo(int taskId, DownloadInfo info) {

        download_map.remove(taskId);

        App.getDownloadInfoDao().delete(info);

    }

    //下载
    public static DownloadInfo getDownloadInfo_state_download() {

        List<DownloadInfo> downloadInfos = App.getDownloadInfoDao().loadAll();

        for (DownloadInfo downloadInfo : downloadInfos) {

            int status = downloadInfo.getStatus();

            // Returns the first stored record, in loadAll order, whose status is 0 or 3, and null
            // when none matches.
            if (status == 3 || status == 0) {

                return downloadInfo;

            }

        }

        return null;
    }

    //更新
    public static void updateDownloadInfo(DownloadInfo downloadInfo) {

        synchronized (download_map) {

            App.getDownloadInfoDao().update(downloadInfo);

            download_map.put(downloadInfo.getTaskId(), downloadInfo);

        }
    }

    public static boolean containDownloadInfo(String packageName) {

        Query<DownloadInfo> build =
                App.getDownloadInfoDao().queryBuilder().where(DownloadInfoDao.Properties.ApkPackageName.eq(packageName)).build();

        // True when at least one stored row has this package name.
        if (build.list().size() > 0) return true;

        return false;
    }


}
