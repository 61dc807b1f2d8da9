package pl.com.rennemex.android.pwsk.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in (jobs A1 to A3) against the ERP stand-in, and the ways a login fails. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private ErpStub erp;

    @Before
    public void startServer() throws Exception {
        erp = new ErpStub();
    }

    @After
    public void stopServer() {
        erp.close();
    }

    @Test
    public void userAndPasswordLoginImportsAndOpensTheDashboard() throws Exception {
        AppDriver app = AppDriver.loggedIn(erp, "jan", "test");

        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screen(), app.screen().contains("Annual audit 2024"));
        assertTrue(app.screen(), app.screen().contains("jan: Log out"));
    }
}
