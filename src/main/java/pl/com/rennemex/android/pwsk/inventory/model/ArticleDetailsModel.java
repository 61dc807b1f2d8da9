/*
 * Maps one row of the local article_details table to and from server JSON and SQLite cursors. Data
 * arrives through setFields (from JSON or a cursor) and leaves through toJSON or the insert and
 * update statements. sync does an upsert keyed on the PWSK reference. On insert, onAfterInsert can
 * hand out a new local reference. delete also removes the rows in articles_locations and
 * article_kits that point to the article. The setters normalise every value, so the statements can
 * rely on it: null strings become empty and are trimmed, dates at or below zero become -1, and a
 * BigDecimal price is never negative.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.database.ArticleDetailsTable;

/**
 * The record id, inner and PWSK references, barcode and UHF code are inherited from BaseModel.
 * This class adds the detail columns and the SQL that uses them.
 */
public class ArticleDetailsModel extends BaseModel implements ArticleDetailsTable
{
	// region Properties
	private static final String TAG = "ArticleDetailsModel";
	// endregion Properties

	// region Data fields
	private long headerPwskRef;
	private long statusPwskRef;
	private long branchPwskRef;
	private String notes;
	/**
	 * Milliseconds since the epoch, or -1 when unset. Both setters map a missing or non-positive
	 * value to -1.
	 */
	private long reviewDate;
	private String serialNumber;
	/**
	 * The BigDecimal setter clamps negative values to zero. toJSON sends any value at or below
	 * zero as 0.0.
	 */
	private BigDecimal price;
	private String inventoryNumber;
	private long insertUserRef;
	private long insertDate;
	private long editUserRef;
	private long editDate;
	/**
	 * Stored in ad_problem as an integer, and read back as true only when the column equals 1.
	 */
	private boolean problem;
	private String problemDescription;
	// endregion Data fields

	// region Access methods
	public ArticleDetailsModel()
	{
	}

	public ArticleDetailsModel(final JSONObject json)
	{
		super(json);
	}

	public ArticleDetailsModel(final Cursor cursor)
	{
		super(cursor);
	}

	/**
	 * Loads by PWSK reference. The reference is bound as its decimal text, so 42 is bound as "42".
	 */
	public ArticleDetailsModel(final long pwskRef)
	{
		super("select * from article_details where ad_pwsk=?", new String[] { Long.toString(pwskRef) });
	}
	// endregion Access methods

	// region SyncModel interface methods
	@Override
	public synchronized void clear()
	{
		// Resets to the same "unset" forms the setters produce. Dates become -1, the price becomes
		// zero, and null strings become empty through their setters.
		super.clear();
		this.setHeaderPwskRef(0);
		this.setStatusPwskRef(0);
		this.setBranchPwskRef(0);
		this.setNotes(null);
		this.setReviewDate(-1);
		this.setSerialNumber(null);
		this.setPrice(BigDecimal.ZERO);
		this.setInventoryNumber(null);
		this.setInsertUserRef(0);
		this.setInsertDate(-1);
		this.setEditUserRef(0);
		this.setEditDate(-1);
		this.setProblem(false);
		this.setProblemDescription(null);
	}

	/**
	 * Not synchronized. update later writes ad_edit_user and ad_edit_date from these fields, so
	 * after this call those columns receive 0 and -1. ad_inner and the insert columns are not
	 * written by update, so for those the reset only changes the object.
	 */
	public void clearInnerData()
	{
		this.setInnerRef(0);
		this.setInsertUserRef(0);
		this.setInsertDate(-1);
		this.setEditUserRef(0);
		this.setEditDate(-1);
	}

