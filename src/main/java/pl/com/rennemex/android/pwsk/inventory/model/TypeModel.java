/*
 * Keeps one type record in memory and converts it between a JSON object with RODZAJ_PK and NAZWA,
 * a row of the types table, and the SQL statements that write that row. Only the reference and the
 * description are carried. Every write is matched by tp_pwsk, and sync either updates the row
 * found by that reference or inserts a new one, then calls the base sync.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.TypeTable;

public class TypeModel extends BaseModel implements TypeTable
{
  private static final String TAG = TypeModel.class.getSimpleName();

  public TypeModel(long pwskRef)
  {
    // Hands the base constructor a lookup by tp_pwsk, with the reference as its only bound
    // argument.
    super("select * from types where tp_pwsk=?", new String[] {Long.toString(pwskRef)});
  }

  public TypeModel(JSONObject jsonObject)
  {
    super(jsonObject);
  }

  public TypeModel(Cursor cursor)
  {
    super(cursor);
  }

  @Override
  public synchronized void setFields(JSONObject jsonObject)
  {
    super.setFields(jsonObject);

    // Absent keys give reference 0 and an empty description, which are the optLong and optString
    // defaults.
    if(jsonObject != null)
    {
      setPwskRef(jsonObject.optLong(TypeJSON.JSON_PWSK_REF));
      setDescription(jsonObject.optString(TypeJSON.JSON_DESCRIPTION));
    }
  }

  @Override
  public synchronized void setFields(Cursor cursor)
  {
    super.setFields(cursor);

    // Fields are read only when the cursor has a non-null tp_pwsk column; the record id comes
    // positionally from column 0.
    if((cursor != null) && (cursor.getColumnIndex("tp_pwsk") != -1))
      if(!cursor.isNull(cursor.getColumnIndexOrThrow("tp_pwsk")))
      {
        setRecordId(cursor.getLong(0));
        setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("tp_inner")));
        setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("tp_pwsk")));
        setDescription(cursor.getString(cursor.getColumnIndexOrThrow("tp_description")));
      }
  }

  @Override
  public long sync(final SQLiteDatabase sqLiteDatabase)
  {
    // The reference is bound through getPwskRefString. A match copies _id into the record id and
    // updates the row; otherwise a new row is inserted.
    try(Cursor cursor = new SQLAccess(sqLiteDatabase).rawQuery(TAG, "select * from types where (tp_pwsk=?)", new String[] {getPwskRefString()}))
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
    try(SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement("insert into types (tp_inner,tp_pwsk,tp_description,tp_description_lowercase) values (?,?,?,?)"))
    {
      int columnIndex = 1;
      sqLiteStatement.bindLong(columnIndex++, getInnerRef());
      sqLiteStatement.bindLong(columnIndex++, getPwskRef());
      sqLiteStatement.bindString(columnIndex++, getDescription());
      // The lowercase column is the description alone, lowercased: "Tool" gives "tool". The
      // description must be non-null here.
      sqLiteStatement.bindString(columnIndex++, getDescription().toLowerCase());
      setRecordId(sqLiteStatement.executeInsert());

      // -1 when executeInsert fails, otherwise the PWSK reference rather than the row id.
      return (getRecordId() == -1) ? -1 : getPwskRef();
    }
  }

  @Override
  public int update(final SQLiteDatabase sqLiteDatabase, final boolean assignNewRef)
  {
    // Only the two description columns change, for the row with this tp_pwsk; returns the number
    // of rows changed.
    try(SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement("update types set tp_description=?,tp_description_lowercase=? where tp_pwsk=?"))
    {
      int columnIndex = 1;
      sqLiteStatement.bindString(columnIndex++, getDescription());
      sqLiteStatement.bindString(columnIndex++, getDescription().toLowerCase());
      sqLiteStatement.bindLong(columnIndex++, getPwskRef());

      return sqLiteStatement.executeUpdateDelete();
    }
  }

  @Override
  public int delete(final SQLiteDatabase sqLiteDatabase)
  {
    // When isNullPwskRef reports true, returns 0 without touching the table.
    if(isNullPwskRef())
      return 0;

    try(SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement("delete from types where tp_pwsk=?"))
    {
      sqLiteStatement.bindLong(1, getPwskRef());
      return sqLiteStatement.executeUpdateDelete();
    }
  }
}
