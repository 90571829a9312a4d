/*
 * Only execute and executeInsert turn a full disk into SQLCipher's exception; other failures come
 * out as Android's SQLite exception types, not SQLCipher's own.
 */
package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement (native, not served): hands on
 * to android.database.sqlite.SQLiteStatement.
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement delegate;

    SQLiteStatement(android.database.sqlite.SQLiteStatement delegate) {
        this.delegate = delegate;
    }

    public void bindNull(int index) {
        delegate.bindNull(index);
    }

    public void bindLong(int index, long value) {
        delegate.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        delegate.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        delegate.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        delegate.bindBlob(index, value);
    }

    public void clearBindings() {
        delegate.clearBindings();
    }

    public void execute() {
        try {
            delegate.execute();
        } catch (android.database.sqlite.SQLiteFullException e) {
            throw new SQLiteFullException(e.getMessage());
        }
    }

    public long executeInsert() {
        try {
            return delegate.executeInsert();
        } catch (android.database.sqlite.SQLiteFullException e) {
            throw new SQLiteFullException(e.getMessage());
        }
    }

    public long simpleQueryForLong() {
        return delegate.simpleQueryForLong();
    }

    public void close() {
        delegate.close();
    }
}
