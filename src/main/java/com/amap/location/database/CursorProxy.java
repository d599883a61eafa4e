/*
 * Wraps an Android Cursor behind the DbCursor interface so that database reads do not throw. Each
 * call first checks whether the cursor is closed. Any exception is logged and replaced by a
 * neutral fallback: false, 0, null, or true for isAfterLast. Callers therefore get the same
 * fallback whether the cursor was closed or the call failed, and should not read it as real row
 * data.
 */
package com.amap.location.database;

import android.database.Cursor;

import com.amap.location.support.db.DbCursor;
import com.amap.location.support.log.Logger;

public class CursorProxy implements DbCursor {

	/**
	 * Set once by the constructor and never replaced. A null cursor makes every method hit its
	 * catch block and return the fallback.
	 */
	private Cursor cursor;

	public CursorProxy(Cursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public boolean moveToFirst() {
		try {
			if (!cursor.isClosed()) {
				return cursor.moveToFirst();
			}
		} catch (Exception e) {
			Logger.errorWithCause("CursorProxy", e);
		}
		return false;
	}

	@Override
	public boolean moveToNext() {
		try {
			if (!cursor.isClosed()) {
				return cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.errorWithCause("CursorProxy", e);
		}
		return false;
	}

	@Override
	public int getColumnIndex(String name) {
		try {
			if (!cursor.isClosed()) {
				return cursor.getColumnIndex(name);
			}
		} catch (Exception e) {
			Logger.errorWithCause("CursorProxy", e);
		}
		// On a closed or failing cursor this returns 0, which is also the index of the first
		// column rather than the -1 Cursor uses for a missing name.
		return 0;
	}

	@Override
	public byte[] getBlob(int index) {
		try {
			if (!cursor.isClosed()) {
				return cursor.getBlob(index);
			}
		} catch (Exception e) {
			Logger.errorWithCause("CursorProxy", e);
		}
		return null;
	}

	@Override
	public String getString(int index) {
		try {
			if (!cursor.isClosed()) {
				return cursor.getString(index);
			}
		} catch (Exception e) {
			Logger.errorWithCause("CursorProxy", e);
		}
		return null;
	}

	@Override
	public int getInt(int index) {
		try {
			if (!cursor.isClosed()) {
				return cursor.getInt(index);
			}
		} catch (Exception e) {
			Logger.errorWithCause("CursorProxy", e);
		}
		return 0;
	}

	@Override
	public long getLong(int index) {
		try {
			if (!cursor.isClosed()) {
				return cursor.getLong(index);
			}
		} catch (Exception e) {
			Logger.errorWithCause("CursorProxy", e);
		}
		return 0;
	}

	@Override
	public boolean isAfterLast() {
		try {
			if (!cursor.isClosed()) {
				return cursor.isAfterLast();
			}
		} catch (Exception e) {
			Logger.errorWithCause("CursorProxy", e);
		}
		// True is the fallback here so that a loop running until isAfterLast stops when the cursor
		// is closed or fails.
		return true;
	}

	@Override
	public int getCount() {
		try {
			if (!cursor.isClosed()) {
				return cursor.getCount();
			}
		} catch (Exception e) {
			Logger.errorWithCause("CursorProxy", e);
		}
		return 0;
	}

	@Override
	public void close() {
		try {
			// Closing only an open cursor makes a second close call a no-op.
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			Logger.errorWithCause("CursorProxy", e);
		}
	}
}
