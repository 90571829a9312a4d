/*
 * Only a full disk in execSQL is rethrown as SQLCipher's SQLiteFullException; other failures,
 * including those from rawQuery, come out as Android's own SQLite exception types, where SQLCipher
 * throws the ones in its own package.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

/**
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (native, not served). It hands
 * every call on to android.database.sqlite.SQLiteDatabase; nothing is encrypted.
 */
public class SQLiteDatabase {

    final android.database.sqlite.SQLiteDatabase delegate;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    /** SQLCipher loads its native libraries here; the stand-in has none. */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        try {
            delegate.execSQL(sql);
        } catch (android.database.sqlite.SQLiteFullException e) {
            throw new SQLiteFullException(e.getMessage());
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            delegate.execSQL(sql, bindArgs);
        } catch (android.database.sqlite.SQLiteFullException e) {
            throw new SQLiteFullException(e.getMessage());
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CipherCursor(delegate.rawQuery(sql, selectionArgs));
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(delegate.compileStatement(sql));
    }

    public void beginTransaction() {
        delegate.beginTransaction();
    }

    public void setTransactionSuccessful() {
        delegate.setTransactionSuccessful();
    }

    public void endTransaction() {
        delegate.endTransaction();
    }

    public boolean inTransaction() {
        return delegate.inTransaction();
    }

    public boolean isDbLockedByCurrentThread() {
        return delegate.isDbLockedByCurrentThread();
    }

    public boolean isOpen() {
        return delegate.isOpen();
    }

    public String getPath() {
        return delegate.getPath();
    }

    public void close() {
        delegate.close();
    }

    /** SQLCipher's cursor factory type, named by its open helper's constructor. */
    public interface CursorFactory {
    }

    private static class CipherCursor extends CursorWrapper implements Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
