/*
 * Checks Chunk's round trip through SQLite. It builds an in-memory chunks table, inserts one Chunk
 * without an id and one with id 42 via converterToContentValues, then reads both back in id order
 * with cursorToChunk and checks each field.
 */
package com.lorlelia.majid.database.elements;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChunkTest {

    @Test
    public void rowsGoToContentValuesAndBack() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE chunks (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " task_id INTEGER, begin INTEGER, end INTEGER, completed BOOLEAN)");
        Chunk fresh = new Chunk(7);
        fresh.begin = 100;
        // 5L << 30 is 5368709120, beyond int range, so the test shows end is stored and read as a
        // long.
        fresh.end = 5L << 30;
        fresh.completed = true;
        // A Chunk with no id set must leave id out of the values so AUTOINCREMENT assigns it; row
        // then holds that id.
        assertFalse(fresh.converterToContentValues().containsKey("id"));
        long row = db.insert("chunks", null, fresh.converterToContentValues());
        Chunk given = new Chunk(8);
        // A set id must be written, so this row keeps 42 and sorts after the first row's id of 1.
        given.id = 42;
        db.insert("chunks", null, given.converterToContentValues());

        Cursor cr = db.query("chunks", null, null, null, null, null, "id");
        Chunk back = new Chunk(0);
        cr.moveToFirst();
        back.cursorToChunk(cr);
        assertEquals(row, back.id);
        assertEquals(7, back.task_id);
        assertEquals(100, back.begin);
        assertEquals(5L << 30, back.end);
        assertTrue(back.completed);
        cr.moveToNext();
        back.cursorToChunk(cr);
        assertEquals(42, back.id);
        assertEquals(8, back.task_id);
        // completed was never set on given, so it reads back false.
        assertFalse(back.completed);
    }
}
