/*
 * Constant key names for the article header ("NARZBASE") JSON objects that the server exchanges.
 * The header reference key ties into the details object: its text equals
 * ArticleDetailsJSON.JSON_ARTICLE_HEADER_PWSK_REF, so a detail record points to its header through
 * the same key. The audit and message keys share their text with the detail keys.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class ArticleHeaderJSON
{
	// region Data fields
// @formatter:off
	public static final String JSON_TABLE_NAME           = "NARZBASE";
	/**
	 * Evaluates to "NARZBASE_PK", the same text ArticleDetailsJSON uses for a detail's header
	 * reference.
	 */
	public static final String JSON_PWSK_REF             = JSON_TABLE_NAME + "_PK";
	/**
	 * Evaluates to "NARZBASE_PWSK_PK".
	 */
	public static final String JSON_NEW_PWSK_REF         = JSON_TABLE_NAME + "_PWSK_PK";

	public static final String JSON_GROUP_REF            = "GRUPA_PK";
	public static final String JSON_TOOL_KIT             = "SKLADANE";
	public static final String JSON_KST_REF              = "KST_PK";
	public static final String JSON_DESCRIPTION          = "OPIS";
	public static final String JSON_NAME                 = "NAZWA";
	public static final String JSON_MANUFACTURER_REF     = "PRODUCENT_PK";
	public static final String JSON_SERIAL               = "SERIA";
	public static final String JSON_UNIT_MEASURE         = "JEDNOSTKA_MIARY";
	public static final String JSON_UNIT_MEASURE_REF     = "JEDNOSTKA_PK";
	public static final String JSON_TYPE_REF             = "RODZAJ_PK";
	public static final String JSON_CATALOG              = "NUMER_KATALOGOWY";
	public static final String JSON_INDEX                = "INDEKS";
	public static final String JSON_UNIQUE               = "UNIKATOWE";
	public static final String JSON_INDEX_EXTRA          = "INDEKS_DODATKOWY";
	/**
	 * These four audit keys and JSON_PROBLEM_DESCRIPTION have the same text as their counterparts
	 * in ArticleDetailsJSON.
	 */
	public static final String JSON_INSERT_USER_REF      = "OPER_WPR_PK";
	public static final String JSON_INSERT_DATE          = "DATA_WPR";
	public static final String JSON_EDIT_USER_REF        = "OPER_POP_PK";
	public static final String JSON_EDIT_DATE            = "DATA_POP";
	public static final String JSON_PROBLEM              = "PROBLEM";
	public static final String JSON_PROBLEM_DESCRIPTION  = "KOMUNIKAT";
// @formatter:on
	// endregion Data fields
}
