package net.sqlcipher;

/**
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (SQLCipher is native and not served): the cursor
 * type that {@link net.sqlcipher.database.SQLiteDatabase#rawQuery} returns, an android Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
