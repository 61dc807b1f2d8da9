/*
 * Holds the JSON key names for a status: its PK reference and name.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class StatusJSON
{
  public static final String JSON_TABLE_NAME = "STATUS";

  public static final String JSON_PWSK_REF = JSON_TABLE_NAME + "_PK";

  public static final String JSON_DESCRIPTION = "NAZWA";
}