	@Override
	public synchronized void setFields(final JSONObject json)
	{
		super.setFields(json);
		if (json != null)
		{
			// optLong gives 0 and optString gives "" for a missing key. The problem flag, problem
			// description and inner reference are not read from JSON and keep their current
			// values.
			this.setPwskRef(json.optLong(ArticleDetailsJSON.JSON_PWSK_REF));
			this.setHeaderPwskRef(json.optLong(ArticleDetailsJSON.JSON_ARTICLE_HEADER_PWSK_REF));
			this.setStatusPwskRef(json.optLong(ArticleDetailsJSON.JSON_STATUS_PWSK_REF));
			this.setBranchPwskRef(json.optLong(ArticleDetailsJSON.JSON_BRANCH_PWSK_REF));
			this.setNotes(json.optString(ArticleDetailsJSON.JSON_NOTES));
			// Review and insert dates are parsed with the default format of PwskUtils.toCalendar.
			// The edit date below uses an explicit date-time pattern.
			this.setReviewDate(json.optString(ArticleDetailsJSON.JSON_REVIEW_DATE));
			this.setSerialNumber(json.optString(ArticleDetailsJSON.JSON_SERIAL_NUMBER));
			this.setPrice(json.optString(ArticleDetailsJSON.JSON_PRICE));
			this.setInventoryNumber(json.optString(ArticleDetailsJSON.JSON_INVENTORY_NUMBER));
			this.setInsertUserRef(json.optLong(ArticleDetailsJSON.JSON_INSERT_USER_REF));
			this.setInsertDate(json.optString(ArticleDetailsJSON.JSON_INSERT_DATE));
			this.setEditUserRef(json.optLong(ArticleDetailsJSON.JSON_EDIT_USER_REF));
			this.setEditDate(json.optString(ArticleDetailsJSON.JSON_EDIT_DATE));
		}
	}

