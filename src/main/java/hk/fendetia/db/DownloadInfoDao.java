/*
 * Maps DownloadInfo objects to rows of DOWNLOAD_INFO for greenDAO. createTable and dropTable
 * manage the schema. bindValues writes an entity into an insert or update statement, readKey and
 * the readEntity methods rebuild it from a cursor row, and updateKeyAfterInsert copies SQLite's
 * row id back into the entity. Column order is the same everywhere: _id first, then the ten data
 * columns in Properties order. Property ordinals, statement indexes and cursor offsets must
 * therefore change together.
 */
package hk.fendetia.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_INFO".
 */
public class DownloadInfoDao extends AbstractDao<DownloadInfo, Long> {

    public static final String TABLENAME = "DOWNLOAD_INFO";

    /**
     * Properties of entity DownloadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, mapped to _id; each ordinal equals its cursor offset and
         * is one less than its statement index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ApkFile = new Property(1, String.class, "apkFile", false, "APK_FILE");
        public final static Property ApkIcon = new Property(2, String.class, "apkIcon", false, "APK_ICON");
        public final static Property ApkName1 = new Property(3, String.class, "apkName1", false, "APK_NAME1");
        public final static Property ApkName2 = new Property(4, String.class, "apkName2", false, "APK_NAME2");
        public final static Property ApkName3 = new Property(5, String.class, "apkName3", false, "APK_NAME3");
        public final static Property ApkPackageName = new Property(6, String.class, "apkPackageName", false, "APK_PACKAGE_NAME");
        /**
         * Progress, Status and TaskId are nullable Integers, so a null is stored as SQL NULL
         * rather than 0.
         */
        public final static Property Progress = new Property(7, Integer.class, "progress", false, "PROGRESS");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property TaskId = new Property(9, Integer.class, "taskId", false, "TASK_ID");
        public final static Property ButtonText = new Property(10, String.class, "buttonText", false, "BUTTON_TEXT");
    };


    public DownloadInfoDao(DaoConfig config) {
        super(config);
    }

    public DownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // DaoMaster's onCreate passes false, so on that path an existing table makes the statement
        // fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert that leaves it unbound gets
        // the next row id automatically.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + //
                "\"APK_FILE\" TEXT," + //
                "\"APK_ICON\" TEXT," + //
                "\"APK_NAME1\" TEXT," + //
                "\"APK_NAME2\" TEXT," + //
                "\"APK_NAME3\" TEXT," + //
                "\"APK_PACKAGE_NAME\" TEXT," + //
                "\"PROGRESS\" INTEGER," + //
                "\"STATUS\" INTEGER," + //
                "\"TASK_ID\" INTEGER," + //
                "\"BUTTON_TEXT\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // e.g. ifExists true gives DROP TABLE IF EXISTS "DOWNLOAD_INFO".
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadInfo entity) {
        // Statements are reused across calls; clearing first makes every column skipped below bind
        // as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns the key and updateKeyAfterInsert copies it
        // back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String apkFile = entity.getApkFile();
        if (apkFile != null) {
            stmt.bindString(2, apkFile);
        }
        String apkIcon = entity.getApkIcon();
        if (apkIcon != null) {
            stmt.bindString(3, apkIcon);
        }
        String apkName1 = entity.getApkName1();
        if (apkName1 != null) {
            stmt.bindString(4, apkName1);
        }
        String apkName2 = entity.getApkName2();
        if (apkName2 != null) {
            stmt.bindString(5, apkName2);
        }
        String apkName3 = entity.getApkName3();
        if (apkName3 != null) {
            stmt.bindString(6, apkName3);
        }
        String apkPackageName = entity.getApkPackageName();
        if (apkPackageName != null) {
            stmt.bindString(7, apkPackageName);
        }
        Integer progress = entity.getProgress();
        if (progress != null) {
            // Integer fields are bound with bindLong into INTEGER columns.
            stmt.bindLong(8, progress);
        }
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
        Integer taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindLong(10, taskId);
        }
        String buttonText = entity.getButtonText();
        if (buttonText != null) {
            stmt.bindString(11, buttonText);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset itself; a NULL id reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DownloadInfo readEntity(Cursor cursor, int offset) {
        // offset lets the row start after other columns in a joined query; the isNull checks keep
        // NULL columns as null instead of the cursor's 0 defaults for numbers.
        DownloadInfo entity = new DownloadInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // apkFile
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // apkIcon
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // apkName1
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // apkName2
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // apkName3
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // apkPackageName
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // progress
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // taskId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // buttonText
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadInfo entity, int offset) {
        // Refills an existing object from the row, overwriting every field, nulls included, in the
        // same column order as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApkFile(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setApkIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setApkName1(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setApkName2(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setApkName3(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setApkPackageName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setProgress(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setTaskId(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setButtonText(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(DownloadInfo entity, long rowId) {
        // rowId equals _id because _id is the INTEGER PRIMARY KEY; after an insert the entity
        // carries its new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadInfo entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true marks entities as mutable, so greenDAO may write the generated key and refreshed
        // columns into the same object.
        return true;
    }

}
