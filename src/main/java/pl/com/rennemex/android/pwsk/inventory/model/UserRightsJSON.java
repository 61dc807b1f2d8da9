/*
 * Holds JSON key names for operator rights. Apart from JSON_USER_RIGHTS, these are the fields
 * UserRightsModel.setFields reads for one operator and branch; OPER_PK has the same value as
 * UserJSON.JSON_PWSK_REF, which links rights to an operator.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class UserRightsJSON
{
  public static final String JSON_USER_RIGHTS = "LISTA_UPRAWNIEN";

  /* Lista pól wykorzystywanych podczas pobierania uprawnień */
  public static final String JSON_USER_PWSK_REF = "OPER_PK";
  public static final String JSON_BRANCH_PWSK_REF = "ODDZIAL_PK";
  public static final String JSON_ARTICLE_HEADER_LEVEL = "KARTOTEKA_NAGLOWEK";
  public static final String JSON_ARTICLE_DETAILS_LEVEL = "KARTOTEKA_POZYCJA";
  public static final String JSON_INPUT_BARCODE = "KOD_KRESKOWY";
  public static final String JSON_INPUT_RFID = "KODOWANIE_RFID";
  public static final String JSON_PRICE_PREVIEW = "PODGLAD_CENY";
  public static final String JSON_CREATE_LOCATION = "LOKALIZACJA";
  public static final String JSON_EDIT_FOREIGN_DOCUMENTS = "EDYCJA_OBCE";
}
