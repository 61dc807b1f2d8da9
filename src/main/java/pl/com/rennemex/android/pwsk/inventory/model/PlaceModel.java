/*
 * Keeps one place record in memory and converts it between a JSON object, a row of the places
 * table, and SQL insert, update and delete statements keyed by pl_pwsk. A place can also be
 * written back out as JSON through toJSON. An insert can allocate a fresh reference itself:
 * onAfterInsert sets both pl_inner and pl_pwsk to one more than the largest pl_pwsk in the table.
 * updatePwskRef later swaps that reference for another one and sets pl_inner to 0, and toJSON
 * reports that through the NOWY flag.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.PlaceTable;

public final class PlaceModel extends BaseModel implements PlaceTable
{
  public static final String TAG = PlaceModel.class.getSimpleName();

  /**
   * Marks the default place; it is read from DOMYSLNE in JSON and from pl_default in the table.
   */
  private boolean defaultPlace;

  private JSONArray info;

  public PlaceModel()
  {
  }

  public PlaceModel(JSONObject jsonObject)
  {
    super(jsonObject);
  }

  public PlaceModel(Cursor cursor)
  {
    super(cursor);
  }

  public PlaceModel(long pwskRef)
  {
    // Hands the base constructor a lookup by pl_pwsk, with the reference as its only bound
    // argument.
    super("select * from places where pl_pwsk=?", new String[] {Long.toString(pwskRef)});
  }

  @Override
  public synchronized void clear()
  {
    super.clear();
    setDefaultPlace(false);
    setInfo(null);
  }

  @Override
  public synchronized void setFields(JSONObject jsonObject)
  {
    super.setFields(jsonObject);

    if(jsonObject != null)
    {
      setPwskRef(jsonObject.optLong(PlaceJSON.JSON_PWSK_REF));
      // Only the text "t", in either case, counts as default: "T" gives true, while "N", an absent
      // key or any other text gives false.
      setDefaultPlace(jsonObject.optString(PlaceJSON.JSON_DEFAULT).equalsIgnoreCase("t"));
      setDescription(jsonObject.optString(PlaceJSON.JSON_DESCRIPTION));
      setInfo(jsonObject.optJSONArray("INFO_INW"));
    }
  }

  @Override
  public synchronized void setFields(Cursor cursor)
  {
    super.setFields(cursor);

    // Fields are read only when the cursor carries a non-null pl_pwsk column; the record id is
    // then taken positionally from column 0.
    if((cursor != null) && (cursor.getColumnIndex("pl_pwsk") != -1))
      if(!cursor.isNull(cursor.getColumnIndexOrThrow("pl_pwsk")))
      {
        setRecordId(cursor.getLong(0));
        setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("pl_inner")));
        setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("pl_pwsk")));
        setBarcode(cursor.getString(cursor.getColumnIndexOrThrow("pl_barcode")));
        // pl_default is true only when it holds exactly 1; any other integer reads as false.
        setDefaultPlace((cursor.getInt(cursor.getColumnIndexOrThrow("pl_default")) == 1));
        setDescription(cursor.getString(cursor.getColumnIndexOrThrow("pl_description")));
        setInfo(PwskUtils.toJSONArray(cursor.getString(cursor.getColumnIndexOrThrow("pl_info"))));
      }
  }

  @Override
  public synchronized void copyFields(Object otherObject)
  {
    super.copyFields(otherObject);

    // Only another PlaceModel contributes the default flag and the info array, and the array is
    // shared by reference.
    if(otherObject instanceof PlaceModel)
    {
      final PlaceModel other = (PlaceModel)otherObject;
      setDefaultPlace(other.isDefaultPlace());
      setInfo(other.getInfo());
    }
  }

  @Override
  public JSONObject toJSON(String fieldName)
  {
    // Builds the four-key object for a place: NOWY is "N" when the inner reference is 0 and "T"
    // otherwise, next to the reference, name and barcode.
    try
    {
      // a place with a local inner reference is reported as a new record
      return new JSONObject().put(PlaceJSON.JSON_PWSK_REF, getPwskRef())
                             .put(PlaceJSON.JSON_NEW_RECORD, ((getInnerRef() == 0L) ? "n" : "t").toUpperCase())
                             .put(PlaceJSON.JSON_DESCRIPTION, getDescription())
                             .put("BARCODE", getBarcode());
    }
    catch(JSONException jsonException)
    {
      PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(jsonException));
    }
    // Reached only when a put throws JSONException, which is logged; callers then receive null
    // instead of an object.
    return null;
  }

  @Override
  public long sync(final SQLiteDatabase sqLiteDatabase)
  {
    // Looks the place up by reference. A match copies its _id into the record id and updates by
    // pl_pwsk; otherwise the place is inserted without allocating a new reference. The base sync
    // then runs.
    try(Cursor cursor = new SQLAccess(sqLiteDatabase).rawQuery(TAG, "select * from places where (pl_pwsk=?)", new String[] {Long.toString(getPwskRef())}))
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

  // optionally gives the inserted record the next free reference (max + 1)
  private long onAfterInsert(SQLiteDatabase sqLiteDatabase, boolean assignNewRef)
  {
    // A record id of -1 means executeInsert failed, so nothing is allocated and -1 is returned.
    if(getRecordId() != -1)
    {
      if(assignNewRef)
      {
        // The maximum includes the row just inserted, and coalesce turns an all-null column into
        // 0. For example, a largest value of 41 gives 42 for both pl_inner and pl_pwsk, written to
        // the row found by _id.
        try(Cursor cursor = new SQLAccess(sqLiteDatabase).rawQuery(TAG, "select coalesce(max(pl_pwsk),0) from places", null);
            SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement("update places set pl_inner=?,pl_pwsk=? where _id=?"))
        {
          if(cursor.moveToFirst())
          {
            final long pwskRef = cursor.getLong(0) + 1;

            int columnIndex = 1;
            sqLiteStatement.bindLong(columnIndex++, pwskRef);
            sqLiteStatement.bindLong(columnIndex++, pwskRef);
            sqLiteStatement.bindLong(columnIndex++, getRecordId());

            sqLiteStatement.executeUpdateDelete();

            // The in-memory references are brought in line with the row, so later updates and
            // deletes by pl_pwsk reach it.
            setInnerRef(pwskRef);
            setPwskRef(pwskRef);
          }
        }
      }
      // Returns the newly allocated reference, or the existing one when no allocation was asked
      // for.
      return getPwskRef();
    }
    return -1;
  }

  @Override
  public long insert(final SQLiteDatabase sqLiteDatabase, final boolean assignNewRef)
  {
    // As with orders, bindString needs a non-null barcode, description and info. The lowercase
    // column holds toString() lowercased.
    try(SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement("insert into places (pl_inner,pl_pwsk,pl_barcode,pl_default,pl_description,pl_description_lowercase,pl_info) values (?,?,?,?,?,?,?)"))
    {
      int columnIndex = 1;
      sqLiteStatement.bindLong(columnIndex++, getInnerRef());
      sqLiteStatement.bindLong(columnIndex++, getPwskRef());
      sqLiteStatement.bindString(columnIndex++, getBarcode());
      // Stored through PwskUtils.toInteger; reads treat only 1 as true.
      sqLiteStatement.bindLong(columnIndex++, PwskUtils.toInteger(isDefaultPlace()));
      sqLiteStatement.bindString(columnIndex++, getDescription());
      sqLiteStatement.bindString(columnIndex++, toString().toLowerCase());
      sqLiteStatement.bindString(columnIndex++, getInfo().toString());

      setRecordId(sqLiteStatement.executeInsert());
      // onAfterInsert decides the result: -1 on failure, otherwise the current or newly allocated
      // reference.
      return onAfterInsert(sqLiteDatabase, assignNewRef);
    }
  }

  @Override
  public int update(final SQLiteDatabase sqLiteDatabase, final boolean assignNewRef)
  {
    // Rewrites the content columns of the row matched by pl_pwsk and leaves pl_inner and pl_pwsk
    // as they are; returns the number of rows changed.
    try(SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement("update places set pl_barcode=?,pl_default=?,pl_description=?,pl_description_lowercase=?,pl_info=? where pl_pwsk=?"))
    {
      int columnIndex = 1;
      sqLiteStatement.bindString(columnIndex++, getBarcode());
      sqLiteStatement.bindLong(columnIndex++, PwskUtils.toInteger(isDefaultPlace()));
      sqLiteStatement.bindString(columnIndex++, getDescription());
      sqLiteStatement.bindString(columnIndex++, toString().toLowerCase());
      sqLiteStatement.bindString(columnIndex++, getInfo().toString());
      sqLiteStatement.bindLong(columnIndex++, getPwskRef());

      return sqLiteStatement.executeUpdateDelete();
    }
  }

  /**
   * Writes only the given array's text to pl_info of this place's row; the info field of this
   * object keeps its old value.
   */
  public int updateInfo(final SQLiteDatabase database, final JSONArray info)
  {
    final String sql = "update places set pl_info=? where pl_pwsk=?";
    try(SQLiteStatement statement = database.compileStatement(sql))
    {
      int indexColumn = 1;
      statement.bindString(indexColumn++, info.toString());
      statement.bindLong(indexColumn++, getPwskRef());
      return statement.executeUpdateDelete();
    }
  }

  /**
   * Moves the row from the current reference to newPwskRef and sets pl_inner to 0, so toJSON on a
   * reloaded copy reports NOWY as "N". This object's own references are not changed; the result is
   * the number of rows changed.
   */
  public int updatePwskRef(final SQLiteDatabase database, final long newPwskRef)
  {
    final String sql = "update places set pl_inner=?,pl_pwsk=? where pl_pwsk=?";
    try(SQLiteStatement statement = database.compileStatement(sql))
    {
      int indexColumn = 1;
      statement.bindLong(indexColumn++, 0L);
      statement.bindLong(indexColumn++, newPwskRef);
      statement.bindLong(indexColumn++, getPwskRef());
      return statement.executeUpdateDelete();
    }
  }

  @Override
  public int delete(final SQLiteDatabase sqLiteDatabase)
  {
    // When isNullPwskRef reports true, returns 0 without running the delete.
    if(isNullPwskRef())
      return 0;

    try(SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement("delete from places where pl_pwsk=?"))
    {
      sqLiteStatement.bindLong(1, getPwskRef());
      return sqLiteStatement.executeUpdateDelete();
    }
  }

  public boolean isDefaultPlace()
  {
    return defaultPlace;
  }

  public void setDefaultPlace(boolean defaultPlace)
  {
    this.defaultPlace = defaultPlace;
  }

  public JSONArray getInfo()
  {
    return info;
  }

  public void setInfo(JSONArray info)
  {
    // Null becomes an empty array, so insert and update can always call toString on it.
    this.info = (info == null) ? new JSONArray() : info;
  }
}
