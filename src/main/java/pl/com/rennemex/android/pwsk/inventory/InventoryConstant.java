/*
 * Gathers the fixed keys and codes that the inventory module shares: JSON tag names for exchanged
 * data, SharedPreferences keys, numeric message codes, Intent extra names, document variants,
 * search flags and modes. Most message codes are a private base value plus a small offset, so each
 * group occupies its own block of numbers; for example, SYNC_BASE 1050 gives SYNC_PROGRESS 1051.
 * ContextInventoryInfo, ContextUser and InventoryUtils read several of these keys directly.
 * Changing a string value therefore changes what is stored in preferences or read from JSON.
 */
package pl.com.rennemex.android.pwsk.inventory;

public final class InventoryConstant
{
    /**
     * Also the prefix of the EXTRA_ names below, giving values such as
     * InventoryConstant.data.reset.request.
     */
    private static final String TAG = "InventoryConstant";
    public static final String TAG_INFO = "INFO_INW";
    /**
     * Key of the inventory reference in each visit-date element; ContextInventoryInfo reads it
     * with optLong, defaulting to 0.
     */
    public static final String TAG_INFO_INVENTORY_REF = "INWENTARYZACJA_PK";
    /**
     * Key of the date string in the same element; it is written by rebuildInfo and read back by
     * getLastDateVisited.
     */
    public static final String TAG_INFO_DATE = "DATA_CZAS";
    /**
     * Tag names for the settings values carried in the JSON data.
     */
    public static final String TAG_PARAMS = "USTAWIENIA";
    public static final String TAG_PARAM_TID_OR_EPC = "TRYB_PRACY";
    public static final String TAG_PARAM_TID_LENGTH = "LEN_TID";
    public static final String TAG_PARAM_TID_ADDRESS = "ADR_TID";
    public static final String TAG_PARAM_INDEX_UNIQUENESS = "UNIKALNY_INDEKS";
    public static final String TAG_PARAM_MAX_DAY_OUT_SYNC = "MAX_DNI_BEZ_SYNCHRO";
    /**
     * Further tag names for version, workstation and deletion entries in the JSON content.
     */
    public static final String TAG_CONTENT_VERSION = "WERSJA";
    public static final String TAG_CONTENT_APP_UUID = "STANOWISKO_UUID";
    public static final String TAG_CONTENT_APP_NAME = "STANOWISKO_OPIS";
    public static final String TAG_CONTENT_DELETE = "USUNIETE";

    /**
     * Nazwa stanowiska w systemie.
     */
    public static final String APP_DEVICE_NAME = "app.device.name";
    /**
     * Losowo generowany klucz. Jednoznacznie identyfikuje tablet.
     */
    public static final String APP_PRIVATE_KEY = "app.private.key";

    /*
     * Ustawienia.
     */
    public static final String PREF_TID_OR_EPC = "param.tid.or.epc";
    /**
     * These preference keys hold reader and sync settings. PREF_TID_OR_EPC, declared just above,
     * is read by InventoryUtils.getRfidMode with a default of 0.
     */
    public static final String PREF_COLLECTOR_KEY_CODES = "param.collector.key.codes";
    public static final String PREF_TID_LENGTH = "param.tid.length";
    public static final String PREF_TID_ADDRESS = "param.tid.address";
    public static final String PREF_INDEX_UNIQUENESS = "param.index.uniqueness";
    public static final String PREF_MAX_DAYS_WITHOUT_SYNC = "param.max.days.without_sync";

    /**
     * Programowe kody komunikatów.
     */
    private static final int LOGIN_BASE = 1000;
    /**
     * LOGIN_BASE 1000 gives the two login codes 1001 and 1002.
     */
    public static final int LOGIN_ACKNOWLEDGED = LOGIN_BASE + 1;
    public static final int LOGIN_ISSUE = LOGIN_BASE + 2;

    /**
     * Document codes run from 1101 to 1106.
     */
    private static final int DOCUMENT_BASE = 1100;
    public static final int DOCUMENT_PROGRESS = DOCUMENT_BASE + 1;
    public static final int DOCUMENT_SAVE = DOCUMENT_BASE + 2;
    public static final int DOCUMENT_ITEMS = DOCUMENT_BASE + 3;
    public static final int DOCUMENT_CREATION_SUCCESSFUL = DOCUMENT_BASE + 4;
    public static final int DOCUMENT_CREATION_FAILURE = DOCUMENT_BASE + 5;
    public static final int DOCUMENT_FAILURE = DOCUMENT_BASE + 6;

    /**
     * Document list codes run from 1201 to 1203.
     */
    private static final int DOCUMENTS_LIST_BASE = 1200;
    public static final int DOCUMENT_DELETE_FAILURE = DOCUMENTS_LIST_BASE + 1;
    public static final int DOCUMENT_DELETE_SUCCESSFUL = DOCUMENTS_LIST_BASE + 2;
    public static final int DOCUMENTS_LIST_REFRESHED = DOCUMENTS_LIST_BASE + 3;

