package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteFullException: thrown by the stand-in
 * when android's SQLite reports a full disk.
 */
public class SQLiteFullException extends android.database.sqlite.SQLiteException {

    public SQLiteFullException(String error) {
        super(error);
    }
}
