/*
 * Pairs a SQL text with its bind arguments; the array is stored as given, not copied.
 */
package pl.com.rennemex.android.pwsk.database;

/**
 * A query with its arguments (null when it has no ?).
 */
public final class SQLSelectionRecord {
    public final String sql;
    public final String[] args;

    public SQLSelectionRecord(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }
}
