/*
 * Constant key names for reading and writing article detail objects in JSON. ArticleDetailsModel
 * uses them to fill its fields in setFields and to build its output in toJSON. Some groups, such
 * as the tool kit and location keys, describe nested lists rather than fields of the details
 * object itself.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class ArticleDetailsJSON
{
	// region Properties
	public static final String JSON_LOCATION_LIST = "LOKALIZACJE";
	// endregion Properties

	// region Data fields
// @formatter:off
	public static final String JSON_TABLE_NAME               = "NARZPRZ";
	/**
	 * Derived from the table name, so this evaluates to "NARZPRZ_PK". Changing JSON_TABLE_NAME
	 * also changes this key.
	 */
	public static final String JSON_PWSK_REF                 = JSON_TABLE_NAME + "_PK";
	public static final String JSON_ARTICLE_HEADER_PWSK_REF  = "NARZBASE_PK";
	public static final String JSON_STATUS_PWSK_REF          = "STATUS_PK";
	public static final String JSON_BRANCH_PWSK_REF          = "ODDZIAL_PK";
	public static final String JSON_NOTES                    = "UWAGI";
	public static final String JSON_REVIEW_DATE              = "TERMIN_PRZEGLADU";
	public static final String JSON_SERIAL_NUMBER            = "NUMER_SERYJNY";
	public static final String JSON_PRICE                    = "CENA";
	public static final String JSON_INVENTORY_NUMBER         = "NR_INWENTARZ";
	public static final String JSON_INSERT_USER_REF          = "OPER_WPR_PK";
	public static final String JSON_INSERT_DATE              = "DATA_WPR";
	public static final String JSON_EDIT_USER_REF            = "OPER_POP_PK";
	public static final String JSON_EDIT_DATE                = "DATA_POP";
	public static final String JSON_PROBLEM_DESCRIPTION      = "KOMUNIKAT";

	/**
	 * Written as a literal, but it has the same text as JSON_TABLE_NAME + "_PWSK_PK". It does not
	 * change if JSON_TABLE_NAME changes.
	 */
	public static final String JSON_NEW_PWSK_REF             = "NARZPRZ_PWSK_PK";
// @formatter:on

	public static final String JSON_TOOL_KITS_LIST = "KOMPLET";
	public static final String JSON_TOOL_KIT_REF = "KOMPLET_NARZPRZ_PK";
	public static final String JSON_TOOL_KIT_NAME = "NAZWA_KOMPLET";
	public static final String JSON_TOOL_KIT_QUANTITY = "ILOSC";

	/**
	 * Holds the same text as JSON_BRANCH_PWSK_REF. The two constants are interchangeable when a
	 * lookup is made by key.
	 */
	public static final String JSON_LOC_BRANCH_REF = "ODDZIAL_PK";
	public static final String JSON_LOC_CONTRACTOR_REF = "KONT_PK";
	public static final String JSON_LOC_PLACE_REF = "MIEJSCE_PK";
	public static final String JSON_LOC_LOCATION_REF = "LOKALIZACJA_PK";
	public static final String JSON_LOC_COST_CENTER_REF = "MPK_PK";
	public static final String JSON_LOC_ORDER_REF = "ZLECENIE_PK";
	// endregion Data fields
}
