/*
 * Drives the article-card screens end to end under Robolectric. Each test logs in through
 * Cards.open against the ErpStub rule's data, then acts through AppDriver clicks, swipes, typed
 * text and broadcast intents. Results are read three ways: the activity title, whose bracketed
 * number counts the listed cards or items; the visible screen text; and SQL counts on the local
 * database. Some tests change rows with Cards.sql before reopening a list, so the order of set-up
 * and navigation matters.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;




import androidx.appcompat.widget.SearchView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.com.rennemex.android.pwsk.inventory.AppDriver;
import pl.com.rennemex.android.pwsk.inventory.ErpStub;
import pl.com.rennemex.android.pwsk.inventory.R;

/** Browsing article cards (A16), their preview (A17) and the serial items of a card (A18). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for the camera stand-in
public class ArticleCardsTest {
    @Rule
    public final ErpStub erp = new ErpStub();

    /**
     * Reads the live activity's title, where the list screens show their row count in brackets,
     * e.g. "[6] Tool cards" for the unfiltered list.
     */
    private static String title(AppDriver app) {
        return app.activity().getTitle().toString();
    }

    @Test
    public void cardsAreFoundByEveryFilterScannerAndTag() throws Exception {
        AppDriver app = Cards.open(erp, "jan", "test", "1");
        assertTrue(app.screen(), app.screen().contains("New card"));
        app.click("show_all_articles");
        assertEquals("[6] Tool cards", title(app));
        // Each pair is the text typed under spinner position i and a card name that must then be
        // the single match, so every filter position is tried once, in row order.
        String[][] filters = {{"drill", "Cordless drill"}, {"LDM", "Laser distance meter"}, {"CAT-30", "Measuring tape 5 m"},
            {"TAPE5M", "Measuring tape 5 m"}, {"ID-77", "Impact driver"}, {"INV-0105", "Service kit"}};
        for (int i = 0; i < filters.length; i++) {
            Cards.filter(app, i, filters[i][0]);
            assertEquals(filters[i][0], "[1] Tool cards", title(app));
            assertTrue(app.screen(), app.screen().contains(filters[i][1]));
        }
        // A match from another branch is still listed, and the screen shows that branch's name.
        Cards.filter(app, 0, "grinder");
        assertTrue(app.screen(), app.screen().contains("Cracow branch"));

        // The start icon arms the barcode reader, and the broadcast delivers the code it read,
        // narrowing the list to the one card carrying TOOL0101.
        app.click("text_input_start_icon");
        app.broadcast(new android.content.Intent("pl.com.rennemex.android.pwsk.device.stub.BARCODE_SCAN").putExtra("code", "TOOL0101"));
        assertTrue(app.screen(), app.screen().contains("Laser distance meter"));
        assertEquals("[1] Tool cards", title(app));

        // Switches the list to RFID input, after which a broadcast tag is matched to its card.
        app.click("filter_by_scanner");
        Cards.tag(app, "E20000172211014418900106", "E2801170000000000000A106", "-50");
        assertTrue(app.screen(), app.screen().contains("Impact driver"));

        // With device type 0 the same start icon reads from the camera instead, so the code comes
        // from the image set by cameraSees.
        Cards.device("0");
        AppDriver.cameraSees("KIT0001");
        // The finally clears the camera property even when the click throws, so no later test
        // reads the leftover image.
        try {
            app.click("text_input_start_icon");
        } finally {
            System.clearProperty("pwsk.camera.image");
        }
        assertTrue(app.screen(), app.screen().contains("Service kit"));
        assertEquals("[1] Tool cards", title(app));
    }

    @Test
    public void problemCardsOpenFirstAndTheProblemIsConfirmed() throws Exception {
        AppDriver app = Cards.open(erp, "jan", "test", "1");
        // Flags one item and one card header as problems before the list is reopened; back and the
        // menu click rebuild the list so the flags take effect.
        Cards.sql("update article_details set ad_problem=1, ad_problem_desc='Not found twice' where ad_pwsk=104");
        Cards.sql("update article_headers set ah_problem=1 where ah_pwsk=52");
        app.back();
        app.click("app_menu_tool_cards");
        assertTrue(app.screen(), app.screen().contains("Measuring tape 5 m"));
        // Row 0 must be the flagged card, since its item side shows the problem description;
        // confirming clears both flags at once, as the two counts check.
        app.swipe(0, true);
        assertTrue(app.screen(), app.screen().contains("Not found twice"));
        app.click("confirm");
        assertEquals(0, Cards.count("select count(*) from article_details where ad_problem=1"));
        assertEquals(0, Cards.count("select count(*) from article_headers where ah_problem=1"));
        assertFalse(app.screen(), app.screen().contains("Not found twice"));
    }

    @Test
    public void previewShowsBothSidesLocationAndEditByRights() throws Exception {
        AppDriver app = Cards.open(erp, "jan", "test", "1");
        Cards.filter(app, 0, "drill");
        // swipe(0, false) opens the card header side with its Edit, swipe(0, true) the item side;
        // the tests rely on this pairing throughout.
        app.swipe(0, false);
        assertTrue(app.screen(), app.screen().contains("DR-01") && app.screen().contains("Edit"));
        app.back();
        app.swipe(0, true);
        String screen = app.screen();
        assertTrue(screen, screen.contains("E20000172211014418900100") && screen.contains("Warehouse A1") && screen.contains("Locate"));
        // This user may edit, but the item side offers no Delete, and with no photo yet only "take
        // photo" is visible in the menu.
        assertFalse(screen, screen.contains("Delete"));
        Menu menu = shadowOf(app.activity()).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_take_photo).isVisible());
        assertFalse(menu.findItem(R.id.action_photo_album).isVisible());
        app.click("edit");
        assertEquals("ArticleEditActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void aUserWithoutCardRightsCannotCreateOrEdit() throws Exception {
        // Device type 0 with a user lacking card rights: no New card button and no Edit on items
        // synchronised from the server.
        AppDriver app = Cards.open(erp, "anna", "anna123", "0");
        assertFalse(app.screen(), app.screen().contains("New card"));
        Cards.filter(app, 0, "drill");
        app.swipe(0, true);
        assertFalse(app.screen(), app.screen().contains("Edit"));
        app.back();
        // an item made on the device: Edit is shown and opens the item editor
        Cards.sql("update article_details set ad_inner=1 where ad_pwsk=100");
        Cards.filter(app, 0, "drill");
        app.swipe(0, true);
        app.click("edit");
        assertEquals("ArticleEditDetailsActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void serialItemsAreListedAndAddedByBarcodeTagAndCreate() throws Exception {
        AppDriver app = Cards.open(erp, "jan", "test", "1");
        Cards.filter(app, 0, "laser");
        // A serial card opens its item list instead of the preview, titled with its item count,
        // here two.
        app.swipe(0, true);
        assertEquals("ArticlesListSerialActivity", app.activity().getClass().getSimpleName());
        assertEquals("[2] Laser distance meter", title(app));
        ((SearchView) app.find("barcode")).setQuery("TOOL0001", true);
        app.settle();
        // TOOL0001 already belongs to another card, so the code is refused with a toast and the
        // count stays at 2.
        assertEquals("[Wrong barcode]", app.takeToasts().toString());
        ((SearchView) app.find("barcode")).setQuery("LDM-NEW-1", true);
        app.settle();
        assertEquals("[3] Laser distance meter", title(app));
        ((SearchView) app.find("barcode")).setQuery("ldm-new-1", true);
        app.settle();
        // The same code in lower case is refused too, so the duplicate check ignores case;
        // takeToasts drains the queue, which is why the creation toast of the previous step
        // appears alongside this one.
        assertEquals("[Card created, Wrong barcode]", app.takeToasts().toString());
        app.key(523);
        Cards.tag(app, "E20000172211014418900555", "E2801170000000000000A555", "-50");
        assertEquals("[4] Laser distance meter", title(app));
        // Both items added here are stored as made on the device (ad_inner not 0), one by barcode
        // and one by tag.
        assertEquals(2, Cards.count("select count(*) from article_details where ad_article_header=51 and ad_inner<>0"
            + " and (ad_barcode='LDM-NEW-1' or ad_uhf_code='E20000172211014418900555')"));
        app.click("scanner");
        app.click("create");
        assertEquals("ArticleEditDetailsActivity", app.activity().getClass().getSimpleName());
    }
}
