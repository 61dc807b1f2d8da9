/*
 * Keeps one order record in memory and moves it between three forms: a JSON object read with the
 * keys ZLECENIE_PK, ZLECENIE, NAZWA and INFO_INW, a cursor row of the orders table, and the SQL
 * statements that insert, update or delete that row. Rows are matched on ord_pwsk, the reference
 * carried by the JSON, not on the local row id. sync first looks the reference up, then either
 * updates the found row or inserts a new one, and then hands over to the base class. The mnemonic
 * and info setters normalise their input, so once set these fields are never null when bound.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.OrderTable;

public final class OrderModel extends BaseModel implements OrderTable
{
  private static final String TAG = OrderModel.class.getSimpleName();

  /**
   * Trimmed order mnemonic; setMnemonic turns null or empty input into an empty string.
   */
  private String mnemonic;

  /**
   * Extra order data kept as a JSON array and stored as its text in ord_info; setInfo replaces
   * null with an empty array.
   */
  private JSONArray info;

  public OrderModel(JSONObject jsonObject)
  {
    super(jsonObject);
  }

  public OrderModel(Cursor cursor)
  {
    super(cursor);
  }

  public OrderModel(long pwskRef)
  {
    // Hands the base constructor a lookup by ord_pwsk, with the reference as its only bound
    // argument.
    super("select * from orders where ord_pwsk=?", new String[] {Long.toString(pwskRef)});
  }

  @Override
  public synchronized void clear()
  {
    // Base fields are cleared first; the two setters then reset mnemonic to an empty string and
    // info to an empty array rather than to null.
    super.clear();
    setMnemonic(null);
    setInfo(null);
  }

  @Override
  public synchronized void copyFields(Object otherObject)
  {
    super.copyFields(otherObject);

    // Only another OrderModel contributes mnemonic and info; any other object gets just the
    // base-class copy. The info array is shared by reference, not cloned.
    if(otherObject instanceof OrderModel)
    {
      final OrderModel other = (OrderModel)otherObject;
      setMnemonic(other.getMnemonic());
      setInfo(other.getInfo());
    }
  }

  @Override
  public synchronized void setFields(JSONObject jsonObject)
  {
    super.setFields(jsonObject);

    // Missing keys fall back to the org.json defaults: optLong gives 0 and optString an empty
    // string, so an object without ZLECENIE_PK yields pwskRef 0.
    if(jsonObject != null)
    {
      setPwskRef(jsonObject.optLong("ZLECENIE_PK"));
      setMnemonic(jsonObject.optString("ZLECENIE"));
      setDescription(jsonObject.optString("NAZWA"));
      setInfo(jsonObject.optJSONArray("INFO_INW"));
    }
  }

  @Override
  public synchronized void setFields(Cursor cursor)
  {
    super.setFields(cursor);

    // Fields are read only when the cursor carries a non-null ord_pwsk column; otherwise the
    // values set by the base class stay as they are.
    if((cursor != null) && (cursor.getColumnIndex("ord_pwsk") != -1))
      if(!cursor.isNull(cursor.getColumnIndexOrThrow("ord_pwsk")))
      {
        // The record id is taken positionally from column 0, so the cursor's first column must be
        // the row id.
        setRecordId(cursor.getLong(0));
        setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("ord_inner")));
        setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("ord_pwsk")));
        setBarcode(cursor.getString(cursor.getColumnIndexOrThrow("ord_barcode")));
        setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("ord_mnemonic")));
        setDescription(cursor.getString(cursor.getColumnIndexOrThrow("ord_description")));
        // The ord_info text is turned back into an array by PwskUtils.toJSONArray; setInfo
        // replaces any null result with an empty array.
        setInfo(PwskUtils.toJSONArray(cursor.getString(cursor.getColumnIndexOrThrow("ord_info"))));
      }
  }

  @Override
  public long sync(final SQLiteDatabase sqLiteDatabase)
  {
    // Looks the order up by its PWSK reference. When a row is found, its _id is copied into the
    // record id and the row is updated by reference; otherwise a new row is inserted. The base
    // sync runs afterwards in both cases.
    try(Cursor cursor = new SQLAccess(sqLiteDatabase).rawQuery(TAG, "select * from orders where (ord_pwsk=?)", new String[] {Long.toString(getPwskRef())}))
    {
      if(cursor.moveToFirst())
      {
        setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        update(sqLiteDatabase, false);
      }
      else
        insert(sqLiteDatabase, false);
    }

    return super.sync(sqLiteDatabase);
  }

  public long init(final SQLiteDatabase sqLiteDatabase)
  {
    return insert(sqLiteDatabase, false);
  }

  @Override
  public long insert(final SQLiteDatabase sqLiteDatabase, final boolean assignNewRef)
  {
    // bindString rejects null, so barcode, mnemonic, description and info must all be non-null
    // here. The lowercase column receives toString() lowercased: mnemonic "ZL-7" and description
    // "Paint" give "zl-7 paint".
    try(SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement("insert into orders (ord_inner,ord_pwsk,ord_barcode,ord_mnemonic,ord_description,ord_description_lowercase,ord_info ) values (?,?,?,?,?,?,?)"))
    {
      int columnIndex = 1;
      sqLiteStatement.bindLong(columnIndex++, getInnerRef());
      sqLiteStatement.bindLong(columnIndex++, getPwskRef());
      sqLiteStatement.bindString(columnIndex++, getBarcode());
      sqLiteStatement.bindString(columnIndex++, getMnemonic());
      sqLiteStatement.bindString(columnIndex++, getDescription());
      sqLiteStatement.bindString(columnIndex++, toString().toLowerCase());
      sqLiteStatement.bindString(columnIndex++, getInfo().toString());

      setRecordId(sqLiteStatement.executeInsert());

      // executeInsert returns -1 on failure; otherwise the caller gets the PWSK reference rather
      // than the new row id.
      return (getRecordId() == -1) ? -1 : getPwskRef();
    }
  }

  @Override
  public int update(final SQLiteDatabase sqLiteDatabase, final boolean assignNewRef)
  {
    // Rewrites the content columns of the row matched by ord_pwsk and leaves ord_inner and
    // ord_pwsk as stored. Returns the number of rows changed, which is 0 when no row has this
    // reference.
    try(SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement("update orders set ord_barcode=?,ord_mnemonic=?,ord_description=?,ord_description_lowercase=?,ord_info=? where ord_pwsk=?"))
    {
      int columnIndex = 1;
      sqLiteStatement.bindString(columnIndex++, getBarcode());
      sqLiteStatement.bindString(columnIndex++, getMnemonic());
      sqLiteStatement.bindString(columnIndex++, getDescription());
      sqLiteStatement.bindString(columnIndex++, toString().toLowerCase());
      sqLiteStatement.bindString(columnIndex++, getInfo().toString());
      sqLiteStatement.bindLong(columnIndex++, getPwskRef());

      return sqLiteStatement.executeUpdateDelete();
    }
  }

  /**
   * Writes only the given array's text to ord_info for this order's reference; the in-memory info
   * field is not changed.
   */
  public int updateInfo(final SQLiteDatabase database, final JSONArray info)
  {
    final String sql = "update orders set ord_info=? where ord_pwsk=?";
    try(SQLiteStatement statement = database.compileStatement(sql))
    {
      int indexColumn = 1;
      statement.bindString(indexColumn++, info.toString());
      statement.bindLong(indexColumn++, getPwskRef());
      return statement.executeUpdateDelete();
    }
  }

  @Override
  public int delete(final SQLiteDatabase sqLiteDatabase)
  {
    // When isNullPwskRef reports true, returns 0 without touching the database.
    if(isNullPwskRef())
      return 0;

    try(SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement("delete from orders where ord_pwsk=?"))
    {
      sqLiteStatement.bindLong(1, getPwskRef());
      return sqLiteStatement.executeUpdateDelete();
    }
  }

  public String getMnemonic()
  {
    return mnemonic;
  }

  public void setMnemonic(String mnemonic)
  {
    // Whitespace-only input also ends up empty after the trim: "  " becomes "" and " ZL1 " becomes
    // "ZL1".
    this.mnemonic = ((mnemonic == null) || mnemonic.isEmpty()) ? "" : mnemonic.trim();
  }

  public JSONArray getInfo()
  {
    return info;
  }

  public void setInfo(JSONArray info)
  {
    this.info = (info == null) ? new JSONArray() : info;
  }

  @Override
  public String toString()
  {
    // Mnemonic and description joined by one space; insert and update store this lowercased in
    // ord_description_lowercase.
    return getMnemonic() + ' ' + getDescription();
  }
}