    /**
     * Item codes run from 1251 to 1258, below the literal item checker codes that start at 1270.
     */
    private static final int DOCUMENT_ITEMS_BASE = 1250;
    public static final int ITEM_ADAPTER_REFRESHED = DOCUMENT_ITEMS_BASE + 1;
    public static final int ITEM_ADAPTER_PROGRESS = DOCUMENT_ITEMS_BASE + 2;
    public static final int ITEM_DELETE_DONE = DOCUMENT_ITEMS_BASE + 3;
    public static final int ITEM_FAILURE_DELETE = DOCUMENT_ITEMS_BASE + 4;
    public static final int ITEM_FAILURE_UPDATE = DOCUMENT_ITEMS_BASE + 5;
    public static final int ITEM_FAILURE_INSERT = DOCUMENT_ITEMS_BASE + 6;
    public static final int ITEM_ALREADY_FOUND = DOCUMENT_ITEMS_BASE + 7;
    public static final int ITEM_NOT_FOUND = DOCUMENT_ITEMS_BASE + 8;

    /**
     * Declared after the 1200 block but numbered from 1150, giving 1151 to 1155; order in the file
     * does not follow numeric order.
     */
    private static final int DOCUMENT_TRANSFER_BASE = 1150;
    public static final int DOCUMENT_TRANSFER_SAVE_FAILURE = DOCUMENT_TRANSFER_BASE + 1;
    public static final int DOCUMENT_TRANSFER_FAILURE_AND_EXIT = DOCUMENT_TRANSFER_BASE + 2;
    public static final int DOCUMENT_TRANSFER_CANCEL_AND_EXIT = DOCUMENT_TRANSFER_BASE + 3;
    public static final int DOCUMENT_TRANSFER_SAVED_AND_FINISH = DOCUMENT_TRANSFER_BASE + 4;
    public static final int DOCUMENT_TRANSFER_CREATED = DOCUMENT_TRANSFER_BASE + 5;

    /**
     * Sync codes run from 1051 to 1057, and the photo sync codes below skip ahead to 1060 to 1062
     * on the same base.
     */
    private static final int SYNC_BASE = 1050;
    public static final int SYNC_PROGRESS = SYNC_BASE + 1;
    public static final int SYNC_MESSAGE = SYNC_BASE + 2;
    public static final int SYNC_EXPORT_FAILURE = SYNC_BASE + 3;
    public static final int SYNC_IMPORT_FAILURE = SYNC_BASE + 4;
    public static final int SYNC_FAILURE = SYNC_BASE + 5;
    public static final int SYNC_COMPLETED = SYNC_BASE + 6;
    public static final int SYNC_CANCELLED = SYNC_BASE + 7;

    public static final int SYNC_PHOTO_COMPLETED = SYNC_BASE + 10;
    public static final int SYNC_PHOTO_EXCEPTION = SYNC_BASE + 11;
    public static final int SYNC_PHOTO_CANCELLED = SYNC_BASE + 12;

    /**
     * Item checker codes use literal values 1270 to 1276 instead of a base plus offset.
     */
    public static final int ITEM_CHECKER_SELECTION_FAILURE = 1270;
    public static final int ITEM_CHECKER_SELECTION_OVER = 1271;
    public static final int ITEM_CHECKER_SKIP = 1272;
    public static final int ITEM_CHECKER_DONE_WITH_ITEMS = 1273;
    public static final int ITEM_CHECKER_DONE_REFRESH = 1274;
    public static final int ITEM_CHECKER_DONE = 1275;
    public static final int ITEM_CHECKER_FAILURE = 1276;

    public static final int ITEM_TRANSFER_DONE = 1271;
    public static final int ITEM_TRANSFER_FAILURE = 1280;

    /**
     * These two literals fall in the block of ARTICLE_ACTIVITY_BASE 1450, which adds
     * ARTICLE_DELETED as 1453.
     */
    public static final int ARTICLE_PROBLEM_CLEARED = 1452;
    public static final int ARTICLE_FAILURE = 1451;

    /**
     * Article selection codes run from 1301 to 1304.
     */
    private static final int ARTICLE_SELECTION_BASE = 1300;
    public static final int ARTICLE_SELECTION_PROGRESS = ARTICLE_SELECTION_BASE + 1;
    public static final int ARTICLE_SELECTION_PRESELECTION_DONE = ARTICLE_SELECTION_BASE + 2;
    public static final int ARTICLE_SELECTION_FAILURE = ARTICLE_SELECTION_BASE + 3;
    public static final int ARTICLE_SELECTION_CANCELLED = ARTICLE_SELECTION_BASE + 4;

    /**
     * Article list codes are 1351 and 1352.
     */
    private static final int ARTICLES_LIST_BASE = 1350;
    public static final int ARTICLES_LIST_REFRESHED = ARTICLES_LIST_BASE + 1;
    public static final int ARTICLES_LIST_PROGRESS = ARTICLES_LIST_BASE + 2;

    private static final int ARTICLE_ACTIVITY_BASE = 1450;
    public static final int ARTICLE_DELETED = ARTICLE_ACTIVITY_BASE + 3;

