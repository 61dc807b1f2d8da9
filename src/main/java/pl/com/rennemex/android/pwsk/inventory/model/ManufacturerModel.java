/*
 * Keeps one manufacturer in step between a server JSON object, a row of the local manufactures
 * table and this object's reference and description. sync looks the row up by mf_pwsk and then
 * updates or inserts it. Every write also stores a lower-cased copy of the description.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.ManufacturerTable;

public class ManufacturerModel extends BaseModel implements ManufacturerTable
{
	private static final String TAG = ManufacturerModel.class.getSimpleName();

	public ManufacturerModel(long pwskRef)
	{
		super("select * from manufactures where mf_pwsk=?", new String[] { Long.toString(pwskRef) });
	}

	public ManufacturerModel(JSONObject json)
	{
		super(json);
	}

	public ManufacturerModel(Cursor cursor)
	{
		super(cursor);
	}

	@Override
	public synchronized void setFields(JSONObject json)
	{
		super.setFields(json);

		if (json != null)
		{
			// Missing keys give ref 0 and an empty description.
			setPwskRef(json.optLong(ManufacturerJSON.JSON_PWSK_REF));
			setDescription(json.optString(ManufacturerJSON.JSON_DESCRIPTION));
		}
	}

	@Override
	public synchronized void setFields(Cursor cursor)
	{
		super.setFields(cursor);

		if ((cursor != null) && (cursor.getColumnIndex("mf_pwsk") != -1)
				&& !cursor.isNull(cursor.getColumnIndexOrThrow("mf_pwsk")))
		{
			// Only cursors with a non-null mf_pwsk are read, and column 0 is taken as the record
			// id.
			setRecordId(cursor.getLong(0));
			setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("mf_inner")));
			setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("mf_pwsk")));
			setDescription(cursor.getString(cursor.getColumnIndexOrThrow("mf_description")));
		}
	}

	@Override
	public long sync(SQLiteDatabase database)
	{
		// Rows are matched by mf_pwsk, and the results of update and insert are dropped in favour
		// of super.sync's value.
		try (Cursor c = new SQLAccess(database).rawQuery(TAG, "select * from manufactures where (mf_pwsk=?)",
				new String[] { getPwskRefString() }))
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
		// Returns the pwsk ref on success and -1 when executeInsert reports failure; generateRef
		// is ignored.
		long ret = -1L;

		try (SQLiteStatement s = database.compileStatement(
				"insert into manufactures (mf_inner,mf_pwsk,mf_description,mf_description_lowercase) values (?,?,?,?)"))
		{
			s.bindLong(1, getInnerRef());
			s.bindLong(2, getPwskRef());
			s.bindString(3, getDescription());
			s.bindString(4, getDescription().toLowerCase());

			setRecordId(s.executeInsert());

			if (getRecordId() != -1)
			{
				ret = getPwskRef();
			}
		}

		return ret;
	}

	@Override
	public int update(SQLiteDatabase database, @SuppressWarnings("unused") boolean generateRef)
	{
		// Keyed by mf_pwsk, so the references themselves never change; returns the number of rows
		// changed.
		try (SQLiteStatement s = database.compileStatement(
				"update manufactures set mf_description=?,mf_description_lowercase=? where mf_pwsk=?"))
		{
			s.bindString(1, getDescription());
			s.bindString(2, getDescription().toLowerCase());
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

		try (SQLiteStatement s = database.compileStatement("delete from manufactures where mf_pwsk=?"))
		{
			s.bindLong(1, getPwskRef());

			return s.executeUpdateDelete();
		}
	}
}
