/*
 * Holds the rights of one operator in one branch: the operator and branch pwsk references, two
 * integer levels and five yes/no flags. It is filled from server JSON, a user_rights row or
 * another UserRightsModel, and insert writes it as a new row with the flags stored as integers.
 * The two-string constructor loads the row for an operator and branch pair, so that pair is how an
 * existing row is found.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.inventory.database.UserRightsTable;

/*
 *    U P R A W N I E N I A   U Ż Y T K O W N I K Ó W   P R O G R A M U
 */
public final class UserRightsModel extends BaseModel
  implements UserRightsTable
{
  private long userPWSKRef;
  private long branchPWSKRef;
  private int articleHeaderLevel;
  private int articleDetailsLevel;
  private boolean inputBarcode;
  private boolean inputRfid;
  private boolean pricePreview;
  private boolean createLocation;
  private boolean editForeignDocuments;

  public UserRightsModel()
  {
    super();
  }


  public UserRightsModel(JSONObject json)
  {
    super(json);
  }


  public UserRightsModel(Cursor cursor)
  {
    super(cursor);
  }


  /**
   * Both references go into the query arguments as given; the row matching both ur_user_ref and
   * ur_branch_ref is loaded by the base constructor.
   */
  public UserRightsModel(String userRef, String branchRef)
  {
    super("select * from user_rights where (ur_user_ref=?) and (ur_branch_ref=?)", new String[] { userRef, branchRef });
  }


  @Override
  public synchronized void clear()
  {
    // After clear all flags are off and both levels and references are 0.
    super.clear();

    setUserPWSKRef(0L);
    setBranchPWSKRef(0L);
    setArticleHeaderLevel(0);
    setArticleDetailsLevel(0);
    setInputBarcode(false);
    setInputRfid(false);
    setPricePreview(false);
    setCreateLocation(false);
    setEditForeignDocuments(false);
  }

  @Override
  public synchronized void setFields(JSONObject json)
  {
    super.setFields(json);

    if (json != null)
    {
      // optInt falls back to 0 for a missing or non-numeric level; each flag is true only for t or
      // T, so a missing key, an empty string or any other letter means false.
      setUserPWSKRef(json.optLong("OPER_PK"));
      setBranchPWSKRef(json.optLong("ODDZIAL_PK"));
      setArticleHeaderLevel(json.optInt("KARTOTEKA_NAGLOWEK", 0));
      setArticleDetailsLevel(json.optInt("KARTOTEKA_POZYCJA", 0));
      setInputBarcode(json.optString("KOD_KRESKOWY").equalsIgnoreCase("t"));
      setInputRfid(json.optString("KODOWANIE_RFID").equalsIgnoreCase("t"));
      setPricePreview(json.optString("PODGLAD_CENY").equalsIgnoreCase("t"));
      setCreateLocation(json.optString("LOKALIZACJA").equalsIgnoreCase("t"));
      setEditForeignDocuments(json.optString("EDYCJA_OBCE").equalsIgnoreCase("t"));
    }
  }


  @Override
  public synchronized void setFields(Cursor cursor)
  {
    super.setFields(cursor);

    // Only rows with an ur_user_ref column are read, column 0 being the record id; the header and
    // details levels come from ur_article_create and ur_serial_article_create, and a flag column
    // is true only when it holds 1.
    if ((cursor != null)&&(cursor.getColumnIndex("ur_user_ref") != -1))
    {
      setRecordId(cursor.getLong(0));
      setUserPWSKRef(cursor.getLong(cursor.getColumnIndexOrThrow("ur_user_ref")));
      setBranchPWSKRef(cursor.getLong(cursor.getColumnIndexOrThrow("ur_branch_ref")));
      setArticleHeaderLevel(cursor.getInt(cursor.getColumnIndexOrThrow("ur_article_create")));
      setArticleDetailsLevel(cursor.getInt(cursor.getColumnIndexOrThrow("ur_serial_article_create")));
      setInputBarcode(cursor.getInt(cursor.getColumnIndexOrThrow("ur_barcode_input")) == 1);
      setInputRfid(cursor.getInt(cursor.getColumnIndexOrThrow("ur_rfid_input")) == 1);
      setPricePreview(cursor.getInt(cursor.getColumnIndexOrThrow("ur_price_preview")) == 1);
      setCreateLocation(cursor.getInt(cursor.getColumnIndexOrThrow("ur_location_create")) == 1);
      setEditForeignDocuments(cursor.getInt(cursor.getColumnIndexOrThrow("ur_edit_foreign_docs")) == 1);
    }
  }

  @Override
  public synchronized void copyFields(Object object)
  {
    super.copyFields(object);

    if (object instanceof UserRightsModel)
    {
      UserRightsModel model = (UserRightsModel)object;

      // Copies the record id, both references and every right, so the two models then hold equal
      // values.
      setRecordId(model.getRecordId());
      setUserPWSKRef(model.getUserPWSKRef());
      setBranchPWSKRef(model.getBranchPWSKRef());
      setArticleHeaderLevel(model.getArticleHeaderLevel());
      setArticleDetailsLevel(model.getArticleDetailsLevel());
      setInputBarcode(model.isInputBarcode());
      setInputRfid(model.isInputRfid());
      setPricePreview(model.isPricePreview());
      setCreateLocation(model.isCreateLocation());
      setEditForeignDocuments(model.isEditForeignDocuments());
    }
  }

  @Override
  public long insert(SQLiteDatabase db, boolean ignoreRecordId)
  {
    // Levels are bound as plain numbers and flags through PwskUtils.toInteger; setFields(Cursor)
    // reads a flag back as true only when its column holds 1.
    try (SQLiteStatement statement = db.compileStatement("insert into user_rights (ur_user_ref," +
        "ur_branch_ref,ur_article_create,ur_serial_article_create," +
        "ur_barcode_input,ur_rfid_input,ur_price_preview," +
        "ur_location_create,ur_edit_foreign_docs) values (?,?,?,?,?,?,?,?,?)"))
    {
      statement.bindLong(1, getUserPWSKRef());
      statement.bindLong(2, getBranchPWSKRef());
      statement.bindLong(3, getArticleHeaderLevel());
      statement.bindLong(4, getArticleDetailsLevel());
      statement.bindLong(5, PwskUtils.toInteger(isInputBarcode()));
      statement.bindLong(6, PwskUtils.toInteger(isInputRfid()));
      statement.bindLong(7, PwskUtils.toInteger(isPricePreview()));
      statement.bindLong(8, PwskUtils.toInteger(isCreateLocation()));
      statement.bindLong(9, PwskUtils.toInteger(isEditForeignDocuments()));
      setRecordId(statement.executeInsert());

      // On success the value returned is getPwskRef(), not the new row id; a failed insert gives
      // -1.
      return (getRecordId() != -1) ? getPwskRef() : -1L;
    }
  }

  public long getUserPWSKRef()
  {
    return userPWSKRef;
  }

  public void setUserPWSKRef(long userPWSKRef)
  {
    this.userPWSKRef = userPWSKRef;
  }

  public long getBranchPWSKRef()
  {
    return branchPWSKRef;
  }

  public void setBranchPWSKRef(long branchPWSKRef)
  {
    this.branchPWSKRef = branchPWSKRef;
  }

  /**
   * Levels are stored unchecked, so any int from JSON or the ur_article_create column is kept as
   * it is.
   */
  public int getArticleHeaderLevel()
  {
    return articleHeaderLevel;
  }

  public void setArticleHeaderLevel(int articleHeaderLevel)
  {
    this.articleHeaderLevel = articleHeaderLevel;
  }

  public int getArticleDetailsLevel()
  {
    return articleDetailsLevel;
  }

  public void setArticleDetailsLevel(int articleDetailsLevel)
  {
    this.articleDetailsLevel = articleDetailsLevel;
  }

  public boolean isInputBarcode()
  {
    return inputBarcode;
  }

  public void setInputBarcode(boolean inputBarcode)
  {
    this.inputBarcode = inputBarcode;
  }

  public boolean isInputRfid()
  {
    return inputRfid;
  }

  public void setInputRfid(boolean inputRfid)
  {
    this.inputRfid = inputRfid;
  }

  public boolean isPricePreview()
  {
    return pricePreview;
  }

  public void setPricePreview(boolean pricePreview)
  {
    this.pricePreview = pricePreview;
  }

  public boolean isCreateLocation()
  {
    return createLocation;
  }

  public void setCreateLocation(boolean createLocation)
  {
    this.createLocation = createLocation;
  }

  public boolean isEditForeignDocuments() {
    return editForeignDocuments;
  }

  public void setEditForeignDocuments(boolean editForeignDocuments) {
    this.editForeignDocuments = editForeignDocuments;
  }

  @Override
  public String toString()
  {
    // toJSON is inherited; when it yields null the superclass toString is used instead.
    JSONObject json = toJSON("");

    return (json == null) ? super.toString() : json.toString();
  }
}
