/*
 * Holds the JSON key names of an operator record; UserModel.setFields reads the same keys as
 * literals, so a renamed key must change in both places.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class UserJSON
{
  public static final String JSON_TABLE_NAME = "OPER";

  /* Lista pól wykorzystywanych podczas pobierania danych operatora */
  public static final String JSON_PWSK_REF = "OPER_PK";
  public static final String JSON_NAME = "OPERATOR";
  public static final String JSON_LOGIN = "LOGIN";
  public static final String JSON_PASSWORD = "HASLO";
  public static final String JSON_CREATE_PLACE = "MIEJSCE";
  public static final String JSON_INVENTORY_LIST = "INWENTARYZACJA_PK";
}
