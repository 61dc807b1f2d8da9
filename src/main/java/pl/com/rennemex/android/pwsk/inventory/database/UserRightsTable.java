/*
 * Stores rights per user and branch. Each row pairs a user pwsk reference with a branch pwsk
 * reference and holds integer values for article creation levels, location creation, barcode and
 * RFID input, editing foreign documents and price preview. Rows are read for one user or for one
 * user in one branch, and they are deleted all at once or for one user.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface UserRightsTable extends BaseColumns {
    String TABLE_NAME = "user_rights";

    String DB_USER_PWSK_REF = "ur_user_ref";
    String DB_BRANCH_PWSK_REF = "ur_branch_ref";
    String DB_ARTICLE_HEADER_LEVEL = "ur_article_create" ;
    String DB_ARTICLE_DETAILS_LEVEL = "ur_serial_article_create" ;
    String DB_CREATE_LOCATION = "ur_location_create" ;
    String DB_INPUT_BARCODE = "ur_barcode_input" ;
    String DB_INPUT_RFID = "ur_rfid_input" ;
    String DB_EDIT_FOREIGN_DOCUMENTS = "ur_edit_foreign_docs";
    String DB_PRICE_PREVIEW = "ur_price_preview" ;

    /**
     * The rights columns have no default, so a row inserted without them holds NULL there, while
     * both references default to 0.
     */
    String createTable = "create table if not exists " + TABLE_NAME +
            " (" + _ID + " integer primary key," +
                 DB_USER_PWSK_REF + " integer default 0," +
                 DB_BRANCH_PWSK_REF + " integer default 0," +
                 DB_ARTICLE_HEADER_LEVEL + " integer," +
                 DB_ARTICLE_DETAILS_LEVEL + " integer," +
                 DB_CREATE_LOCATION + " integer," +
                 DB_INPUT_BARCODE + " integer," +
                 DB_INPUT_RFID + " integer," +
                 DB_EDIT_FOREIGN_DOCUMENTS + " integer," +
                 DB_PRICE_PREVIEW + " integer" +
            ")" ;

    String selectByUser = "select * from " + TABLE_NAME + " where (" + DB_USER_PWSK_REF + "=?)";
    /**
     * Arguments are bound as the user reference first, then the branch reference.
     */
    String selectByUserAndBranch = "select * from " + TABLE_NAME + " where (" + DB_USER_PWSK_REF + "=?) and (" + DB_BRANCH_PWSK_REF + "=?)";

    /**
     * sqlDelete removes every row. sqlDeleteUserRights removes only the rows whose user reference
     * equals its one argument.
     */
    String sqlDelete = "delete from " + TABLE_NAME;

    String sqlDeleteUserRights = "delete from " + TABLE_NAME + " where " + DB_USER_PWSK_REF + "=?";
}
