package pl.com.rennemex.android.pwsk.inventory.database;

/**
 * Shared SQL text. A ? is a bound argument, while the ph_ tokens below are replaced in the text
 * itself before the query runs, every occurrence of them.
 */
public final class DatabaseSQL {

  /**
   * These tokens are not bound parameters, and their values go straight into the SQL text. No
   * token is a prefix of another. A column name containing a token would be changed too, as
   * aph_article_ref in article_photos contains ph_article.
   */
  public static final String PLACEHOLDER_INVENTORY = "ph_inventory";
  public static final String PLACEHOLDER_DOCUMENT = "ph_document";
  public static final String PLACEHOLDER_LOCATION = "ph_location";
  public static final String PLACEHOLDER_ARTICLE = "ph_article";
  /**
   * It is spliced right after the closing parenthesis of the where clause and before group by. Its
   * replacement must be empty or start with " and ".
   */
  public static final String PLACEHOLDER_WHERE_EXTRA = "ph_where_extra";

  /**
   * Alias of the computed location column; the location join and the location filter both compare
   * against it.
   */
  private static final String LOCATION_REF = "virtual_location_ref";

  /** Pobiera pozycje listy dokumentów wraz z danymi z kart artykułów i kartotek. Filtrowanie na bazie numerów PWSK dokumentów. */
  public static final String documentItemsList = "select * from document_items left join article_details on (ad_pwsk=doi_article) "
                                                 +"left join article_headers on (ah_pwsk=ad_article_header) where (doi_document=?)";

  /** Pobiera dokumenty wraz z pozycjami, w których dokument lub pozycja ma zgłoszony problem. */
  public static final String documentsWithProblem = "select * from documents left join document_items on (doc_pwsk=doi_document) "
                                                 + "where ((doc_problem=1) or (doi_problem=1))";

  /**
   * Arguments are the document reference, then the UHF code. The code is compared exactly, unlike
   * the upper() lookups.
   */
  public static final String documentItemByUHFCode = "select * from document_items left join article_details on "
                                                     +"(ad_pwsk=doi_article) left join article_headers on (ah_pwsk=ad_article_header) "
                                                     +"where (doi_document=?) and (ad_uhf_code=?)";

  /** Pobiera dokumenty z problemami wraz z pozycjami w jednej komisji. */
  public static final String inventoryDocumentsWithProblem = "select * from documents left join document_items on (doc_pwsk=doi_document) "
                                                             + "where (doc_inventory=?) and ((doc_problem=1) or (doi_problem=1))";

  /** Pobiera dokumenty z problemami we wszystkich komisjach wraz z opisem komisji i liczbą pozycji. */
  public static final String inventoriesWithProblems = "select inv_description,doc_inventory,doc_pwsk,count(doi_pwsk) from documents "
                                                       + "left join document_items on (doc_pwsk=doi_document) "
                                                       + "left join inventories on (inv_pwsk=doc_inventory) where (doc_problem=1) or (doi_problem=1) group by doc_pwsk";

