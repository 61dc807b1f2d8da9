/*
 * Holds the JSON key names for a type: its PK reference and name.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class TypeJSON
{
  public static final String JSON_TABLE_NAME = "RODZAJ";

  public static final String JSON_PWSK_REF = JSON_TABLE_NAME + "_PK";

  public static final String JSON_DESCRIPTION = "NAZWA";
}
