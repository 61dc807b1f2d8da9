/*
 * Exercises the document screens reached from the dashboard: creating and checking a document,
 * adding items by code, name, serial, scanner, camera or RFID tag, resolving articles found both
 * inside and outside a kit, editing, deleting and moving items, and the rights shown in the
 * document list. Every test logs in through AppDriver.loggedIn against the ErpStub rule, so the
 * synchronised inventories, locations and articles exist before the UI is driven. Widgets are
 * found by id or by visible text. Results are read from the activity title, whose counters read as
 * [found/total], from TextInputLayout errors, and from rows in documents, document_items and
 * places. The qualifier gives a screen 400 dp wide and 1400 dp tall.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;


import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.com.rennemex.android.pwsk.device.stub.CameraStub;
import pl.com.rennemex.android.pwsk.inventory.AppDriver;
import pl.com.rennemex.android.pwsk.inventory.ContextDocument;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.ErpStub;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemAndArticleModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

/** The document jobs (A8 to A15, A20, A21) from the dashboard, on data synchronised from the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class DocumentJobsTest {
    /**
     * Applied around each test; loggedIn takes it to sync the test data.
     */
    @Rule
    public final ErpStub erp = new ErpStub();

    /**
     * The camera image is a JVM-wide system property, so it is cleared after each test to keep one
     * test's image out of the next.
     */
    @After
    public void clearCamera() {
        System.clearProperty(CameraStub.PROPERTY_IMAGE);
    }


    /**
     * The title carries the item counters, e.g. "[2/4] Items" after two of four items are found.
     */
    private static String title(AppDriver app) {
        return app.activity().getTitle().toString();
    }

    /**
     * Returns the error of the TextInputLayout with this id, or "" when it has none, so that tests
     * can assert the absence of an error with assertEquals("").
     */
    private static String error(AppDriver app, String layout) {
        CharSequence e = ((com.google.android.material.textfield.TextInputLayout) app.find(layout)).getError();
        return e == null ? "" : e.toString();
    }


    /** Logs jan in, opens a new document of the first inventory (I) at location A1 and its items. */
    private AppDriver itemsAtA1() throws Exception {
        AppDriver app = AppDriver.loggedIn(erp, "jan", "test");
        // Uses the first inventory, in which A1 is location 10.
        app.click("app_menu_inventory_document");
        app.type("location_input", "A1 Warehouse A1");
        app.click("items");
        assertEquals("DocumentItemsActivity", app.activity().getClass().getSimpleName());
        return app;
    }

    /**
     * button_one adds whatever the find-by spinner matches, which is the barcode unless a test
     * changes it.
     */
    private static void add(AppDriver app, String code) throws Exception {
        app.type("code_input", code);
        app.click("button_one");
    }

    /** The adapter position of the item of this article (by name), -1 if absent. */
    private static int row(AppDriver app, String name) {
        // A linear search by article name over the adapter's current list; the first match wins,
        // so the index tracks any reordering.
        List<DocumentItemAndArticleModel> items =
            ((DocumentItemsAdapter) ((RecyclerView) app.find("recycler")).getAdapter()).getItemsList();
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getArticle().getHeader().getName().equals(name))
                return i;
        return -1;
    }

    @Test
    public void a8DocumentIsCheckedSavedAndDeletedByBack() throws Exception {
        AppDriver app = AppDriver.loggedIn(erp, "jan", "test");
        app.click("app_menu_inventory_document");
        // An empty location is rejected before any other field is checked.
        app.click("save");
        assertEquals("Location required", error(app, "location_layout"));
        app.type("location_input", "K1 Cracow store");
        app.click("save");
        // K1 exists but belongs to another branch, and the error names that branch.
        assertTrue(error(app, "location_layout"), error(app, "location_layout").contains("Cracow branch"));
        // Matching ignores case: the lowercase text still resolves to location 10.
        app.type("location_input", "a1 warehouse a1");
        app.type("cost_center_input", "Nope");
        app.click("save");
        assertEquals("Cost center required", error(app, "cost_center_layout"));
        app.type("cost_center_input", "CC-100 Production");
        app.type("notes_input", "shelf 3");
        app.click("save");
        app.click("OK");
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        // Location 10 and cost center 1 are the keys resolved from the typed texts.
        assertEquals(1, AppDriver.rows("select * from documents where doc_location=10 and doc_cost_center=1 and doc_note='shelf 3'"));

        app.click("app_menu_inventory_document");
        // Opening the form stores a new document at once, so there are two rows before anything is
        // saved.
        assertEquals(2, AppDriver.rows("select * from documents"));
        app.back();
        // Back asks to discard, and the positive button (button1) deletes the unsaved document.
        app.click("button1");
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        assertEquals(1, AppDriver.rows("select * from documents"));
    }

    @Test
    public void a20NewLocationThenA10ItemsByCodeWithKitsAndChecks() throws Exception {
        AppDriver app = AppDriver.loggedIn(erp, "jan", "test");
        app.click("app_menu_inventory_document");
        app.type("location_input", "Boiler room");
        // A location text that matches nothing opens AddLocationActivity with the text as its
        // description.
        app.click("items");
        assertEquals("AddLocationActivity", app.activity().getClass().getSimpleName());
        app.type("loc_code_input", "A1");
        app.click("action_location_save");
        // Code A1 is already in use, so it is rejected; B1 is free.
        assertEquals("The location could not be added", error(app, "loc_code_layout"));
        app.type("loc_code_input", "B1");
        app.click("action_location_save");
        assertTrue(app.screen(), app.screen().contains("B1 Boiler room"));
        // The new location joins the context's list, making 4 locations in 1 branch.
        assertEquals(4, ContextInventory.getListOfLocations().size());
        assertEquals(1, ContextInventory.getListOfBranches().size());

        app.click("items");
        add(app, "NOSUCH");
        assertEquals("Article not found", error(app, "code_input_layout"));
        add(app, "TOOL0108");
        assertEquals("The article belongs to another branch: Cracow branch", error(app, "code_input_layout"));
        // Codes match regardless of case; the same article typed again in capitals is rejected as
        // already scanned.
        add(app, "tool0001");
        assertEquals("[1/1] Items", title(app));
        add(app, "TOOL0001");
        assertEquals("Wrong barcode", error(app, "code_input_layout"));
        add(app, "TOOL0106");
        // From [1/1] to [2/4]: this code counts one item found and adds three to the total.
        assertEquals("[2/4] Items", title(app));
        assertEquals("", error(app, "code_input_layout"));
        add(app, "TOOL0106");
        assertEquals("Wrong barcode", error(app, "code_input_layout"));
        add(app, "TAPE5M");
        // A second scan of the tape raises the quantity of its one row to 2, and the found counter
        // rises only once.
        add(app, "TAPE5M");
        assertEquals("[3/5] Items", title(app));
        assertEquals(1, AppDriver.rows("select * from document_items where doi_article=104 and doi_quantity=2"));
    }

    @Test
    public void a10CodesFromScannerCameraAndRfidReader() throws Exception {
        // Device type 1 makes the items screen listen to the device stub's broadcasts.
        AppDriver.setting(R.string.pref_device_type_key, "1");
        AppDriver app = itemsAtA1();
        app.click("text_input_start_icon");
        app.broadcast(new Intent("pl.com.rennemex.android.pwsk.device.stub.BARCODE_SCAN").putExtra("code", "TOOL0001"));
        // The location suffix shows that A1 preselected two items.
        assertEquals("[1/1] Items in location [2]", title(app));

        // The first scanner click starts RFID reading and the second stops it; the two EPCs mark
        // articles 101 and 105 found.
        app.click("scanner");
        for (String epc : new String[] {"E20000172211014418900101", "E20000172211014418900105"})
            app.broadcast(new Intent("pl.com.rennemex.android.pwsk.device.stub.UHF_TAG")
                .putExtra("epc", epc).putExtra("tid", "E2801170000000000000A1").putExtra("rssi", "-50"));
        app.click("scanner");
        assertEquals(title(app), 1, AppDriver.rows("select * from document_items where doi_article=101 and doi_found=1"));
        assertEquals(title(app), 1, AppDriver.rows("select * from document_items where doi_article=105 and doi_found=1"));
        app.back();
        app.click("save");

        // With device type 0 the start icon uses the camera, which is set to see TAPE5M.
        AppDriver.setting(R.string.pref_device_type_key, "0");
        AppDriver.cameraSees("TAPE5M");
        app.click("app_menu_inventory_documents_list");
        // Reopens the saved document from the list to scan into it again.
        app.select(0);
        app.click("edit");
        app.click("items");
        app.click("text_input_start_icon");
        assertEquals(1, AppDriver.rows("select * from document_items where doi_article=104 and doi_found=1"));
    }

    @Test
    public void a13KitCandidateIsChosenThenA12EditChecksTheKitQuantityAndA14Deletes() throws Exception {
        AppDriver app = itemsAtA1();
        // Scanning the bit set after the kit offers two candidates, the one in the kit and the one
        // outside it.
        add(app, "TOOL0106");
        add(app, "TOOL0107");
        assertEquals("ItemNonUniqueSelectionActivity", app.activity().getClass().getSimpleName());
        // Back cancels the choice and leaves the three rows the kit scan created.
        app.back();
        assertEquals(3, AppDriver.rows("select * from document_items"));
        add(app, "TOOL0107");
        // Choosing the kit's entry stores the bit set with the kit as kit_ref (105).
        app.click("K(Service kit)");
        assertEquals(1, AppDriver.rows("select * from document_items where doi_article=107 and doi_kit_ref=105 and doi_quantity=1"));

        app.select(row(app, "Bit set"));
        app.click("button_three");
        // A quantity of 3 is refused and the edit screen stays open; 2 is accepted.
        app.type("quantity_input", "3");
        app.click("save");
        assertEquals("DocumentItemEditActivity", app.activity().getClass().getSimpleName());
        app.type("quantity_input", "2");
        // The status text In repair is stored as status 2.
        app.type("status", "In repair");
        app.type("notes_input", "worn");
        app.click("save");
        assertEquals(1, AppDriver.rows("select * from document_items where doi_article=107 and doi_quantity=2 and doi_status=2 and doi_note='worn'"));

        app.select(row(app, "Impact driver"));
        app.click("button_two");
        app.click("button1");
        // Deleting the impact driver keeps the count at 3, while deleting the bit set afterwards
        // leaves no rows at all.
        assertEquals(3, AppDriver.rows("select * from document_items"));
        app.select(row(app, "Bit set"));
        app.click("button_two");
        app.click("button1");
        assertEquals(0, AppDriver.rows("select * from document_items"));
    }

    @Test
    public void a13ASecondTapWhileTheCountIsStoredCountsNothing() throws Exception {
        AppDriver app = itemsAtA1();
        add(app, "TOOL0106");
        add(app, "TOOL0107");
        // Walks up the view tree from the kit's row to the ListView that holds it.
        View kit = app.find("K(Service kit)");
        View parent = kit;
        while (!(parent instanceof ListView))
            parent = (View) parent.getParent();
        ListView list = (ListView) parent;
        // the other candidate: the bit set outside the kit
        int other = 1 - list.getPositionForView(kit);
        View row = list.getChildAt(other);
        list.performItemClick(row, other, list.getItemIdAtPosition(other));
        // The second click comes before the first has been stored and must not add a second row or
        // raise the quantity.
        list.performItemClick(row, other, list.getItemIdAtPosition(other));
        app.settle();
        // One row, outside any kit (kit_ref 0), with quantity 1.
        assertEquals(1, AppDriver.rows("select * from document_items where doi_article=107 and doi_kit_ref=0 and doi_quantity=1"));
    }

    @Test
    public void a10TheSelectionStaysOnItsItemWhenAScanReordersTheList() throws Exception {
        AppDriver app = itemsAtA1();
        add(app, "TOOL0106");
        DocumentItemsAdapter adapter = (DocumentItemsAdapter) ((RecyclerView) app.find("recycler")).getAdapter();
        // Selects the bit set before the scan so that the test can see where the selection goes.
        app.select(row(app, "Bit set"));
        // the kit turns found and is sorted after the bit set
        add(app, "KIT0001");
        // The adapter's selected position must still hold the bit set after the list is re-sorted.
        assertEquals("Bit set", adapter.getItemsList().get(adapter.getPosition()).getArticle().getHeader().getName());
    }

    @Test
    public void a15ItemIsTransferredToANewDocumentAndA9ListsEditsAndDeletes() throws Exception {
        AppDriver app = itemsAtA1();
        add(app, "TOOL0001");
        // A swipe on the drill's row offers to move it to another document.
        app.swipe(row(app, "Cordless drill"), true);
        app.click("create");
        app.type("location_input", "W1 Workshop");
        // save_select saves the new W1 document and switches to its items.
        app.click("save_select");
        assertEquals("DocumentItemsActivity", app.activity().getClass().getSimpleName());
        // the new W1 document counts the articles of its location
        assertEquals(1, AppDriver.rows("select * from documents where doc_location=11 and doc_counter=4"));
        assertEquals(-1, row(app, "Cordless drill"));
        long source = ContextDocument.getDocument().getPwskRef();
        // The drill is now found in the W1 document, joined through doc_pwsk.
        assertEquals(1, AppDriver.rows("select * from document_items left join documents on (doc_pwsk=doi_document)"
            + " where doi_article=100 and doi_found=1 and doc_location=11"));
        app.back();
        app.click("save");
        app.click("OK");

        app.click("app_menu_inventory_documents_list");
        // The list holds both documents; the second is opened, saved and confirmed, then the first
        // is deleted, leaving one.
        app.select(1);
        app.click("edit");
        assertEquals("DocumentActivity", app.activity().getClass().getSimpleName());
        app.click("save");
        app.click("OK");
        app.select(0);
        app.click("delete");
        app.click("button1");
        assertEquals(1, AppDriver.rows("select * from documents"));
    }

    @Test
    public void a9AnotherUsersDocumentNeedsTheRight() throws Exception {
        AppDriver app = AppDriver.loggedIn(erp, "anna", "anna123");
        DocumentModel foreign = new DocumentModel();
        foreign.setInventoryRef(1);
        foreign.setLocationRef(10);
        foreign.insert(Database.getWritable(), true);
        // Assigns the document to user 1 with raw SQL so that it belongs to someone other than the
        // logged-in user.
        Database.getWritable().execSQL("update documents set doc_user=? where doc_pwsk=?", new Object[] {1, foreign.getPwskRef()});
        app.click("app_menu_inventory_documents_list");
        // The selection and the disabled buttons must survive a rotation.
        app.rotate();
        app.select(0);
        assertTrue(app.screen(), app.screen().contains("Jan Nowak"));
        // Without the right, Edit and Delete stay disabled for another user's document.
        assertFalse(app.find("edit").isEnabled());
        assertFalse(app.find("delete").isEnabled());
    }

    @Test
    public void a11ItemsFromTheArticleSelectionList() throws Exception {
        AppDriver app = itemsAtA1();
        // Searching by name for drill matches one article, which is added directly.
        app.choose("find_by_spinner", "Name");
        app.type("code_input", "drill");
        app.click("button_one");
        assertEquals(1, AppDriver.rows("select * from document_items where doi_article=100 and doi_found=1"));
        app.choose("find_by_spinner", "Serial number");
        app.type("code_input", "DR-2023");
        app.click("button_one");
        // The serial number finds the drill already added.
        assertEquals("The item is already in the document", error(app, "code_input_layout"));
        app.choose("find_by_spinner", "Barcode");
        add(app, "TOOL0106");
        app.choose("find_by_spinner", "Name");
        // "e" matches many articles, so the selection list opens and select_all queues every
        // match.
        app.type("code_input", "e");
        app.click("button_one");
        assertEquals("ArticleSelectionActivity", app.activity().getClass().getSimpleName());
        app.click("select_all");
        assertEquals("ItemNonUniqueSelectionActivity", app.activity().getClass().getSimpleName());
        // The queue stops at the bit set to ask which one is meant; choosing the kit's entry
        // finishes the queue.
        app.click("K(Service kit)");
        assertEquals("DocumentItemsActivity", app.activity().getClass().getSimpleName());
        // each article of the queue once: drill, impact driver, bit set of the kit, 2 meters, tape, kit
        assertEquals(7, AppDriver.rows("select * from document_items where doi_found=1"));
        // The bit set was taken only inside the kit, never as a separate row.
        assertEquals(0, AppDriver.rows("select * from document_items where doi_article=107 and doi_kit_ref=0"));
        app.type("code_input", "no such article");
        app.click("button_one");
        assertEquals("Article not found", error(app, "code_input_layout"));
    }

    @Test
    public void a8VariantUNeedsAContractorAndA21AddsAPlace() throws Exception {
        AppDriver app = AppDriver.loggedIn(erp, "jan", "test");
        app.click("app_menu_inventory_list");
        // Chooses the inventory by its visible name.
        app.click("Tools issued to staff");
        app.click("app_menu_inventory_document");
        app.type("location_input", "S1 Building site north");
        app.click("save");
        // Documents of this inventory require a contractor.
        assertEquals("Contractor required", error(app, "contractor_layout"));
        app.type("contractor_input", "Piotr Wisniewski (fitter)");
        app.type("place_input", "Tool shed");
        app.click("save");
        // A place text that matches nothing opens AddPlaceActivity, and saving the place returns
        // to the document.
        assertEquals("AddPlaceActivity", app.activity().getClass().getSimpleName());
        app.click("action_place_save");
        app.click("save");
        app.click("OK");
        // The typed place is stored as a new place with pl_inner set.
        assertEquals(1, AppDriver.rows("select * from documents left join places on (pl_pwsk=doc_place)"
            + " where doc_contractor=1 and doc_location=30 and pl_description='Tool shed' and pl_inner<>0"));
    }

    @Test
    public void a8VariantMPreselectsTheArticlesOfTheLocation() throws Exception {
        AppDriver app = AppDriver.loggedIn(erp, "jan", "test");
        app.click("app_menu_inventory_list");
        app.click("Cracow warehouse count");
        app.click("app_menu_inventory_document");
        app.type("location_input", "K1 Cracow store");
        app.click("items");
        // [0/1] shows that the location's one article was preselected as not yet found.
        assertEquals("[0/1] Items in location [1]", title(app));
        add(app, "TOOL0103");
        assertEquals("[1/1] Items in location [1]", title(app));
    }
}