  /** Pobiera karty artykułów dodane lub zmienione lokalnie, pogrupowane po kartotece. */
  public static final String articleCardsForExport = "select * from article_headers "
                                                     +"left join article_details on (ah_pwsk=ad_article_header) "
                                                     +"where (ah_insert_date>0) or (ah_edit_date>0) or (ad_insert_date>0) or (ad_edit_date>0) "
                                                     +"group by ah_pwsk";
  /** Pobiera pozycje listy artykułów. Virtualny warunek wybiera tylko część artykułów na podstawie stringu. Podobny warunek przegrupowania listy. */
  public static final String articleCardsGroupByName = "select * from article_headers "
                                                       +"left join article_details on (ah_pwsk=ad_article_header) where ah_name like ? "
                                                       +"group by ah_pwsk order by ah_name_lowercase";
  private static final String groupByPwskRef = " group by ah_pwsk";
  /** Pobiera pozycje listy artykułów. Virtualny warunek wybiera tylko część artykułów na podstawie stringu. */
  public static final String articleCardsGroupBySerialNumber = "select * from article_details "
                                                               +"left join article_headers on (ah_pwsk=ad_article_header) "
                                                               +"where ad_serial_number like ? group by ah_pwsk "
                                                               +"order by ad_serial_number";
  /** Pobiera pozycje listy artykułów. Virtualny warunek wybiera tylko część artykułów na podstawie stringu. */
  public static final String articleCardsGroupByInventoryNumber = "select * from article_details "
                                                                  +"left join article_headers on (ah_pwsk=ad_article_header) "
                                                                  +"where ad_inv_number like ? group by ah_pwsk "
                                                                  +"order by ad_inv_number";
  /** Pobiera pozycje listy artykułów. Virtualny warunek wybiera tylko część artykułów na podstawie stringu. */
  public static final String articleCardsGroupByCatalogNumber = "select * from article_headers left join article_details "
                                                                +"on (ah_pwsk=ad_article_header) where ah_catalog like ? "
                                                                +"group by ah_pwsk order by ah_catalog";
  /** Pobiera pozycje listy artykułów. Virtualny warunek wybiera tylko część artykułów na podstawie stringu. */
  public static final String articleCardsGroupByIndex = "select * from article_headers left join article_details "
                                                        +"on (ah_pwsk=ad_article_header) where ah_index like ? "
                                                        +"group by ah_pwsk order by ah_index";
  /**
   * Gives one row per header, and a header shows when it or any of its details is flagged. In
   * SQLite the detail columns of a grouped row come from one arbitrary detail in the group.
   */
  public static final String articleCardsGroupWithProblems = "select * from article_headers "
                                                             +"left join article_details on (ad_article_header=ah_pwsk) "
                                                             +"where (ah_problem=1) or (ad_problem=1) "
                                                             +"group by ah_pwsk order by ah_name_lowercase";
  /**
   * Headers without details still appear, with null detail columns, because of the left join.
   */
  public static final String articleCardsGroupByPwskRef = "select * from article_headers "
                                                          +"left join article_details on (ad_article_header=ah_pwsk) "
                                                          +"group by ah_pwsk order by ah_name_lowercase";
  /** Pobiera pozycje listy artykułów w jednej kartotece. Virtualny warunek wybiera tylko część artykułów na podstawie stringu. */
  public static final String articleItemsListBySerialNumber = "select * from article_headers left join article_details "
                                                              +"on (ah_pwsk=ad_article_header) where (ah_pwsk=?) and (ad_serial_number like ?) "
                                                              +"order by ad_serial_number";
  /** Pobiera pozycje listy artykułów w jednej kartotece. Virtualny warunek wybiera tylko część artykułów na podstawie stringu. */
  public static final String articleItemsListByInventoryNumber = "select * from article_details left join article_headers "
                                                                 +"on (ah_pwsk=ad_article_header) where (ah_pwsk=?) and (ad_inv_number like ?) "
                                                                 +"order by ad_serial_number";
  /** Pobiera pozycje listy artykułów w jednej kartotece. Virtualny warunek wybiera tylko część artykułów na podstawie stringu. */
  public static final String articleItemsListByCatalogNumber = "select * from article_headers left join article_details "
                                                               +"on (ah_pwsk=ad_article_header) where (ah_pwsk=?) and (ah_catalog like ?) "
                                                               +"order by ad_serial_number";
  /** Pobiera pozycje listy artykułów w jednej kartotece. Virtualny warunek wybiera tylko część artykułów na podstawie stringu. */
  public static final String articleItemsListByIndex = "select * from article_headers left join article_details "
                                                       +"on (ah_pwsk=ad_article_header) where (ah_pwsk=?) and (ah_index like ?) "
                                                       +"order by ad_serial_number";
  /** Pobiera pozycje listy artykułów w jednej kartotece. Virtualny warunek wybiera tylko część artykułów na podstawie stringu. */
  public static final String articleItemsListByName = "select * from article_headers left join article_details "
                                                      +"on (ah_pwsk=ad_article_header) where (ah_pwsk=?) and (ah_name like ?) "
                                                      +"order by ad_serial_number";
  /** Pobiera pozycje listy wszystkich kart artykułów po podanym barcode. Funkcja upper() ułatwia przekazywanie parametru. */
  public static final String articleCardByBarcode = "select * from article_details left join article_headers "
                                                    +"on (ah_pwsk=ad_article_header) where upper(ad_barcode)=?";
  /** Pobiera artykuły z jednej kartoteki po podanym barcode. */
  public static final String articleItemByBarcode = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) "
                                                    +"where (ah_pwsk=?) and (ad_barcode=?)";
  /** Pobiera artykuły z jednej kartoteki po podanym UHF code. */
  public static final String articleItemByUhf = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) "
                                                +"where (ah_pwsk=?) and (ad_uhf_code=?)";
  /** Pobiera pozycje listy wszystkich kart artykułów po podanym UHF code. */
  public static final String articleCardByUHFCode = "select * from article_details left join article_headers "
                                                    +"on (ah_pwsk=ad_article_header) where upper(ad_uhf_code)=?";
  /** Pobiera pozycje listy artykułów w jednej kartotece. */
  public static final String articleItemsList = "select * from article_details left join article_headers "
                                                +"on (ah_pwsk=ad_article_header) where ad_article_header=? order by ad_serial_number";
  /** Pobiera pozycje [docItems] danego artykułu dla konkretnego dokumentu [doc_pwsk]. */
  public static final String articleCheckDocumentItemsList = "select * from document_items left join article_details "
                                                             +"on (ad_pwsk=doi_article) left join article_headers on (ah_pwsk=ad_article_header) "
                                                             +"where (ad_pwsk=?) and (doi_document=?)";
  /**
   * The argument is a document reference. Only articles already marked found in that document are
   * left out; items with doi_found 0 do not hide the article.
   */
  public static final String nonDuplicateArticleList = "select * from article_details left join article_headers "
                                                       +"on (ah_pwsk=ad_article_header) "
                                                       +"where (not ad_pwsk in (select doi_article from document_items where (doi_document=?) and doi_found=1))";

  /**
   * Takes the location from the highest-numbered document of the inventory that found the article,
   * or else the stored al_location. Example: if documents 10 and 12 found it at locations 3 and 7,
   * the result is 7; if none did, it is al_location. The subquery refers to ad_pwsk, so the outer
   * query must join article_details. The where clause on document_items makes its left join act as
   * an inner join.
   */
  private static final String virtualCurrentLocationRef = "coalesce("
            +" (select doc_location from documents "
            +" left join document_items on (doi_document=doc_pwsk) "
            +" where"
            +"    (doc_inventory="+PLACEHOLDER_INVENTORY+")"
            +"   and (doi_article=ad_pwsk)"
            +"   and (doi_found=1)"
            +"  order by doc_pwsk desc "
            +" limit 1 ),al_location)";

 /**
  * Works like the current location, but skips the document in PLACEHOLDER_DOCUMENT, giving where
  * the article was before that document. With the example above and 12 as the current document,
  * the result is 3.
  */
 private static final String virtualBeforeLocationRef = "coalesce("
            +" (select doc_location from documents "
            +" left join document_items on (doi_document=doc_pwsk) "
            +" where"
            +"    (doc_inventory="+PLACEHOLDER_INVENTORY+")"
            +"   and (doc_pwsk<>"+PLACEHOLDER_DOCUMENT+")"
            +"   and (doi_article=ad_pwsk)"
            +"   and (doi_found=1)"
            +"  order by doc_pwsk desc "
            +" limit 1 ),al_location)";

  /** Pobiera pozycje listy artykułów pojawiających się w lokalizacjach poprzednich w komisji. Nie duplikuje przypisanych miejsc. */
  public static final String selectBeforeLocationsByArticle = "select "+virtualBeforeLocationRef+" as "+LOCATION_REF+",* "
                                                         +"from articles_locations"
                                                         +" left join article_details on (ad_pwsk=al_article)"
                                                         +" left join article_headers on (ah_pwsk=ad_article_header)"
                                                         +" left join locations on (loc_pwsk="+LOCATION_REF+")"
                                                         +" where (al_article="+PLACEHOLDER_ARTICLE+")"
                                                         +" group by al_location";

  /** Pobiera bieżące lokalizacje artykułu w komisji. */
  public static final String selectCurrentLocationsByArticle = "select "+virtualCurrentLocationRef+" as "+LOCATION_REF+",* "
                                                         +"from articles_locations"
                                                         +" left join article_details on (ad_pwsk=al_article)"
                                                         +" left join article_headers on (ah_pwsk=ad_article_header)"
                                                         +" left join locations on (loc_pwsk="+LOCATION_REF+")"
                                                         +" where (al_article="+PLACEHOLDER_ARTICLE+")";

  /** Pobiera pozycje listy artykułów pojawiających się w wybranej lokalizacji [location] w komisji [inventory]. */
  public static final String selectArticlesByCurrentLocation = "select "+virtualCurrentLocationRef+" as "+LOCATION_REF+",* "
                                                         +"from articles_locations"
                                                         +" left join article_details on (ad_pwsk=al_article)"
                                                         +" where ((" + LOCATION_REF + "=" + PLACEHOLDER_LOCATION + ")"
                                                         +        " or (al_location=" + PLACEHOLDER_LOCATION + ")"
                                                         +        ")"
                                                         + PLACEHOLDER_WHERE_EXTRA
                                                         +" group by al_article";

  /** Pobiera pozycje wszystkich komplensu, w którym znajduje się artykuł */
  public static final String selectArticleKitItems = "select * from article_kits left join article_details on (ad_pwsk=ak_article_ref)"
                                                     +" left join article_headers on (ah_pwsk=ad_article_header) where ak_pwsk_ref in "
                                                     +" (select ak_pwsk_ref from article_kits "
                                                     +"    left join article_details on (ad_pwsk=ak_article_ref) "
                                                     +"    where ad_pwsk=?)";
  /** Pobiera pozycje wszystkich artykułów zaklepanych w danej kitowej pozycji dokumentu */
  public static final String documentItemsWithKitsList = "select * from document_items left join article_details on (ad_pwsk=doi_article) "
                                                 +"left join article_headers on (ah_pwsk=ad_article_header) "
                                                 +"left join article_kits on (ak_article_ref=ad_pwsk) "
                                                 +"where (doi_pwsk=?)";

}
