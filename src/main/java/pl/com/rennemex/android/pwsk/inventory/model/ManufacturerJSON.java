/*
 * Key strings for manufacturer JSON; ManufacturerModel reads its reference and description under
 * two of them.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

@SuppressWarnings("unused")
public final class ManufacturerJSON
{
	public static final String JSON_TABLE_NAME = "PRODUCENT";

	public static final String JSON_PWSK_REF = "PRODUCENT_PK";

	public static final String JSON_DESCRIPTION = "NAZWA";
}
