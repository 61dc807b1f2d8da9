/*
 * Key strings for order JSON objects; the table name and mnemonic constants share one value,
 * "ZLECENIE".
 */
package pl.com.rennemex.android.pwsk.inventory.model;

@SuppressWarnings("unused")
public final class OrderJSON
{
	public static final String JSON_TABLE_NAME = "ZLECENIE";

	public static final String JSON_PWSK_REF = "ZLECENIE_PK";

	public static final String JSON_MNEMONIC = "ZLECENIE";

	public static final String JSON_DESCRIPTION = "NAZWA";
}
