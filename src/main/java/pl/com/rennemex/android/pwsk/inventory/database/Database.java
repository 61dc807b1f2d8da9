/*
 * Keeps one process-wide SQLiteOpenHelper for the pwsk_inventory.db file and builds its schema in
 * numbered steps. initialize must run before getReadable or getWritable, because both go through
 * getInstance. A new database replays every step from 1, and an older one replays only the steps
 * above its stored version. Steps 1, 2 and 4 take some of their statements from CostCenterTable
 * and DocumentItemTable; every other statement is written inline.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

  private static final String  DATABASE_NAME = "pwsk_inventory.db";
  /**
   * onUpgrade runs upgrade once for each version up to this number. Raising it without adding a
   * matching case in upgrade changes nothing in the schema, but still records the new version.
   */
  private static final int     DATABASE_VERSION = 5;

  /**
   * Volatile is what makes the double-checked locking in initialize valid: it stops another thread
   * from seeing a non-null reference before construction has finished.
   */
  private static volatile Database database = null;

  private Database(final Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Throws instead of creating the helper lazily, because creating it needs a Context and only
   * initialize receives one.
   */
  private static Database getInstance() {
    if (database == null) throw new IllegalStateException("Database is not initialized!");

    return database;
  }

  /**
   * Only the first call creates the helper; later calls return without using their context. The
   * outer check lets those calls skip the lock, and the inner check stops two threads that both
   * passed the outer check from creating two instances.
   */
  public static void initialize(final Context context) {
    // Idiom Double-Checked Locking

    if (database == null)
      synchronized (Database.class) {
        // The application context lives as long as the process, so the static singleton does not
        // hold on to the short-lived context passed in by the caller.
        if (database == null) database = new Database(context.getApplicationContext());
      } // synchronized
  }

  /**
   * SQLiteOpenHelper opens the file on the first request, and that is when onCreate or onUpgrade
   * runs, so the first caller pays for any pending schema steps.
   */
  public static SQLiteDatabase getReadable() {
    return getInstance().getReadableDatabase();
  }

  public static SQLiteDatabase getWritable() {
    return getInstance().getWritableDatabase();
  }

  @Override
  public void onCreate(final SQLiteDatabase db) {
    // Routing creation through onUpgrade from version 0 makes a new install run steps 1 to 5 in
    // order. It therefore ends with the same schema as a database upgraded one step at a time.
    onUpgrade(db, 0, DATABASE_VERSION);
  }

  @Override
  public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
    // The pre-increment skips the version already applied. For example, oldVersion 2 and
    // newVersion 5 run steps 3, 4 and 5, and oldVersion 0 runs steps 1 through 5.
    while (++oldVersion<=newVersion)
      upgrade(db, oldVersion);
  }

  /**
   * Each case holds only the changes for its own version and depends on the earlier cases having
   * run. A version with no case falls through the switch and does nothing.
   */
  private void upgrade(SQLiteDatabase db, int version) {
    switch (version) {
      case 1:
        db.execSQL("create table if not exists contractors (_id integer primary key,ctr_inner integer default 0,ctr_pwsk integer default 0,"
                   +"ctr_branch integer default 0,ctr_description text,ctr_description_lowercase text,ctr_info text)");
        // The cost center and document item tables come from their interface constants, so their
        // column names stay the same as the ones used in queries.
        db.execSQL(CostCenterTable.createTable);
        db.execSQL("create table if not exists orders (_id integer primary key,ord_inner integer default 0,ord_pwsk integer default 0,"
                   +"ord_barcode text,ord_mnemonic text,ord_description text,ord_description_lowercase text,ord_info text)");
        db.execSQL("create table if not exists documents (_id integer primary key,doc_inner integer default 0,doc_pwsk integer default 0,"
                   +"doc_number text,doc_inventory integer default 0,doc_contractor integer default 0,doc_location integer default 0,"
                   +"doc_place integer default 0,doc_cost_center integer default 0,doc_order integer default 0,doc_user integer default 0,"
                   +"doc_date integer default -1,doc_edit_user integer default 0,doc_last_date integer default -1,doc_note text,"
                   +"doc_new_record integer default 1,doc_problem integer default 0,doc_problem_desc text)");
        db.execSQL(DocumentItemTable.createTable);
        db.execSQL("create table if not exists inventories (_id integer primary key,inv_inner integer default 0,inv_pwsk integer default 0,"
                   +"inv_description text,inv_variant text default I,inv_mode integer default 0,inv_last_date integer default -1,"
                   +"inv_location_set text,inv_place_set text,inv_branch_set text,inv_group_set text,inv_type_set text,inv_cost_center_set text)");
        db.execSQL("create table if not exists locations (_id integer primary key,loc_inner integer default 0,loc_pwsk integer default 0,"
                   +"loc_branch integer default 0,loc_barcode text,loc_code text,loc_description text,loc_code_lowercase text,"
                   +"loc_identity_lowercase text,loc_info text)");
        db.execSQL("create table if not exists places (_id integer primary key,pl_inner integer default 0,pl_pwsk integer default 0,"
                   +"pl_barcode text,pl_default integer default 0,pl_description text,pl_description_lowercase text,pl_info text)");
        db.execSQL("create table if not exists status (_id integer primary key,st_inner integer default 0,st_pwsk integer default 0,"
                   +"st_description text,st_description_lowercase text)");
        db.execSQL("create table if not exists article_details (_id integer primary key,ad_inner integer default 0,ad_pwsk integer default 0,"
                   +"ad_article_header integer default 0,ad_status integer default 0,ad_branch integer default 0,ad_location text,ad_notes text,"
                   +"ad_review_date integer default -1,ad_serial_number text,ad_inv_number text,ad_uhf_code text,ad_barcode text,ad_price text,"
                   +"ad_insert_user integer default 0,ad_insert_date integer default -1,ad_edit_user integer default 0,"
                   +"ad_edit_date integer default -1,ad_problem integer,ad_problem_desc text)");
        db.execSQL("create table if not exists article_headers (_id integer primary key,ah_inner integer default 0,ah_pwsk integer default 0,"
                   +"ah_name text,ah_name_lowercase text,ah_description text,ah_notes text,ah_unit_measure integer default 0,"
                   +"ah_um_description text,ah_index text,ah_index_extra text,ah_catalog text,ah_tool_kit integer,ah_unique integer,"
                   +"ah_serial integer,ah_group integer default 0,ah_type integer default 0,ah_kst integer default 0,"
                   +"ah_manufacturer integer default 0,ah_insert_user integer default 0,ah_insert_date integer default -1,"
                   +"ah_edit_user integer default 0,ah_edit_date integer default -1,ah_problem integer,ah_problem_desc text)");
        db.execSQL("create table if not exists groups (_id integer primary key,gr_inner integer default 0,gr_pwsk integer default 0,"
                   +"gr_description text,gr_description_lowercase text)");
        db.execSQL("create table if not exists branches (_id integer primary key,br_inner integer default 0,br_pwsk integer default 0,"
                   +"br_description text)");
        db.execSQL("create table if not exists manufactures (_id integer primary key,mf_inner integer default 0,mf_pwsk integer default 0,"
                   +"mf_description text,mf_description_lowercase text)");
        db.execSQL("create table if not exists types (_id integer primary key,tp_inner integer default 0,tp_pwsk integer default 0,"
                   +"tp_description text,tp_description_lowercase text)");
        db.execSQL("create table if not exists units_measure (_id integer primary key,um_inner integer default 0,um_pwsk integer default 0,"
                   +"um_description text)");
        db.execSQL("create table if not exists users (_id integer primary key,usr_inner integer default 0,usr_pwsk integer default 0,"
                   +"usr_name text,usr_login text,usr_password text,usr_uhf text,usr_barcode text,usr_inventories_list text,"
                   +"usr_article_create integer,usr_serial_article_create integer,usr_location_create integer,usr_place_create integer,"
                   +"usr_barcode_input integer,usr_rfid_input integer,usr_edit_foreign_docs integer,usr_price_preview integer)");
        // Indexes the columns used to join items to their document and details to their article
        // header.
        db.execSQL(DocumentItemTable.createIndexDocumentMaster);
        db.execSQL("create index if not exists idx_article_header on article_details (ad_article_header)");
        break;
      case 2:
        db.execSQL("create table if not exists article_kits (_id integer primary key,ak_inner integer default 0,ak_pwsk_ref integer default 0,"
                   +"ak_article_ref integer default 0,ak_article_quantity real default 0,ak_description text)");
        // Unlike the create statements, "alter table add column" has no "if not exists" form.
        // Running step 2 again on a table that already has these columns fails, so each step must
        // run exactly once.
        db.execSQL("alter table users add column usr_nfc_code TEXT");
        db.execSQL("alter table users add column usr_rfid_code TEXT");
        db.execSQL("alter table contractors add column ctr_uhf_code text");
        db.execSQL("alter table contractors add column ctr_nfc_code text");
        db.execSQL("alter table contractors add column ctr_rfid_code text");
        db.execSQL(DocumentItemTable.ALTER_v002_01);
        db.execSQL(DocumentItemTable.ALTER_v002_02);
        db.execSQL(DocumentItemTable.ALTER_v002_03);
        break;

     case 3:
        // Users table is rebuilt without the per-user rights columns, which move to user_rights
        db.execSQL("create table if not exists users_temp (_id integer primary key,usr_inner integer default 0,usr_pwsk integer default 0,"
                   +"usr_name text,usr_login text,usr_password text,usr_uhf text,usr_barcode text,usr_inventories_list text,"
                   +"usr_place_create integer)");
        // _id is left out of the column list, so SQLite gives the copied rows new rowids. Any
        // column of the old users table that is not named here is lost when that table is dropped.
        db.execSQL("insert into users_temp (usr_inner,usr_pwsk,usr_name,usr_login,usr_password,usr_uhf,usr_barcode,usr_inventories_list,"
                   +"usr_place_create) select usr_inner,usr_pwsk,usr_name,usr_login,usr_password,usr_uhf,usr_barcode,usr_inventories_list,"
                   +"usr_place_create from users");
        // The copy must finish before the drop, and the rename comes last, so the table ends up
        // under the original name that queries use.
        db.execSQL("drop table users");
        db.execSQL("alter table users_temp rename to users");

        // Each row holds one user's permissions for one branch, linked through ur_user_ref and
        // ur_branch_ref.
        db.execSQL("create table if not exists user_rights (_id integer primary key,ur_user_ref integer default 0,ur_branch_ref integer default 0,"
                   +"ur_article_create integer,ur_serial_article_create integer,ur_location_create integer,ur_barcode_input integer,"
                   +"ur_rfid_input integer,ur_edit_foreign_docs integer,ur_price_preview integer)");
        db.execSQL("create index if not exists idx_loc_pwsk_ref on locations(loc_pwsk)");
        db.execSQL("create index if not exists idx_loc_branch_ref on locations(loc_branch)");
        break;

      case 4:
        // Indexes the pwsk reference columns that the lookup and sync queries filter on with
        // equality.
        db.execSQL("create index if not exists idx_doc_pwsk on documents (doc_pwsk)");
        // The default of 0 fills doc_counter for documents that already exist when the column is
        // added.
        db.execSQL("alter table documents add column doc_counter integer default 0");
        db.execSQL(DocumentItemTable.ALTER_v004_00);
        db.execSQL(DocumentItemTable.ALTER_v004_01);
        db.execSQL("create index if not exists idx_ad_pwsk on article_details (ad_pwsk)");
        db.execSQL("create index if not exists idx_ah_pwsk on article_headers (ah_pwsk)");
        db.execSQL("create index if not exists idx_ak_pwsk on article_kits (ak_pwsk_ref)");
        // Stores an article's assigned location, branch, contractor, place, order and cost center.
        // The location queries join it to article details and use al_location as a fallback.
        db.execSQL("create table if not exists articles_locations (_id integer primary key,al_article integer default 0,"
                   +"al_location integer default 0,al_branch integer default 0,al_contractor integer default 0,al_place integer default 0,"
                   +"al_order integer default 0,al_cost_center integer default 0)");
        db.execSQL("create index if not exists idx_al_article on articles_locations (al_article)");
        db.execSQL("create index if not exists idx_al_location on articles_locations (al_location)");
        break;

      case 5:
        // Unlike the integer references in the other tables, aph_article_ref is text and not null,
        // so any value bound to it is stored and compared as text.
        db.execSQL("create table if not exists article_photos (_id integer primary key,aph_article_ref text not null,aph_uri text not null)");
        break;
    }

  }
}
