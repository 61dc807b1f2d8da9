/*
 * Holds the JSON key names used for a place: its PK reference, new-record flag, name and default
 * flag.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class PlaceJSON
{
  public static final String JSON_TABLE_NAME = "MIEJSCE";

  public static final String JSON_PWSK_REF = JSON_TABLE_NAME + "_PK";

  public static final String JSON_NEW_RECORD = "NOWY";

  public static final String JSON_DESCRIPTION = "NAZWA";

  public static final String JSON_DEFAULT = "DOMYSLNE";
}