	@Override
	public synchronized void setFields(final Cursor cursor)
	{
		super.setFields(cursor);
		// A row is taken only when the cursor has a non-null ad_pwsk column. Otherwise every field
		// is left as the base class set it.
		if (cursor != null && cursor.getColumnIndex("ad_pwsk") != -1 && !cursor.isNull(cursor.getColumnIndexOrThrow("ad_pwsk")))
		{
			// Column 0 is taken as the record id. This relies on the row id being the first
			// column, as with "select *" on article_details.
			this.setRecordId(cursor.getLong(0));

			this.setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("ad_inner")));
			this.setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("ad_pwsk")));
			this.setHeaderPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("ad_article_header")));
			this.setStatusPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("ad_status")));
			this.setBranchPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("ad_branch")));
			this.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("ad_notes")));
			// Stored -1 values, and any value at or below zero, come back as -1 through the long
			// setter.
			this.setReviewDate(cursor.getLong(cursor.getColumnIndexOrThrow("ad_review_date")));
			this.setBarcode(cursor.getString(cursor.getColumnIndexOrThrow("ad_barcode")));
			this.setUhfCode(cursor.getString(cursor.getColumnIndexOrThrow("ad_uhf_code")));
			this.setSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow("ad_serial_number")));
			this.setPrice(cursor.getString(cursor.getColumnIndexOrThrow("ad_price")));
			this.setInventoryNumber(cursor.getString(cursor.getColumnIndexOrThrow("ad_inv_number")));
			this.setInsertUserRef(cursor.getLong(cursor.getColumnIndexOrThrow("ad_insert_user")));
			this.setInsertDate(cursor.getLong(cursor.getColumnIndexOrThrow("ad_insert_date")));
			this.setEditUserRef(cursor.getLong(cursor.getColumnIndexOrThrow("ad_edit_user")));
			this.setEditDate(cursor.getLong(cursor.getColumnIndexOrThrow("ad_edit_date")));
			this.setProblem(cursor.getInt(cursor.getColumnIndexOrThrow("ad_problem")) == 1);
			this.setProblemDescription(cursor.getString(cursor.getColumnIndexOrThrow("ad_problem_desc")));
		}
	}

	@Override
	public synchronized void copyFields(Object source)
	{
		// Detail fields are copied only from another ArticleDetailsModel. Any other source
		// receives only the base-class copy.
		super.copyFields(source);
		if (source instanceof ArticleDetailsModel)
		{
			ArticleDetailsModel src = (ArticleDetailsModel)source;
			this.setHeaderPwskRef(src.getHeaderPwskRef());
			this.setStatusPwskRef(src.getStatusPwskRef());
			this.setBranchPwskRef(src.getBranchPwskRef());
			this.setNotes(src.getNotes());
			this.setReviewDate(src.getReviewDate());
			this.setSerialNumber(src.getSerialNumber());
			this.setPrice(src.getPrice());
			this.setInventoryNumber(src.getInventoryNumber());
			this.setInsertUserRef(src.getInsertUserRef());
			this.setInsertDate(src.getInsertDate());
			this.setEditUserRef(src.getEditUserRef());
			this.setEditDate(src.getEditDate());
			this.setProblem(src.isProblem());
			this.setProblemDescription(src.getProblemDescription());
		}
	}

	@Override
	public JSONObject toJSON(final String tableName)
	{
		try
		{
			// Dates are sent as formatted strings, and the price is sent as 0.0 when it is at or
			// below zero. The UHF code and barcode use the literal keys "RFID_UHF" and "BARCODE".
			// The problem fields are not sent. tableName is used only by the fallback below.
			return new JSONObject()
			.put(ArticleDetailsJSON.JSON_PWSK_REF, this.getPwskRef())
			.put(ArticleDetailsJSON.JSON_ARTICLE_HEADER_PWSK_REF, this.getHeaderPwskRef())
			.put(ArticleDetailsJSON.JSON_STATUS_PWSK_REF, this.getStatusPwskRef())
			.put(ArticleDetailsJSON.JSON_BRANCH_PWSK_REF, this.getBranchPwskRef())
			.put(ArticleDetailsJSON.JSON_NOTES, this.getNotes())
			.put(ArticleDetailsJSON.JSON_REVIEW_DATE, PwskUtils.millisecondsToDateString(this.getReviewDate()))
			.put(ArticleDetailsJSON.JSON_SERIAL_NUMBER, this.getSerialNumber())
			.put("RFID_UHF", this.getUhfCode())
			.put("BARCODE", this.getBarcode())
			.put(ArticleDetailsJSON.JSON_PRICE, this.getPrice().compareTo(BigDecimal.ZERO) <= 0 ? 0.0 : this.getPrice())
			.put(ArticleDetailsJSON.JSON_INVENTORY_NUMBER, this.getInventoryNumber())
			.put(ArticleDetailsJSON.JSON_INSERT_USER_REF, this.getInsertUserRef())
			.put(ArticleDetailsJSON.JSON_INSERT_DATE, PwskUtils.millisecondsToDateTimeString(this.getInsertDate()))
			.put(ArticleDetailsJSON.JSON_EDIT_USER_REF, this.getEditUserRef())
			.put(ArticleDetailsJSON.JSON_EDIT_DATE, PwskUtils.millisecondsToDateTimeString(this.getEditDate()));
		}
		catch (JSONException e)
		{
			// On a JSONException the error is logged and the base-class JSON is returned instead.
			PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
		}
		return super.toJSON(tableName);
	}
	// endregion SyncModel interface methods

	// region BaseModel interface methods
	@Override
	public long sync(final SQLiteDatabase db)
	{
		// Upsert keyed on ad_pwsk. An existing row keeps its local _id and is overwritten by
		// update after the locally owned fields are reset. A missing row is inserted with the PWSK
		// reference as given (false means no new reference is allocated). Either way, the returned
		// value comes from the base-class sync.
		try (final Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from article_details where ad_pwsk=?", new String[] { this.getPwskRefString() }))
		{
			if (cursor.moveToFirst())
			{ // Update
				this.setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				this.clearInnerData();
				this.update(db, false);
			}
			else
			{ // Insert
				this.insert(db, false);
			}
		}

		return super.sync(db);
	}

	public long init(final SQLiteDatabase db) throws JSONException
	{
		// Inserts the row keeping the PWSK reference already set on the object.
		return this.insert(db, false);
	}

	/**
	 * Returns -1 when the insert failed, because executeInsert reports failure as -1. Otherwise it
	 * returns the PWSK reference, which is newly allocated only when pwskRefNotSet is true.
	 */
	private long onAfterInsert(final SQLiteDatabase db, boolean pwskRefNotSet)
	{
		if (this.getRecordId() != -1)
		{
			if (pwskRefNotSet)
			{
				// Assign the next free local reference as both inner and PWSK reference
				try (final Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select coalesce(max(ad_pwsk),0) from article_details", null); final SQLiteStatement statement = db.compileStatement("update article_details set ad_inner=?,ad_pwsk=?,ad_insert_user=?,ad_insert_date=? where _id=?"))
				{
					if (cursor.moveToFirst())
					{
						long maxId = cursor.getLong(0) + 1;
						statement.bindLong(1, maxId);
						statement.bindLong(2, maxId);
						statement.bindLong(3, ContextUser.getUser().getPwskRef());
						statement.bindLong(4, Calendar.getInstance().getTimeInMillis());
						statement.bindLong(5, this.getRecordId());
						statement.executeUpdateDelete();
						this.setInnerRef(maxId);
						this.setPwskRef(maxId);
					}
				}
			}
			return this.getPwskRef();
		}
		return -1;
	}

	@Override
	public long insert(final SQLiteDatabase db, boolean pwskRefNotSet)
	{
		// Writes 14 columns. The edit user and date are not written here, and the insert user and
		// date are written only by onAfterInsert when it allocates a reference. bindString rejects
		// null, and the string setters here prevent that by turning null into empty text. The
		// price is stored as plain text, so 1E+3 is written as "1000".
		try (final SQLiteStatement statement = db.compileStatement("insert into article_details (ad_inner,ad_pwsk,ad_article_header,ad_status,ad_branch,ad_notes,ad_review_date,ad_serial_number,ad_uhf_code,ad_barcode,ad_price,ad_inv_number,ad_problem,ad_problem_desc) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"))
		{
			statement.bindLong(1, this.getInnerRef());
			statement.bindLong(2, this.getPwskRef());
			statement.bindLong(3, this.getHeaderPwskRef());
			statement.bindLong(4, this.getStatusPwskRef());
			statement.bindLong(5, this.getBranchPwskRef());
			statement.bindString(6, this.getNotes());
			statement.bindLong(7, this.getReviewDate());
			statement.bindString(8, this.getSerialNumber());
			statement.bindString(9, this.getUhfCode());
			statement.bindString(10, this.getBarcode());
			statement.bindString(11, this.getPrice().toPlainString());
			statement.bindString(12, this.getInventoryNumber());
			statement.bindLong(13, PwskUtils.toInteger(this.isProblem()));
			statement.bindString(14, this.getProblemDescription());
			// The row id is kept on the object so onAfterInsert can find the row by _id.
			this.setRecordId(statement.executeInsert());
			return this.onAfterInsert(db, pwskRefNotSet);
		}
	}

	@Override
	public int update(final SQLiteDatabase db, boolean checkIfExists)
	{
		// Matched by ad_pwsk rather than _id, and ad_inner and the insert columns are left
		// untouched. Returns the number of rows changed, which is 0 when no row has this
		// reference.
		try (final SQLiteStatement statement = db.compileStatement("update article_details set ad_article_header=?,ad_status=?,ad_branch=?,ad_notes=?,ad_review_date=?,ad_serial_number=?,ad_uhf_code=?,ad_barcode=?,ad_price=?,ad_inv_number=?,ad_problem=?,ad_problem_desc=?,ad_edit_user=?,ad_edit_date=? where ad_pwsk=?"))
		{
			statement.bindLong(1, this.getHeaderPwskRef());
			statement.bindLong(2, this.getStatusPwskRef());
			statement.bindLong(3, this.getBranchPwskRef());
			statement.bindString(4, this.getNotes());
			statement.bindLong(5, this.getReviewDate());
			statement.bindString(6, this.getSerialNumber());
			statement.bindString(7, this.getUhfCode());
			statement.bindString(8, this.getBarcode());
			statement.bindString(9, this.getPrice().toPlainString());
			statement.bindString(10, this.getInventoryNumber());
			statement.bindLong(11, PwskUtils.toInteger(this.isProblem()));
			statement.bindString(12, this.getProblemDescription());
			statement.bindLong(13, this.getEditUserRef());
			statement.bindLong(14, this.getEditDate());
			statement.bindLong(15, this.getPwskRef());
			return statement.executeUpdateDelete();
		}
	}

	/**
	 * Writes the locally owned columns that update leaves alone, plus the problem flag and
	 * description, again keyed by ad_pwsk.
	 */
	public int updateSetInnerData(final SQLiteDatabase db)
	{
		try (final SQLiteStatement statement = db.compileStatement("update article_details set ad_inner=?,ad_insert_user=?,ad_insert_date=?,ad_edit_user=?,ad_edit_date=?,ad_problem=?,ad_problem_desc=? where ad_pwsk=?"))
		{
			statement.bindLong(1, this.getInnerRef());
			statement.bindLong(2, this.getInsertUserRef());
			statement.bindLong(3, this.getInsertDate());
			statement.bindLong(4, this.getEditUserRef());
			statement.bindLong(5, this.getEditDate());
			statement.bindLong(6, PwskUtils.toInteger(this.isProblem()));
			statement.bindString(7, this.getProblemDescription());
			statement.bindLong(8, this.getPwskRef());
			return statement.executeUpdateDelete();
		}
	}

	/**
	 * Re-keys the row from the object's current reference to pwskRef. The object's own reference
	 * is not changed, so the caller must set it before any later call keyed by ad_pwsk. The rows
	 * in articles_locations and article_kits keep the old reference.
	 */
	public int updateSetPwskRef(final SQLiteDatabase db, long pwskRef)
	{
		try (final SQLiteStatement statement = db.compileStatement("update article_details set ad_pwsk=? where ad_pwsk=?"))
		{
			statement.bindLong(1, pwskRef);
			statement.bindLong(2, this.getPwskRef());
			return statement.executeUpdateDelete();
		}
	}

	@Override
	public int delete(final SQLiteDatabase db)
	{
		// Without a PWSK reference there is nothing to match, so no rows are deleted.
		if (this.isNullPwskRef())
		{
			return 0;
		}
		else
		{
			try (final SQLiteStatement statement = db.compileStatement("delete from article_details where ad_pwsk=?"); final SQLiteStatement statArticlesLocations = db.compileStatement("delete from articles_locations where al_article=?"); final SQLiteStatement statArticleKits = db.compileStatement("delete from article_kits where ak_article_ref=?"))
			{
				// Rows pointing to the article are removed first. Only the count from
				// article_details is returned, so a result of 1 says nothing about how many
				// location or kit rows went.
				statArticlesLocations.bindLong(1, this.getPwskRef());
				statArticlesLocations.executeUpdateDelete();

				statArticleKits.bindLong(1, this.getPwskRef());
				statArticleKits.executeUpdateDelete();

				statement.bindLong(1, this.getPwskRef());
				return statement.executeUpdateDelete();
			}
		}
	}
	// endregion BaseModel interface methods

	// region Object interface methods
	@Override
	public String toString()
	{
		// Shows the inner reference, for example "42".
		return Long.toString(this.getInnerRef());
	}
	// endregion Object interface methods

	// region Access methods
	public long getHeaderPwskRef()
	{
		return this.headerPwskRef;
	}

	public void setHeaderPwskRef(final long headerPwskRef)
	{
		this.headerPwskRef = headerPwskRef;
	}

	public long getStatusPwskRef()
	{
		return this.statusPwskRef;
	}

	public void setStatusPwskRef(final long statusPwskRef)
	{
		this.statusPwskRef = statusPwskRef;
	}

	public long getBranchPwskRef()
	{
		return this.branchPwskRef;
	}

	public void setBranchPwskRef(final long branchPwskRef)
	{
		this.branchPwskRef = branchPwskRef;
	}

	public String getNotes()
	{
		return this.notes;
	}

	public void setNotes(final String notes)
	{
		// Trims the text, so " abc " is stored as "abc".
		this.notes = notes == null ? "" : notes.trim();
	}

	public long getReviewDate()
	{
		return this.reviewDate;
	}

	public void setReviewDate(long reviewDate)
	{
		// Zero and negative values both become -1.
		this.reviewDate = reviewDate <= 0 ? -1 : reviewDate;
	}

	public void setReviewDate(String reviewDate)
	{
		final Calendar inputCalendar = PwskUtils.toCalendar(reviewDate);
		// Text that toCalendar cannot turn into a calendar leaves the date as -1.
		this.reviewDate = inputCalendar == null ? -1 : inputCalendar.getTimeInMillis();
	}

	public String getSerialNumber()
	{
		return this.serialNumber;
	}

	public void setSerialNumber(final String serialNumber)
	{
		this.serialNumber = serialNumber == null ? "" : serialNumber.trim();
	}

	public BigDecimal getPrice()
	{
		return this.price;
	}

	public void setPrice(String price)
	{
		// Not clamped here, unlike the BigDecimal overload. The result depends only on
		// PwskUtils.toBigDecimal.
		this.price = PwskUtils.toBigDecimal(price);
	}

	public void setPrice(BigDecimal price)
	{
		// A null argument throws at compareTo. A value of -5 is stored as zero.
		this.price = price.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : price;
	}

	public String getInventoryNumber()
	{
		return this.inventoryNumber;
	}

	public void setInventoryNumber(final String inventoryNumber)
	{
		this.inventoryNumber = inventoryNumber == null ? "" : inventoryNumber.trim();
	}

	public long getInsertUserRef()
	{
		return this.insertUserRef;
	}

	public void setInsertUserRef(long insertUserRef)
	{
		this.insertUserRef = insertUserRef;
	}

	public long getInsertDate()
	{
		return this.insertDate;
	}

	public void setInsertDate(long insertDate)
	{
		this.insertDate = insertDate <= 0 ? -1 : insertDate;
	}

	public void setInsertDate(String insertDate)
	{
		final Calendar insertCalendar = PwskUtils.toCalendar(insertDate);
		this.insertDate = insertCalendar == null ? -1 : insertCalendar.getTimeInMillis();
	}

	public long getEditUserRef()
	{
		return this.editUserRef;
	}

	public void setEditUserRef(long editUserRef)
	{
		this.editUserRef = editUserRef;
	}

	public long getEditDate()
	{
		return this.editDate;
	}

	public void setEditDate(long editDate)
	{
		this.editDate = editDate <= 0 ? -1 : editDate;
	}

	public void setEditDate(String editDate)
	{
		// Expects a date with time, for example "2000-01-31 13:45:00". Other forms fall back to -1
		// if parsing yields null.
		final Calendar editCalendar = PwskUtils.toCalendar(editDate, "yyyy-MM-dd HH:mm:ss");
		this.editDate = editCalendar == null ? -1 : editCalendar.getTimeInMillis();
	}

	public String getProblemDescription()
	{
		return this.problemDescription;
	}

	public void setProblemDescription(final String problemDescription)
	{
		this.problemDescription = problemDescription == null ? "" : problemDescription.trim();
	}

	public boolean isProblem()
	{
		return this.problem;
	}

	public void setProblem(boolean problem)
	{
		this.problem = problem;
	}
	// endregion Access methods
}
