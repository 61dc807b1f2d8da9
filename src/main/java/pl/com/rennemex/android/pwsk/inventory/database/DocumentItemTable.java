/*
 * Holds the document item table's name, column names and SQL text as constants. Database runs
 * createTable and the ALTER_ and index strings as schema steps, and the select and update strings
 * filter rows by document, article, kit or pwsk reference.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface DocumentItemTable extends BaseColumns {
  String TABLE_NAME = "document_items";

  String DB_UUID_REF = "doi_inner";
  String DB_PWSK_REF = "doi_pwsk";
  String DB_DOCUMENT_REF = "doi_document";
  String DB_BRANCH_REF = "doi_branch";
  String DB_ARTICLE_REF = "doi_article";
  String DB_STATUS_REF = "doi_status";
  String DB_CONTRACTOR_REF = "doi_contractor";
  String DB_QUANTITY = "doi_quantity";
  String DB_USER_REF = "doi_user";
  String DB_DATE = "doi_date";
  String DB_EDITOR_USER_REF = "doi_edit_user";
  String DB_LAST_DATE = "doi_last_date";
  String DB_NOTES = "doi_note";
  String DB_PROBLEM = "doi_problem";
  String DB_PROBLEM_DESCRIPTION = "doi_problem_desc";
  String DB_PERMANENT = "doi_permanent";
  String DB_FOUND = "doi_found";

  /**
   * These three columns are missing from createTable and are added by the ALTER_v002 statements in
   * schema step 2. A new database still gets them, because creation replays step 2 after step 1.
   */
  String DB_KIT_REF = "doi_kit_ref";
  String DB_KIT_NAME = "doi_kit_name";
  String DB_KIT_ARTICLE_QUANTITY = "doi_kit_article_quantity";

  String ALTER_v002_01 = "alter table "+TABLE_NAME+" add column "+DB_KIT_REF+" integer default 0";
  String ALTER_v002_02 = "alter table "+TABLE_NAME+" add column "+DB_KIT_NAME+" text";
  String ALTER_v002_03 = "alter table "+TABLE_NAME+" add column "+DB_KIT_ARTICLE_QUANTITY+" real default 0";

  /**
   * doi_found defaults to 1, so a row counts as found unless it is set to 0. selectForExport and
   * the found filters in DatabaseSQL only see rows with doi_found=1.
   */
  String createTable = "create table if not exists "+TABLE_NAME+" ("+_ID+" integer primary key,"+DB_UUID_REF+" integer default 0,"+DB_PWSK_REF
                       +" integer default 0,"+DB_DOCUMENT_REF+" integer default 0,"+DB_BRANCH_REF+" integer default 0,"+DB_ARTICLE_REF
                       +" integer default 0,"+DB_STATUS_REF+" integer default 0,"+DB_CONTRACTOR_REF+" integer default 0,"+DB_QUANTITY
                       +" real default 0,"+DB_USER_REF+" integer default 0,"+DB_DATE+" integer default -1,"+DB_EDITOR_USER_REF
                       +" integer default 0,"+DB_LAST_DATE+" integer default -1,"+DB_NOTES+" text,"+DB_PROBLEM+" integer default 0,"
                       +DB_PROBLEM_DESCRIPTION+" text,"+DB_PERMANENT+" integer default 0,"+DB_FOUND+" integer default 1)";
  String selectByPwskRef = "select * from "+TABLE_NAME+" where "+DB_PWSK_REF+"=?";
  String selectByDocument = "select * from "+TABLE_NAME+" where "+DB_DOCUMENT_REF+"=?";
  String selectByArticle = "select * from "+TABLE_NAME+" where "+DB_ARTICLE_REF+"=?";
  String selectByDocumentAndArticle = "select * from "+TABLE_NAME+" where ("+DB_DOCUMENT_REF+"=?) and ("+DB_ARTICLE_REF+"=?)";

  /**
   * Three parameters, bound in order: document, article, kit reference. Rows from before step 2
   * have doi_kit_ref 0 from the column default.
   */
  String selectByDocumentArticleAndKit = "select * from "+TABLE_NAME+" where ("+DB_DOCUMENT_REF+"=?) and ("+DB_ARTICLE_REF+"=?)"
                                         + " and ("+DB_KIT_REF+"=?)";
  String selectByDocumentAndKit = "select * from "+TABLE_NAME+" where ("+DB_DOCUMENT_REF+"=?)"
                                         + " and ("+DB_KIT_REF+"=?)";

  String selectByDocumentAndProblem = "select * from "+TABLE_NAME+" where ("+DB_DOCUMENT_REF+"=?) and ("+DB_PROBLEM+"=1)";

  String syncSelection = "select * from "+TABLE_NAME+" where ("+DB_PWSK_REF+"=?)";
  /**
   * Exports one document's items but leaves out rows whose doi_found is not 1.
   */
  String selectForExport = "select * from "+TABLE_NAME+" where (" +DB_DOCUMENT_REF + "=?) and ("+DB_FOUND+"=1)";

  /**
   * The first ? is the new article reference and the second is the old one. Swapping them rewrites
   * the wrong rows.
   */
  String updateArticlePWSKRef = "update "+TABLE_NAME+" set "+DB_ARTICLE_REF+"=? where "+DB_ARTICLE_REF+"=?";

  /**
   * LIST is literal text, not a ? parameter, so the reference list has to be substituted into the
   * string. Matching rows get reference 0 instead of being deleted.
   */
  String updateNullifyStatusRef = "update "+TABLE_NAME+" set "+DB_STATUS_REF+"=0 where "+DB_STATUS_REF+" in LIST";
  String updateNullifyContractorRef = "update "+TABLE_NAME+" set "+DB_CONTRACTOR_REF+"=0 where "+DB_CONTRACTOR_REF+" in LIST";

  /**
   * Step 1 runs this index together with the table creation. The two ALTER_v004 strings below are
   * also indexes, added in step 4.
   */
  String createIndexDocumentMaster = "create index if not exists idx_document_master on "+TABLE_NAME+" ("+DocumentItemTable.DB_DOCUMENT_REF+")";

  String ALTER_v004_00 = "create index if not exists idx_doi_pwsk on "+TABLE_NAME+" ("+DocumentItemTable.DB_PWSK_REF+")";
  String ALTER_v004_01 = "create index if not exists idx_doi_article on "+TABLE_NAME+" ("+DocumentItemTable.DB_ARTICLE_REF+")";
}
