/*
 * Holds one stored chunk of a task (id, task_id, begin and end times, completed flag) and converts
 * it to ContentValues for writing and back from a Cursor row for reading.
 */
package com.lorlelia.majid.database.elements;

import android.content.ContentValues;
import android.database.Cursor;

public class Chunk {
    public int id = 0;
    public int task_id;
    public long begin;
    public long end;
    public boolean completed;

    public Chunk (int task_id) {
        this.task_id = task_id;
    }

    /* converter*/
    // converter for chunk object to content values
    public ContentValues converterToContentValues() {
        ContentValues values = new ContentValues();
        // id 0 is the default of a new chunk, so an unsaved chunk writes no id column at all.
        if(id != 0) {
            values.put("id", id);
        }
        values.put("task_id" , task_id);
        values.put("begin" , begin);
        values.put("end" , end);
        values.put("completed", completed);

        return values;
    }

    // cursor to task object converter
    public void cursorToChunk(Cursor cr){
        // The cursor must already be positioned on a row that has all five columns.
        id = cr.getInt(cr.getColumnIndex("id"));
        task_id = cr.getInt(cr.getColumnIndex("task_id"));
        begin = cr.getLong(cr.getColumnIndex("begin"));
        end = cr.getLong(cr.getColumnIndex("end"));
        // completed is read back as an integer, and any value above 0 counts as true.
        completed = cr.getInt(cr.getColumnIndex("completed")) > 0;
    }

}