    /**
     * Article edit codes are 1501 and 1502.
     */
    private static final int ARTICLE_EDIT_BASE = 1500;
    public static final int ARTICLE_EDIT_SAVE_SUCCESSFUL = ARTICLE_EDIT_BASE + 1;
    public static final int ARTICLE_EDIT_SAVE_FAILURE = ARTICLE_EDIT_BASE + 2;

    /**
     * Serial article list codes run from 1401 to 1404.
     */
    private static final int ARTICLES_LIST_SERIAL_BASE = 1400;
    public static final int ARTICLE_CREATION_FAILURE = ARTICLES_LIST_SERIAL_BASE + 1;
    public static final int ARTICLE_CREATION_SUCCESSFUL = ARTICLES_LIST_SERIAL_BASE + 2;
    public static final int ARTICLES_LIST_SERIAL_REFRESHED = ARTICLES_LIST_SERIAL_BASE + 3;
    public static final int ARTICLES_LIST_SERIAL_PROGRESS = ARTICLES_LIST_SERIAL_BASE + 4;

    /**
     * Article header save codes are 1551 and 1552.
     */
    private static final int ARTICLE_EDIT_HEADER_BASE = 1550;
    public static final int ARTICLE_HEADER_SAVE_SUCCESSFUL = ARTICLE_EDIT_HEADER_BASE + 1;
    public static final int ARTICLE_HEADER_SAVE_FAILURE = ARTICLE_EDIT_HEADER_BASE + 2;

    /**
     * Article details save codes are 1601 and 1602.
     */
    private static final int ARTICLE_EDIT_DETAILS_BASE = 1600;
    public static final int ARTICLE_DETAILS_SAVE_SUCCESSFUL = ARTICLE_EDIT_DETAILS_BASE + 1;
    public static final int ARTICLE_DETAILS_SAVE_FAILURE = ARTICLE_EDIT_DETAILS_BASE + 2;

    /*
     * Stałe aplikacji.
     */
    public static final String PREF_SYNC_LAST_DATE = "sync last date";

    /**
     * Użytkownik w aktualnej inwentaryzacji.
     */
    public static final String LOGGED_USER_KEY = "logged user";
    /**
     * Hasło użytkownika w aktualnej inwentaryzacji.
     */
    public static final String LOGGED_PASSWORD_KEY = "logged password";

    /*
     * Flagi użytkownika.
     */
    public static final int CARD_HEADER_LEVEL_0 = 0;
    /**
     * Header and details levels both run from 0 to 2. ContextUser returns the user's levels as
     * plain ints that can be compared with these.
     */
    public static final int CARD_HEADER_LEVEL_1 = 1;
    public static final int CARD_HEADER_LEVEL_2 = 2;

    public static final int CARD_DETAILS_LEVEL_0 = 0;
    public static final int CARD_DETAILS_LEVEL_1 = 1;
    public static final int CARD_DETAILS_LEVEL_2 = 2;

    /**
     * Argument żądania resetowania danych przesyłany do inwentaryzacji.
     */
    public static final String EXTRA_DATA_RESET = TAG + ".data.reset.request";
    /**
     * Wskaż bezpośrednio nazwę lokalizacji w podrzędnych obszarach programu.
     */
    public static final String EXTRA_LOCATION_NAME = TAG + ".location.name";
    /**
     * Wskaż bezpośrednio nazwę pozycji w podrzędnych obszarach programu.
     */
    public static final String EXTRA_PLACE_NAME = TAG + ".place.name";
    /**
     * Wskaż bezpośrednio stronę karty w podrzędnych obszarach programu.
     */
    public static final String EXTRA_ON_HEADER_SIDE = TAG + ".on.card.header.side";

    /*
     *
     * Dokument - typ inwentaryzacji
     *
     */
    /**
     * Pracownik lub audyt.
     */
    public static final String VARIANT_STANDARD_I = "I";
    /**
     * Magazynier.
     */
    public static final String VARIANT_WAREHOUSE_M = "M";
    /**
     * Między użytkownikami tego samego stanowiska.
     */
    public static final String VARIANT_USER_U = "U";

    /*
     *
     * Flagi sposobów znajdowania.
     *
     */
    public final static int FIND_BY_DEFAULT = -1;
    /**
     * FIND_BY_DEFAULT is -1 and the named search flags run from 0 to 6, while FIND_BY_UHF jumps to
     * 10 with no values in between.
     */
    public final static int FIND_BY_NAME = 0;
    public final static int FIND_BY_INDEX = 1;
    public final static int FIND_BY_CATALOG_NUMBER = 2;
    public final static int FIND_BY_BARCODE = 3;
    public final static int FIND_BY_SERIAL_NUMBER = 4;
    public final static int FIND_BY_INVENTORY_NUMBER = 5;
    public final static int FIND_BY_PROBLEMS = 6;
    public final static int FIND_BY_UHF = 10;

    /**
     * Three modes numbered 0 to 2.
     */
    public static final int MODE_STANDARD = 0;
    public static final int MODE_WITH_WARNING = 1;
    public static final int MODE_WITH_WARNING_AND_PRESELECTION = 2;
}
