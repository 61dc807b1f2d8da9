/*
 * Holds the cost center table's name, column names and SQL text as constants. Database runs
 * createTable in schema step 1, and the select strings filter on the lowercase description but
 * sort by the original description.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface CostCenterTable extends BaseColumns {
  String TABLE_NAME = "cost_centers";

  String DB_UUID_REF = "cc_inner";
  String DB_PWSK_REF = "cc_pwsk";
  String DB_BARCODE = "cc_barcode";
  String DB_MNEMONIC = "cc_mnemonic";
  String DB_DESCRIPTION = "cc_description";
  String DB_DESCRIPTION_LOWERCASE = "cc_description_lowercase";
  String DB_INFO = "cc_info";

  String createTable = "create table if not exists "+TABLE_NAME+" ("+_ID+" integer primary key,"+DB_UUID_REF+" integer default 0,"
                       +DB_PWSK_REF+" integer default 0,"+DB_BARCODE+" text,"+DB_MNEMONIC+" text,"+DB_DESCRIPTION+" text,"
                       +DB_DESCRIPTION_LOWERCASE+" text,"+DB_INFO+" text)";
  /**
   * LIST is literal text in the string, not a ? parameter, so selection arguments do not fill it;
   * the reference list has to be substituted into the text before it runs.
   */
  String deleteByPwskList = "delete from "+TABLE_NAME+" where "+DB_PWSK_REF+" in LIST";

  String selectFiltered = "select * from "+TABLE_NAME+" where ("+DB_DESCRIPTION_LOWERCASE+" like ?) order by "+DB_DESCRIPTION;
  /**
   * PWSK_REFS is replaced as text in the same way as LIST, and the single ? binds the pattern
   * matched against the lowercase description.
   */
  String selectFilteredByCostCenter = "select * from "+TABLE_NAME+" where ("+DB_PWSK_REF+" in (PWSK_REFS)) and ("+DB_DESCRIPTION_LOWERCASE
                                      +" like ?) order by "+DB_DESCRIPTION;
  String selectUnfiltered = "select * from "+TABLE_NAME+" order by "+DB_DESCRIPTION;
  String selectUnfilteredByCostCenter = "select * from "+TABLE_NAME+" where "+DB_PWSK_REF+" in (PWSK_REFS) order by "+DB_DESCRIPTION;

  String orderByClause = " order by "+DB_DESCRIPTION;
  String selectAll = "select * from "+TABLE_NAME;
  String syncSelection = "select * from "+TABLE_NAME+" where ("+DB_PWSK_REF+"=?)";
  String selectByPwskRef = "select * from "+TABLE_NAME+" where "+DB_PWSK_REF+"=?";
  String selectByDescription = "select * from "+TABLE_NAME+" where "+DB_DESCRIPTION_LOWERCASE+"=?";
}
