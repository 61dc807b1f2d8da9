/*
 * Covers creating, editing and deleting article cards and serial items through the edit screens.
 * Each test opens the card list with Cards.open, fills fields by view id with app.type and saves,
 * then checks both the screen reached and the stored rows by SQL. A refused save shows up as the
 * editor staying open with an error text, and the tests fix one field at a time so each check is
 * hit on its own.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.com.rennemex.android.pwsk.inventory.AppDriver;
import pl.com.rennemex.android.pwsk.inventory.ErpStub;

/** Creating and editing article cards (A19, A19b, A19c), and deleting a card made on the device. */
@RunWith(RobolectricTestRunner.class)
public class ArticleEditTest {
    @Rule
    public final ErpStub erp = new ErpStub();

    /**
     * Simple class name of the current activity, used to tell which screen a click led to.
     */
    private static String screenName(AppDriver app) {
        return app.activity().getClass().getSimpleName();
    }

    @Test
    public void newCardIsCreatedCheckedAndDeletedUnlessADocumentUsesIt() throws Exception {
        AppDriver app = Cards.open(erp, "jan", "test", "1");
        app.click("create");
        app.type("name", "Torque wrench");
        app.type("group", "Measuring");
        // A barcode already used by another card, so the first save must keep the editor open with
        // "Wrong barcode".
        app.type("barcode", "TOOL0001");
        app.click("save");
        assertEquals("ArticleEditActivity", screenName(app));
        assertTrue(app.screen(), app.screen().contains("Wrong barcode"));
        app.type("barcode", "TW-0001");
        // After the RFID field's icon is clicked, the broadcast tag's EPC ends up in ad_uhf_code,
        // as the query below checks.
        app.icon("rfid_layout", true);
        Cards.tag(app, "E20000172211014418900777", "E2801170000000000000A777", "-50");
        // The review-date icon opens a dialog whose positive button (button1) sets a date, giving
        // ad_review_date>0.
        app.icon("review_date_layout", true);
        app.click("button1");
        app.click("save");
        assertEquals("ArticlesListActivity", screenName(app));
        assertTrue(app.screen(), app.screen().contains("Torque wrench"));
        // One joined row proves header and item were saved together, both marked as made on the
        // device, with the typed group stored as ref 2 and branch 1.
        assertEquals(1, Cards.count("select count(*) from article_headers join article_details on ad_article_header=ah_pwsk"
            + " where ah_name='Torque wrench' and ah_inner<>0 and ah_group=2 and ad_barcode='TW-0001'"
            + " and ad_uhf_code='E20000172211014418900777' and ad_review_date>0 and ad_branch=1"));

        app.swipe(0, true);
        // longForQuery returns the first column of the first row, so here count fetches the new
        // item's ad_pwsk rather than a count.
        long ref = Cards.count("select ad_pwsk from article_details where ad_barcode='TW-0001'");
        // A document item pointing at the card blocks deletion with a toast; once all document
        // items are removed, the second delete, confirmed by button1, removes the header.
        Cards.sql("insert into document_items (doi_article) values (?)", ref);
        app.click("delete");
        assertEquals("[This card cannot be deleted]", app.takeToasts().toString());
        Cards.sql("delete from document_items");
        app.click("delete");
        app.click("button1");
        assertEquals("ArticlesListActivity", screenName(app));
        assertEquals(0, Cards.count("select count(*) from article_headers where ah_name='Torque wrench'"));
    }

    @Test
    public void aSerialCardNeedsACode() throws Exception {
        AppDriver app = Cards.open(erp, "jan", "test", "1");
        app.click("create");
        app.type("name", "Laser level");
        // Marking the card as serial disables Save until a serial number is typed.
        app.click("attr_serial");
        assertFalse(app.find("save").isEnabled());
        app.type("serial_no", "LL-1");
        assertTrue(app.find("save").isEnabled());
    }

    @Test
    public void headerOfASerialCardIsEdited() throws Exception {
        AppDriver app = Cards.open(erp, "jan", "test", "1");
        Cards.filter(app, 0, "laser");
        // On a serial card, swipe(0, false) reaches the header, whose Edit opens the header-only
        // editor; saving returns to the card under its new title and stamps ah_edit_date.
        app.swipe(0, false);
        app.click("edit");
        assertEquals("ArticleEditHeaderActivity", screenName(app));
        app.type("name", "Laser meter 50 m");
        app.click("save");
        assertEquals("ArticleActivity", screenName(app));
        assertEquals("Laser meter 50 m", app.activity().getTitle().toString());
        assertEquals(1, Cards.count("select count(*) from article_headers where ah_pwsk=51 and ah_name='Laser meter 50 m' and ah_edit_date>0"));
    }

    @Test
    public void serialItemIsAddedWithUniqueRfidAndSerialNumber() throws Exception {
        AppDriver app = Cards.open(erp, "jan", "test", "1");
        Cards.filter(app, 0, "laser");
        app.swipe(0, true);
        app.click("create");
        assertEquals("ArticleEditDetailsActivity", screenName(app));
        // This EPC belongs to an existing item, so Save is refused; the next try changes only the
        // RFID code and is then refused for a serial number already in use.
        app.type("rfid", "E20000172211014418900101");
        app.type("serial_no", "LDM-501");
        app.click("save");
        assertTrue(app.screen(), app.screen().contains("Wrong RFID code"));
        app.type("rfid", "E20000172211014418900504");
        app.click("save");
        assertTrue(app.screen(), app.screen().contains("Wrong serial number"));
        app.type("serial_no", "LDM-504");
        app.click("save");
        // Success returns to the serial list, whose count rises from 2 to 3.
        assertEquals("ArticlesListSerialActivity", screenName(app));
        assertEquals("[3] Laser distance meter", app.activity().getTitle().toString());
        assertEquals(1, Cards.count("select count(*) from article_details where ad_article_header=51 and ad_serial_number='LDM-504'"
            + " and ad_uhf_code='E20000172211014418900504' and ad_inner<>0"));
    }
}
