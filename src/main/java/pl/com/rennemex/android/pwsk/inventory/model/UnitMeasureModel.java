/*
 * Maps a unit-of-measure record between server JSON, rows of the units_measure table and SQLite
 * writes, using the pwsk reference (um_pwsk) as the key that ties them together. Data comes in
 * through a constructor or setFields, and sync then picks update or insert by looking that
 * reference up first. Every write is matched on the pwsk reference, not on the local record id, so
 * it must be set before sync, update or delete run.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.UnitMeasureTable;

public class UnitMeasureModel extends BaseModel
	implements UnitMeasureTable
{
  private static final String TAG = UnitMeasureModel.class.getSimpleName();

  public UnitMeasureModel(JSONObject json)
  {
    super(json);
  }

  public UnitMeasureModel(Cursor cursor)
  {
    super(cursor);
  }

  /**
   * Loads the row whose um_pwsk equals pwskRef through the base class's query constructor.
   */
  public UnitMeasureModel(long pwskRef)
  {
    super("select * from units_measure where um_pwsk=?", new String[] { Long.toString(pwskRef) });
  }

  @Override
  public synchronized void setFields(JSONObject json)
  {
    super.setFields(json);

    // Missing keys are not errors: optLong yields 0 and optString yields an empty string, so an
    // object without JEDNOSTKA_PK gives pwsk reference 0.
    if (json != null)
    {
      setPwskRef(json.optLong("JEDNOSTKA_PK"));
      setDescription(json.optString("NAZWA"));
    }
  }

  @Override
  public synchronized void setFields(Cursor cursor)
  {
    super.setFields(cursor);

    // Only rows with a non-null um_pwsk column are read, so a cursor from another table leaves
    // these fields untouched; column 0 is taken as the record id, so the query must return it
    // first.
    if ((cursor != null)&&
        (cursor.getColumnIndex("um_pwsk") != -1)&&
        (!cursor.isNull(cursor.getColumnIndexOrThrow("um_pwsk"))))
    {
      setRecordId(cursor.getLong(0));
      setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("um_inner")));
      setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("um_pwsk")));
      setDescription(cursor.getString(cursor.getColumnIndexOrThrow("um_description")));
    }
  }

  @Override
  public long sync(SQLiteDatabase db)
  {
    // Looks the pwsk reference up first: if a row exists its _id is adopted and that row is
    // updated, otherwise a row is inserted, so syncing the same reference twice updates rather
    // than adds a second row.
    try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from units_measure where (um_pwsk=?)", new String[]{ getPwskRefString() }))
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
    try (SQLiteStatement statement = db.compileStatement("insert into units_measure (um_inner," +
        "um_pwsk,um_description) values (?,?,?)"))
    {
      statement.bindLong(1, getInnerRef());
      statement.bindLong(2, getPwskRef());
      statement.bindString(3, getDescription());
      setRecordId(statement.executeInsert());

      // executeInsert gives -1 on failure; on success the pwsk reference is returned, not the new
      // row id, e.g. 17 for a unit with um_pwsk 17.
      return (getRecordId() != -1) ? getPwskRef() : -1L;
    }
  }

  @Override
  public int update(SQLiteDatabase db, boolean ignoreRecordId)
  {
    // Only the description is rewritten, on the row found by um_pwsk; the count of changed rows is
    // returned, 0 when no row has that reference.
    try (SQLiteStatement statement = db.compileStatement("update units_measure set um_description=? " +
        "where um_pwsk=?"))
    {
      statement.bindString(1, getDescription());
      statement.bindLong(2, getPwskRef());

      return statement.executeUpdateDelete();
    }
  }

  @Override
  public int delete(SQLiteDatabase db)
  {
    // With no pwsk reference there is no key to match, so 0 is returned without touching the
    // database.
    if (isNullPwskRef())
    {
      return 0;
    }
    else
    {
      try (SQLiteStatement statement = db.compileStatement("delete from units_measure where um_pwsk=?"))
      {
        statement.bindLong(1, getPwskRef());

        return statement.executeUpdateDelete();
      }
    }
  }
}
