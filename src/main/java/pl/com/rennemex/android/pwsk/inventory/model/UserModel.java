/*
 * Represents a program operator, filled from server JSON, from a users table row or from another
 * UserModel, and written to SQLite by sync, insert, update and delete, all matched on the pwsk
 * reference (usr_pwsk). The setters normalise each text field, turning null into an empty string
 * and trimming it, and the login is also lower-cased, so values passed through them never reach
 * the binds as null. isIdentityConfirmed checks a scanned or typed id against the stored UHF code,
 * login and barcode. Deleting an operator also removes the user_rights rows that refer to it.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.UserTable;

public final class UserModel extends BaseModel
  implements UserTable
{
  private static final String TAG = UserModel.class.getSimpleName();

  private String name;
  private String login;
  private String password;
  private JSONArray inventoryList;
  private boolean createPlace;

  public UserModel()
  {
  }

  public UserModel(JSONObject json)
  {
    super(json);
  }

  public UserModel(String SQL, String[] arguments)
  {
    super(SQL, arguments);
  }

  /**
   * A UHF code match alone confirms the identity, compared without case and with no password
   * check; a login or barcode match also needs the password, compared with exact case. For example
   * a stored login abc matches id ABC only together with the exact password, and a null or empty
   * id is always rejected.
   */
  public boolean isIdentityConfirmed(String id, String password)
  {
    return (id != null) && (!id.isEmpty()) && ((getUhfCode().equalsIgnoreCase(id)) || ((getLogin().equalsIgnoreCase(id) || getBarcode().equalsIgnoreCase(id)) && getPassword().equals(password)));
  }

  @Override
  public synchronized void clear()
  {
    super.clear();

    setName(null);
    setLogin(null);
    setPassword(null);
    setInventoryList(null);
    setCreatePlace(false);
  }

  @Override
  public synchronized void setFields(JSONObject json)
  {
    super.setFields(json);

    if (json != null)
    {
      // MIEJSCE counts as true only for t or T; a missing key gives an empty string and so false,
      // and a missing INWENTARYZACJA_PK becomes an empty list through setInventoryList.
      setPwskRef(json.optLong("OPER_PK"));
      setName(json.optString("OPERATOR"));
      setLogin(json.optString("LOGIN"));
      setPassword(json.optString("HASLO"));
      setInventoryList(json.optJSONArray("INWENTARYZACJA_PK"));
      setCreatePlace(json.optString("MIEJSCE").equalsIgnoreCase("t"));
    }
  }

  @Override
  public synchronized void setFields(Cursor cursor)
  {
    super.setFields(cursor);

    // Reads only rows that contain usr_pwsk, with column 0 taken as the record id. The inventory
    // list is stored as JSON text and rebuilt through PwskUtils.toJSONArray, and usr_place_create
    // means true only when it holds 1.
    if (cursor != null && cursor.getColumnIndex("usr_pwsk") != -1)
    {
      setRecordId(cursor.getLong(0));
      setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("usr_inner")));
      setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("usr_pwsk")));
      setName(cursor.getString(cursor.getColumnIndexOrThrow("usr_name")));
      setLogin(cursor.getString(cursor.getColumnIndexOrThrow("usr_login")));
      setPassword(cursor.getString(cursor.getColumnIndexOrThrow("usr_password")));
      setUhfCode(cursor.getString(cursor.getColumnIndexOrThrow("usr_uhf")));
      setBarcode(cursor.getString(cursor.getColumnIndexOrThrow("usr_barcode")));
      setInventoryList(PwskUtils.toJSONArray(cursor.getString(cursor.getColumnIndexOrThrow("usr_inventories_list"))));
      setCreatePlace(cursor.getInt(cursor.getColumnIndexOrThrow("usr_place_create")) == 1);
    }
  }

  @Override
  public synchronized void copyFields(Object object)
  {
    super.copyFields(object);

    if (object instanceof UserModel)
    {
      UserModel model = (UserModel)object;

      setRecordId(model.getRecordId());
      setPwskRef(model.getPwskRef());
      setName(model.getName());
      setLogin(model.getLogin());
      setPassword(model.getPassword());
      // The JSONArray is assigned by reference, so both models then share the same list object.
      setInventoryList(model.getInventoryList());
      setCreatePlace(model.isCreatePlace());
    }
  }

  @Override
  public long sync(SQLiteDatabase db)
  {
    // An existing row with this pwsk reference lends its _id and is updated, otherwise a new row
    // is inserted; the base sync runs in both cases.
    try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from users where (usr_pwsk=?)", new String[] { getPwskRefString() }))
    {
      if (cursor.moveToFirst())
      {
        setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

        update(db, false);
      }
      else
        insert(db, false);
    }

    return super.sync(db);
  }

  public long init(SQLiteDatabase db)
  {
    return insert(db, false);
  }

  @Override
  public long insert(SQLiteDatabase db, boolean ignoreRecordId)
  {
    try (SQLiteStatement statement = db.compileStatement("insert into users (usr_inner," +
        "usr_pwsk,usr_name,usr_login,usr_password,usr_uhf," +
        "usr_barcode,usr_inventories_list,usr_place_create) values (?,?,?,?,?,?,?,?,?)"))
    {
      statement.bindLong(1, getInnerRef());
      statement.bindLong(2, getPwskRef());
      statement.bindString(3, getName());
      statement.bindString(4, getLogin());
      statement.bindString(5, getPassword());
      statement.bindString(6, getUhfCode());
      statement.bindString(7, getBarcode());
      // setInventoryList replaces null with an empty array, so this binds at least [] as the
      // stored JSON text.
      statement.bindString(8, getInventoryList().toString());
      statement.bindLong(9, PwskUtils.toInteger(isCreatePlace()));
      setRecordId(statement.executeInsert());

      // Returns the pwsk reference when executeInsert succeeds and -1 when it reports failure.
      return (getRecordId() != -1) ? getPwskRef() : -1L;
    }
  }

  @Override
  public int update(SQLiteDatabase db, boolean ignoreRecordId)
  {
    // Name and login are not written here; only the password, scan codes, inventory list and place
    // flag change, on the row matched by usr_pwsk.
    try (SQLiteStatement statement = db.compileStatement("update users set usr_password=?,usr_uhf=?," +
        "usr_barcode=?,usr_inventories_list=?,usr_place_create=? where usr_pwsk=?"))
    {
      statement.bindString(1, getPassword());
      statement.bindString(2, getUhfCode());
      statement.bindString(3, getBarcode());
      statement.bindString(4, getInventoryList().toString());
      statement.bindLong(5, PwskUtils.toInteger(isCreatePlace()));
      statement.bindLong(6, getPwskRef());

      return statement.executeUpdateDelete();
    }
  }

  @Override
  public int delete(SQLiteDatabase db)
  {
    if (isNullPwskRef())
    {
      return 0;
    }
    else
    {
      // Rights rows that point to this operator are removed first so none outlive the user row;
      // their count is discarded and the value returned is the number of user rows deleted.
      try (SQLiteStatement statement = db.compileStatement("delete from user_rights where ur_user_ref=?"))
      {
        statement.bindLong(1, getPwskRef());
        statement.executeUpdateDelete();
      }

      try (SQLiteStatement statement = db.compileStatement("delete from users where usr_pwsk=?"))
      {
        statement.bindLong(1, getPwskRef());
        return statement.executeUpdateDelete();
      }
    }
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = (name == null) ? "" : name.trim();
  }

  public String getLogin()
  {
    return login.toLowerCase();
  }

  public void setLogin(String login)
  {
    // Login is kept trimmed and lower-case, so the case-insensitive comparison in
    // isIdentityConfirmed does not depend on how it was entered.
    this.login = (login == null) ? "" : login.trim().toLowerCase();
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    // Null becomes an empty string and surrounding spaces are dropped before the value is stored.
    this.password = (password == null) ? "" : password.trim();
  }

  public JSONArray getInventoryList()
  {
    return inventoryList;
  }

  public void setInventoryList(JSONArray inventoryList)
  {
    this.inventoryList = (inventoryList == null) ? new JSONArray() : inventoryList;
  }

  public boolean isCreatePlace()
  {
    return createPlace;
  }

  public void setCreatePlace(boolean createPlace)
  {
    this.createPlace = createPlace;
  }

  @Override
  public String toString()
  {
    // toJSON is inherited; when it yields null the superclass toString is used instead.
    JSONObject json = toJSON("");

    return (json == null) ? super.toString() : json.toString();
  }
}
