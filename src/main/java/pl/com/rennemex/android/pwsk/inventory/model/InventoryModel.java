/*
 * Keeps one inventory record in step across three forms: a JSON object from the server, a row of
 * the local inventories table, and this object's fields. Either setFields fills the fields from
 * its source, and sync writes them back. Sync looks up the row with the same inv_pwsk and then
 * chooses update or insert. The setters normalise what they receive: a null reference array
 * becomes an empty JSONArray, a null or empty variant becomes "I", and a negative mode becomes 0.
 * That is what lets insert and update call toString on the arrays without checks. clear,
 * copyFields and both setFields are synchronized, while the getters and setters are not.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.InventoryTable;

@SuppressWarnings("WeakerAccess")
public final class InventoryModel extends BaseModel implements InventoryTable
{
	private static final String TAG = InventoryModel.class.getSimpleName();

	/**
	 * Each reference array is held as a JSONArray and stored in the table as its JSON text, which
	 * setFields(Cursor) parses back with PwskUtils.toJSONArray.
	 */
	private JSONArray branchRefs;

	private JSONArray groupRefs;

	private JSONArray typeRefs;

	private JSONArray costCenterRefs;

	private JSONArray locationRefs;

	private JSONArray placeRefs;

	/**
	 * Never negative when set through setMode, and taken from "TRYB" with 0 when that key is
	 * absent.
	 */
	private int mode;

	/**
	 * Upper-cased and trimmed by setVariant, and "I" when given null or an empty string.
	 */
	private String variant;

	/**
	 * Epoch milliseconds, with -1 meaning no date or one that could not be parsed.
	 */
	private long lastDate;

	/**
	 * Gives the base class a query and argument that select the inventories row whose inv_pwsk
	 * equals pwskRef.
	 */
	public InventoryModel(long pwskRef)
	{
		super("select * from inventories where inv_pwsk=?", new String[] { Long.toString(pwskRef) });
	}

	public InventoryModel(Cursor cursor)
	{
		super(cursor);
	}

	public InventoryModel(JSONObject json)
	{
		super(json);
	}

	public InventoryModel()
	{
		super();
	}

	@Override
	public synchronized void clear()
	{
		super.clear();

		// Going through the setters rather than assigning null leaves empty arrays, variant "I",
		// mode 0 and lastDate -1, so insert can still bind every column after a clear.
		setBranchRefs(null);
		setGroupRefs(null);
		setTypeRefs(null);
		setCostCenterRefs(null);
		setLocationRefs(null);
		setPlaceRefs(null);
		setVariant(null);
		setMode(0);
		setLastDate(-1L);
	}

	@Override
	public synchronized void copyFields(Object other)
	{
		super.copyFields(other);

		// Subclass fields are copied only from another InventoryModel, and the arrays are shared
		// rather than duplicated, so changing one object's array changes the other's.
		if (other instanceof InventoryModel)
		{
			InventoryModel otherInventoryModel = (InventoryModel) other;

			setBranchRefs(otherInventoryModel.getBranchRefs());
			setVariant(otherInventoryModel.getVariant());
			setMode(otherInventoryModel.getMode());
			setLastDate(otherInventoryModel.getLastDate());
			setGroupRefs(otherInventoryModel.getGroupRefs());
			setTypeRefs(otherInventoryModel.getTypeRefs());
			setCostCenterRefs(otherInventoryModel.getCostCenterRefs());
			setLocationRefs(otherInventoryModel.getLocationRefs());
			setPlaceRefs(otherInventoryModel.getPlaceRefs());
		}
	}

	@Override
	public synchronized void setFields(JSONObject json)
	{
		super.setFields(json);

		if (json != null)
		{
			// optLong and optString fall back to 0 and the empty string for missing keys, so a
			// JSON object without "INWENTARYZACJA_PK" yields pwsk ref 0.
			setPwskRef(json.optLong("INWENTARYZACJA_PK"));
			setDescription(json.optString("NAZWA"));
			setVariant(json.optString("TYP", "I"));
			setMode(json.optInt("TRYB", 0));
			setLastDate(toDate(json.optString("DATA")));
			// optJSONArray returns null for a missing key or a non-array value, and the setters
			// turn that null into an empty array.
			setBranchRefs(json.optJSONArray("ODDZIAL_PK"));
			setGroupRefs(json.optJSONArray("GRUPA_PK"));
			setTypeRefs(json.optJSONArray("RODZAJ_PK"));
			setCostCenterRefs(json.optJSONArray("MPK_PK"));
			setLocationRefs(json.optJSONArray("LOKALIZACJA_PK"));
			setPlaceRefs(json.optJSONArray("MIEJSCE_PK"));
		}
	}

	@Override
	public synchronized void setFields(Cursor cursor)
	{
		super.setFields(cursor);

		// Only cursors that carry a non-null inv_pwsk column are read; for any other cursor the
		// fields keep what super.setFields left.
		if ((cursor != null) && (cursor.getColumnIndex("inv_pwsk") != -1)
				&& !cursor.isNull(cursor.getColumnIndexOrThrow("inv_pwsk")))
		{
			// Column 0 is taken as the record id, so the cursor's first column must be the row id.
			setRecordId(cursor.getLong(0));
			setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("inv_inner")));
			setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("inv_pwsk")));
			setDescription(cursor.getString(cursor.getColumnIndexOrThrow("inv_description")));
			setVariant(cursor.getString(cursor.getColumnIndexOrThrow("inv_variant")));
			setMode(cursor.getInt(cursor.getColumnIndexOrThrow("inv_mode")));
			setLastDate(cursor.getLong(cursor.getColumnIndexOrThrow("inv_last_date")));
			setBranchRefs(PwskUtils
					.toJSONArray(cursor.getString(cursor.getColumnIndexOrThrow("inv_branch_set"))));
			setGroupRefs(
					PwskUtils.toJSONArray(cursor.getString(cursor.getColumnIndexOrThrow("inv_group_set"))));
			setTypeRefs(
					PwskUtils.toJSONArray(cursor.getString(cursor.getColumnIndexOrThrow("inv_type_set"))));
			setCostCenterRefs(PwskUtils
					.toJSONArray(cursor.getString(cursor.getColumnIndexOrThrow("inv_cost_center_set"))));
			setLocationRefs(PwskUtils
					.toJSONArray(cursor.getString(cursor.getColumnIndexOrThrow("inv_location_set"))));
			setPlaceRefs(
					PwskUtils.toJSONArray(cursor.getString(cursor.getColumnIndexOrThrow("inv_place_set"))));
		}
	}

	@Override
	public long sync(SQLiteDatabase database)
	{
		// Existing rows are matched by inv_pwsk and the found _id is stored before the update; the
		// results of update and insert are dropped, and only super.sync's value is returned.
		try (Cursor c = new SQLAccess(database).rawQuery(TAG, "select * from inventories where (inv_pwsk=?)",
				new String[] { getPwskRefString(), }))
		{
			if (c.moveToFirst())
			{
				setRecordId(c.getLong(c.getColumnIndexOrThrow("_id")));
				update(database, false);
			}
			else
			{
				insert(database, false);
			}
		}

		return super.sync(database);
	}

	@SuppressWarnings("unused")
	public long init(SQLiteDatabase database)
	{
		// Inserts without first looking for an existing row, unlike sync.
		return insert(database, false);
	}

	@Override
	public long insert(SQLiteDatabase database, @SuppressWarnings("unused") boolean generateRef)
	{
		// Returns the pwsk ref rather than the row id on success, and -1 when executeInsert
		// reports failure; generateRef is ignored.
		long ret = -1L;

		try (SQLiteStatement s = database.compileStatement(
				"insert into inventories (inv_inner,inv_pwsk,inv_description,inv_branch_set,inv_group_set,inv_type_set,inv_cost_center_set,inv_variant,inv_mode,inv_last_date,inv_location_set,inv_place_set) values (?,?,?,?,?,?,?,?,?,?,?,?)"))
		{
			// Bind indexes follow the column list, so lastDate is 10 and the location and place
			// sets are 11 and 12. bindString rejects null, so description, variant and the arrays
			// must be set before this runs.
			s.bindLong(1, getInnerRef());
			s.bindLong(2, getPwskRef());
			s.bindString(3, getDescription());
			s.bindString(4, getBranchRefs().toString());
			s.bindString(5, getGroupRefs().toString());
			s.bindString(6, getTypeRefs().toString());
			s.bindString(7, getCostCenterRefs().toString());
			s.bindString(8, getVariant());
			s.bindLong(9, getMode());
			s.bindLong(10, getLastDate());
			s.bindString(11, getLocationRefs().toString());
			s.bindString(12, getPlaceRefs().toString());

			setRecordId(s.executeInsert());

			if (getRecordId() != -1L)
			{
				ret = getPwskRef();
			}
		}

		return ret;
	}

	@Override
	public int update(SQLiteDatabase database, @SuppressWarnings("unused") boolean generateRef)
	{
		// The row is found by inv_pwsk, so inv_inner and inv_pwsk are never rewritten here.
		// Returns the number of rows changed, which is 0 when no row has this ref.
		try (SQLiteStatement s = database.compileStatement(
				"update inventories set inv_description=?,inv_branch_set=?,inv_group_set=?,inv_type_set=?,inv_cost_center_set=?,inv_variant=?,inv_mode=?,inv_last_date=?,inv_location_set=?,inv_place_set=? where inv_pwsk=?"))
		{
			s.bindString(1, getDescription());
			s.bindString(2, getBranchRefs().toString());
			s.bindString(3, getGroupRefs().toString());
			s.bindString(4, getTypeRefs().toString());
			s.bindString(5, getCostCenterRefs().toString());
			s.bindString(6, getVariant());
			s.bindLong(7, getMode());
			s.bindLong(8, getLastDate());
			s.bindString(9, getLocationRefs().toString());
			s.bindString(10, getPlaceRefs().toString());
			s.bindLong(11, getPwskRef());

			return s.executeUpdateDelete();
		}
	}

	public int updateLastDate(SQLiteDatabase database)
	{
		// Stores the current time rather than the lastDate field, which keeps its old value in
		// memory.
		try (SQLiteStatement s = database.compileStatement("update inventories set inv_last_date=? where inv_pwsk=?"))
		{
			s.bindLong(1, Calendar.getInstance().getTimeInMillis());
			s.bindLong(2, getPwskRef());

			return s.executeUpdateDelete();
		}
	}

	public int updateLocationRefs(SQLiteDatabase database)
	{
		// Writes only the location set and leaves every other column as it is.
		try (SQLiteStatement s = database
				.compileStatement("update inventories set inv_location_set=? where inv_pwsk=?"))
		{
			s.bindString(1, getLocationRefs().toString());
			s.bindLong(2, getPwskRef());

			return s.executeUpdateDelete();
		}
	}

	@Override
	public int delete(SQLiteDatabase database)
	{
		// A record id of -1 marks an object never read from or written to the table, even though
		// the deletion itself is keyed on inv_pwsk.
		if (getRecordId() == -1)
		{
			return 0;
		}

		try (SQLiteStatement s = database.compileStatement("delete from inventories where inv_pwsk=?"))
		{
			s.bindLong(1, getPwskRef());

			return s.executeUpdateDelete();
		}
	}

	private long toDate(String date)
	{
		// Gives -1 whenever PwskUtils.toCalendar returns null, the same value clear uses for no
		// date.
		Calendar calendar = PwskUtils.toCalendar(date, "yyyy-MM-dd HH:mm:ss");

		if (calendar == null)
		{
			return -1L;
		}
		else
		{
			return calendar.getTimeInMillis();
		}
	}

	public JSONArray getBranchRefs()
	{
		return branchRefs;
	}

	public void setBranchRefs(JSONArray branchRefs)
	{
		// Null becomes a fresh empty array, and all six reference setters follow this rule.
		this.branchRefs = (branchRefs == null) ? new JSONArray() : branchRefs;
	}

	public JSONArray getGroupRefs()
	{
		return groupRefs;
	}

	public void setGroupRefs(JSONArray groupRefs)
	{
		this.groupRefs = (groupRefs == null) ? new JSONArray() : groupRefs;
	}

	public JSONArray getTypeRefs()
	{
		return typeRefs;
	}

	public void setTypeRefs(JSONArray typeRefs)
	{
		this.typeRefs = (typeRefs == null) ? new JSONArray() : typeRefs;
	}

	public JSONArray getCostCenterRefs()
	{
		return costCenterRefs;
	}

	public void setCostCenterRefs(JSONArray costCenterRefs)
	{
		this.costCenterRefs = (costCenterRefs == null) ? new JSONArray() : costCenterRefs;
	}

	public JSONArray getLocationRefs()
	{
		return locationRefs;
	}

	public void setLocationRefs(JSONArray locationRefs)
	{
		this.locationRefs = (locationRefs == null) ? new JSONArray() : locationRefs;
	}

	public JSONArray getPlaceRefs()
	{
		return placeRefs;
	}

	public void setPlaceRefs(JSONArray placeRefs)
	{
		this.placeRefs = (placeRefs == null) ? new JSONArray() : placeRefs;
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		// For example -3 is stored as 0, while 2 is kept.
		this.mode = Math.max(mode, 0);
	}

	public String getVariant()
	{
		return variant;
	}

	public void setVariant(String variant)
	{
		// For example " i " is upper-cased to " I " and trimmed to "I". A string of only spaces is
		// not empty, so it ends up as "" rather than "I".
		this.variant = (variant == null) || variant.isEmpty() ?
				"I" :
				variant.toUpperCase(Locale.ROOT).trim();
	}

	public long getLastDate()
	{
		return lastDate;
	}

	public void setLastDate(long lastDate)
	{
		this.lastDate = lastDate;
	}
}
