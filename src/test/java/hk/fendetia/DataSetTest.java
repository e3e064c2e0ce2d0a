/*
 * Tests that DataSet and the DownloadInfo DAO stay in step. Records added, updated and removed
 * through DataSet show up in the DAO count and in lookups by task id and package name. init then
 * rebuilds the in-memory map from the DAO's rows, including a row that was written straight to the
 * DAO.
 */
package hk.fendetia;

import static org.junit.Assert.*;

import hk.fendetia.db.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSetTest {

    /**
     * Builds a record for task id task with the given status; pkg is passed twice, in the fourth
     * and seventh constructor slots.
     */
    static DownloadInfo info(String pkg, int status, int task) {
        return new DownloadInfo(null, "f", "i", pkg, null, null, pkg, 0, status, task, "b");
    }

    @Test
    public void recordsAreStoredThroughTheDao() {
        DataSet.download_map.clear();
        DownloadInfo a = info("com.a", 1, 1), b = info("com.b", 3, 2), c = info("com.c", 0, 3);
        DataSet.addDownloadInfo(1, a);
        assertSame(a, DataSet.getDownloadInfo(1));
        // With only a status 1 record there is no downloading record. After b (status 3) is added,
        // b is returned. Once b moves to status 2, c (status 0) is returned instead.
        assertNull(DataSet.getDownloadInfo_state_download());
        DataSet.addDownloadInfo(2, b);
        DataSet.addDownloadInfo(3, c);
        assertEquals(3, App.getDownloadInfoDao().count());
        assertEquals("com.b", DataSet.getDownloadInfo_state_download().getApkPackageName());
        b.setStatus(2);
        DataSet.updateDownloadInfo(b);
        assertEquals("com.c", DataSet.getDownloadInfo_state_download().getApkPackageName());
        assertTrue(DataSet.containDownloadInfo("com.a"));
        DataSet.removeDownloadInfo(1, a);
        assertNull(DataSet.getDownloadInfo(1));
        assertFalse(DataSet.containDownloadInfo("com.a"));

        // This row bypasses DataSet. After a was removed the DAO holds b, c and d, so init fills
        // the map with 3 entries keyed by task id (9 for d), and b keeps the status 2 written by
        // updateDownloadInfo.
        App.getDownloadInfoDao().insert(info("com.d", 1, 9));
        DataSet.download_map.clear();
        DataSet.init();
        assertEquals(3, DataSet.download_map.size());
        assertEquals("com.d", DataSet.getDownloadInfo(9).getApkPackageName());
        assertEquals(2, (int) DataSet.getDownloadInfo(2).getStatus());
    }
}
