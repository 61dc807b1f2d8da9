/*
 * Keeps one location in step between a server JSON object, a row of the local locations table and
 * this object's fields, with sync choosing update or insert by loc_pwsk. Each write also stores
 * lower-cased copies of the code and of toString(), so both columns follow every change of code or
 * description. insert can give a locally created row a new reference one above the largest
 * loc_pwsk. toJSON builds the outgoing object, marked new or not by the inner ref. A static flag
 * caches whether any location has a nonzero branch, and only resetAllBranchesAreZero clears it.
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
import pl.com.rennemex.android.pwsk.inventory.database.LocationTable;

public final class LocationModel extends BaseModel implements LocationTable
{
	private static final String TAG = LocationModel.class.getSimpleName();

	/**
	 * Null until first computed, and shared by every instance. insert, update and delete here
	 * never reset it, so it reflects the rows as they were when it was computed until
	 * resetAllBranchesAreZero runs.
	 */
	private static volatile Boolean allBranchesAreZero = null;

	private String code;

	/**
	 * Stored in loc_info as JSON text, and setInfo turns null into an empty array.
	 */
	private JSONArray info;

	private long branchPWSKRef;

	public LocationModel(long pwskRef)
	{
		super("select * from locations where loc_pwsk=?", new String[] { Long.toString(pwskRef) });
	}

	public LocationModel(Cursor cursor)
	{
		super(cursor);
	}

	public LocationModel(JSONObject json)
	{
		super(json);
	}

	public LocationModel()
	{
		super();
	}

	public static void resetAllBranchesAreZero()
	{
		allBranchesAreZero = null;
	}

	public static boolean isAllBranchesZero(SQLiteDatabase database)
	{
		// The query runs only on the first call after a reset, and later calls return the cached
		// answer SQLAccess.isQueryEmpty gave for rows with loc_branch<>0.
		if (allBranchesAreZero == null)
		{
			allBranchesAreZero = new SQLAccess(database).isQueryEmpty("select * from locations where loc_branch<>0",
					null);
		}

		return allBranchesAreZero;
	}

	@Override
	public synchronized void clear()
	{
		super.clear();

		// Leaves branch 0, an empty code and an empty info array.
		setBranchPWSKRef(0L);
		setCode(null);
		setInfo(null);
	}

	@Override
	public synchronized void setFields(JSONObject json)
	{
		super.setFields(json);

		if (json != null)
		{
			// Missing keys give 0 and the empty string; the barcode is not read from JSON, even
			// though toJSON writes "BARCODE".
			setPwskRef(json.optLong(LocationJSON.JSON_PWSK_REF));
			setBranchPWSKRef(json.optLong(LocationJSON.JSON_BRANCH_REF));
			setCode(json.optString(LocationJSON.JSON_CODE));
			setDescription(json.optString(LocationJSON.JSON_DESCRIPTION));
			setInfo(json.optJSONArray("INFO_INW"));
		}
	}

	@Override
	public synchronized void setFields(Cursor cursor)
	{
		super.setFields(cursor);

		if ((cursor != null) && (cursor.getColumnIndex("loc_pwsk") != -1)
				&& !cursor.isNull(cursor.getColumnIndexOrThrow("loc_pwsk")))
		{
			// Column 0 is taken as the record id, so the cursor's first column must be the row id.
			setRecordId(cursor.getLong(0));
			setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("loc_inner")));
			setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("loc_pwsk")));
			setBranchPWSKRef(cursor.getLong(cursor.getColumnIndexOrThrow("loc_branch")));
			setCode(cursor.getString(cursor.getColumnIndexOrThrow("loc_code")));
			setDescription(cursor.getString(cursor.getColumnIndexOrThrow("loc_description")));
			setBarcode(cursor.getString(cursor.getColumnIndexOrThrow("loc_barcode")));
			setInfo(PwskUtils.toJSONArray(cursor.getString(cursor.getColumnIndexOrThrow("loc_info"))));
		}
	}

	@Override
	public synchronized void copyFields(Object other)
	{
		super.copyFields(other);

		if (other instanceof LocationModel)
		{
			LocationModel otherLocationModel = (LocationModel) other;

			setBranchPWSKRef(otherLocationModel.getBranchPWSKRef());
			setCode(otherLocationModel.getCode());
			// The info array is shared with other rather than duplicated.
			setInfo(otherLocationModel.getInfo());
		}
	}

	@Override
	public JSONObject toJSON(@SuppressWarnings("unused") String additionalFields)
	{
		try
		{
			// additionalFields is ignored, and "NOWY" is "N" for inner ref 0 and "T" otherwise. A
			// JSONException is logged and null returned.
			return new JSONObject().put(LocationJSON.JSON_NEW_RECORD,
					((getInnerRef() == 0L) ? "n" : "t").toUpperCase()).put(LocationJSON.JSON_PWSK_REF,
					getPwskRef()).put(LocationJSON.JSON_BRANCH_REF, getBranchPWSKRef()).put(
					"BARCODE", getBarcode()).put(LocationJSON.JSON_CODE, getCode()).put(
					LocationJSON.JSON_DESCRIPTION, getDescription());
		}
		catch (JSONException e)
		{
			PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
		}

		return null;
	}

	@Override
	public long sync(SQLiteDatabase database)
	{
		try (Cursor c = new SQLAccess(database).rawQuery(TAG, "select * from locations where (loc_pwsk=?)",
				new String[] { getPwskRefString() }))
		{
			if (c.moveToFirst())
			{
				// update matches on loc_pwsk, so the stored _id only records which row was found.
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
		return insert(database, false);
	}

	private long onAfterInsert(SQLiteDatabase database, boolean generateRef)
	{
		// A record id of -1 means the insert failed, so -1 is returned without touching the table.
		if (getRecordId() != -1)
		{
			if (generateRef)
			{
				// Locally created record: assign the next free reference
				try (Cursor c = new SQLAccess(database).rawQuery(TAG,
						"select coalesce(max(loc_pwsk),0) from locations", null);
						SQLiteStatement s = database.compileStatement(
						"update locations set loc_inner=?,loc_pwsk=? where _id=?"))
				{
					if (c.moveToFirst())
					{
						// The max is read after the new row exists, so it includes that row's own
						// loc_pwsk; with 41 as the largest, both loc_inner and loc_pwsk of the new
						// row become 42.
						long ref = c.getLong(0) + 1;

						s.bindLong(1, ref);
						s.bindLong(2, ref);
						s.bindLong(3, getRecordId());

						s.executeUpdateDelete();

						setInnerRef(ref);
						setPwskRef(ref);
					}
				}
			}

			// Without generateRef the ref bound at insert is returned unchanged.
			return getPwskRef();
		}

		return -1L;
	}

	@Override
	public long insert(SQLiteDatabase database, boolean generateRef)
	{
		try (SQLiteStatement s = database.compileStatement(
				"insert into locations (loc_inner,loc_pwsk,loc_branch,loc_code,loc_description,loc_barcode,loc_code_lowercase,loc_identity_lowercase,loc_info) values (?,?,?,?,?,?,?,?,?)"))
		{
			s.bindLong(1, getInnerRef());
			s.bindLong(2, getPwskRef());
			s.bindLong(3, getBranchPWSKRef());
			s.bindString(4, getCode());
			s.bindString(5, getDescription());
			s.bindString(6, getBarcode());
			// Columns 7 and 8 hold the lower-cased code and toString(), that is code and
			// description joined by a space.
			s.bindString(7, getCode().toLowerCase());
			s.bindString(8, toString().toLowerCase());
			// bindString rejects null, so code, description, barcode and info must all be set
			// before insert runs.
			s.bindString(9, getInfo().toString());

			setRecordId(s.executeInsert());

			return onAfterInsert(database, generateRef);
		}
	}

	@Override
	public int update(SQLiteDatabase database, @SuppressWarnings("unused") boolean generateRef)
	{
		// Keyed by loc_pwsk, so loc_inner and loc_pwsk stay as they are; returns the number of
		// rows changed.
		try (SQLiteStatement s = database.compileStatement(
				"update locations set loc_branch=?,loc_code=?,loc_description=?,loc_barcode=?,loc_code_lowercase=?,loc_identity_lowercase=?,loc_info=? where loc_pwsk=?"))
		{
			s.bindLong(1, getBranchPWSKRef());
			s.bindString(2, getCode());
			s.bindString(3, getDescription());
			s.bindString(4, getBarcode());
			s.bindString(5, getCode().toLowerCase());
			s.bindString(6, toString().toLowerCase());
			s.bindString(7, getInfo().toString());
			s.bindLong(8, getPwskRef());

			return s.executeUpdateDelete();
		}
	}

	public int updateInfo(SQLiteDatabase database, JSONArray info)
	{
		// Writes the array passed in, not the info field, which keeps its old value; a null info
		// throws before anything is written.
		try (SQLiteStatement s = database.compileStatement("update locations set loc_info=? where loc_pwsk=?"))
		{
			s.bindString(1, info.toString());
			s.bindLong(2, getPwskRef());

			return s.executeUpdateDelete();
		}
	}

	@SuppressWarnings("unused")
	public int updatePwskRef(SQLiteDatabase database, long pwskNewRef)
	{
		// Moves the row to pwskNewRef and zeroes loc_inner, so an object read back from that row
		// reports "N" in toJSON. This object's own refs are not changed, so later calls keyed on
		// getPwskRef() find no row.
		try (SQLiteStatement s = database
				.compileStatement("update locations set loc_inner=?,loc_pwsk=? where loc_pwsk=?"))
		{
			s.bindLong(1, 0L);
			s.bindLong(2, pwskNewRef);
			s.bindLong(3, getPwskRef());

			return s.executeUpdateDelete();
		}
	}

	@Override
	public int delete(SQLiteDatabase database)
	{
		// Returns 0 without running the statement when isNullPwskRef reports true.
		if (isNullPwskRef())
		{
			return 0;
		}

		try (SQLiteStatement s = database.compileStatement("delete from locations where loc_pwsk=?"))
		{
			s.bindLong(1, getPwskRef());

			return s.executeUpdateDelete();
		}
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		// Null becomes "" and any other value is trimmed.
		this.code = (code == null) ? "" : code.trim();
	}

	public JSONArray getInfo()
	{
		return info;
	}

	public void setInfo(JSONArray info)
	{
		this.info = (info == null) ? new JSONArray() : info;
	}

	public long getBranchPWSKRef()
	{
		return branchPWSKRef;
	}

	public void setBranchPWSKRef(long branchPWSKRef)
	{
		this.branchPWSKRef = branchPWSKRef;
	}

	@Override
	public String toString()
	{
		// For code "A1" and description "Hall" this gives "A1 Hall", and with an empty code just
		// "Hall".
		return (getCode().isEmpty() ? "" : getCode() + ' ') + getDescription();
	}
}
