/*
 * Keeps saved jobs in one SQLite table, jobcollect, in the file xjh.db at schema version 1. Each
 * public method opens the database through the SQLiteOpenHelper getters, runs one query or write,
 * then calls close(), so no handle stays open between calls. Rows are keyed by an autoincrement
 * id. jsid and zzid identify the source job, and getJobList returns the rows newest first.
 */
package com.valvoro.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvoro.htmlhandler.JobSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的职位，一张表jobcollect
 */
public class SQLiteDBHelper extends SQLiteOpenHelper {
	private static final String TABLE = "jobcollect";

	public SQLiteDBHelper(Context context) {
		super(context, "xjh.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when xjh.db does not exist yet. These column names must match the
		// ContentValues keys in saveJob and the cursor reads in getJobList.
		db.execSQL("create table jobcollect (id integer primary key autoincrement, jsid integer, zzid integer,"
				+ " jobplace text, title text, jobtype text, date text, joburl text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * True when at least one row has both this jsid and this zzid; the ids are bound as string
	 * arguments. For example, isExist(1001, 0) matches a row saved with jsid 1001 and zzid 0.
	 */
	public boolean isExist(int jsid, int zzid) {
		long count = DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "jsid = ? and zzid = ?",
				new String[] { String.valueOf(jsid), String.valueOf(zzid) });
		close();
		return count > 0;
	}

	public int getJobCount() {
		long count = DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
		close();
		return (int) count;
	}

	public void saveJob(JobSearch job) {
		ContentValues values = new ContentValues();
		values.put("jsid", job.getJsid());
		values.put("zzid", job.getZzid());
		values.put("jobplace", job.getJobplace());
		values.put("title", job.getTitle());
		values.put("jobtype", job.getJobtype());
		values.put("date", job.getDate());
		values.put("joburl", job.getJoburl());
		try {
			// insertOrThrow throws SQLException on a failed insert instead of returning -1. The
			// finally block still closes the database.
			getWritableDatabase().insertOrThrow(TABLE, null, values);
		} finally {
			close();
		}
	}

	public void deleteXjh(int id) {
		// Deletes by the table's own id column, not by jsid or zzid. An id that is not in the
		// table deletes nothing.
		getWritableDatabase().delete(TABLE, "id = ?", new String[] { String.valueOf(id) });
		close();
	}

	/**
	 * 所有收藏，最新的在前
	 */
	public List<JobSearch> getJobList() {
		List<JobSearch> list = new ArrayList<JobSearch>();
		// Sorting by id descending puts the most recently inserted row first, because
		// autoincrement ids only grow.
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id desc");
		while (cursor.moveToNext()) {
			JobSearch job = new JobSearch();
			job.setId(cursor.getInt(cursor.getColumnIndex("id")));
			job.setJsid(cursor.getInt(cursor.getColumnIndex("jsid")));
			job.setZzid(cursor.getInt(cursor.getColumnIndex("zzid")));
			job.setJobplace(cursor.getString(cursor.getColumnIndex("jobplace")));
			job.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			job.setJobtype(cursor.getString(cursor.getColumnIndex("jobtype")));
			job.setDate(cursor.getString(cursor.getColumnIndex("date")));
			job.setJoburl(cursor.getString(cursor.getColumnIndex("joburl")));
			list.add(job);
		}
		cursor.close();
		close();
		return list;
	}
}
