/*
 * Schema and SQL text for the local "kst" table, whose rows are keyed in practice by the kst_pwsk
 * reference rather than by _id. The model class implements this interface to reach these strings
 * directly. The select strings take their values as ? bind arguments, while the delete string
 * needs text substituted into it first.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface KSTTable extends BaseColumns
{
    String TABLE_NAME               =   "kst";

    String DB_PWSK_REF              =   "kst_pwsk";
    String DB_PWSK_ID               =   "kst_pwsk_id";
    String DB_NAME                  =   "kst_name";

    /**
     * The _id column comes from BaseColumns and is declared first, so it is column 0 of every
     * "select *" on this table alone.
     */
    String createTable              =   "create table if not exists " + TABLE_NAME + " (_id integer primary key," +
                                    DB_PWSK_REF + " integer default 0," +
                                    DB_PWSK_ID + " text," +
                                    DB_NAME + " text)";

    String syncSelection            =   "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    /**
     * LIST is literal text, not a bind parameter; it must be replaced with a parenthesized list
     * such as (1,2,3) before the statement is run.
     */
    String deleteByPwskRefs         =   "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";
    String selectByPwskRef          =   "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    /**
     * Matches the lowercased "id name" string exactly, e.g. id "101" and name "Office" give "101
     * office"; lower() applies only to the column side, so the argument must already be lowercase.
     */
    String selectByIdAndName        =   "select * from " + TABLE_NAME + " where lower(" + KSTTable.DB_PWSK_ID + "|| ' ' ||" + KSTTable.DB_NAME + ")=?";
    String selectAll                =   "select * from " + TABLE_NAME;
    /**
     * The caller supplies any % wildcards in the argument; rows come back sorted by the text id.
     */
    String selectFiltered           =   "select * from " + TABLE_NAME + " where lower(" + KSTTable.DB_PWSK_ID + "|| ' ' ||" + KSTTable.DB_NAME + ") like ? order by " + KSTTable.DB_PWSK_ID;
    String selectUnfiltered         =   "select * from " + TABLE_NAME + " order by " + KSTTable.DB_PWSK_ID;

}
