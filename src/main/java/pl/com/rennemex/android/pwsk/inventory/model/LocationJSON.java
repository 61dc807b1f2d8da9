/*
 * Key strings for location JSON objects; LocationModel reads and writes its fields under these
 * names.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class LocationJSON
{
	public static final String JSON_TABLE_NAME = "LOKALIZACJA";

	public static final String JSON_CODE = "KOD";

	public static final String JSON_DESCRIPTION = "NAZWA";

	public static final String JSON_PWSK_REF = "LOKALIZACJA_PK";

	public static final String JSON_BRANCH_REF = "ODDZIAL_PK";

	/**
	 * toJSON writes "N" here when the inner ref is 0 and "T" otherwise.
	 */
	public static final String JSON_NEW_RECORD = "NOWY";

	public static final String JSON_PROBLEM_DESCRIPTION = "KOMUNIKAT";

	public static final String JSON_PWSK_NEW_REF = "LOKALIZACJA_PWSK_PK";
}
