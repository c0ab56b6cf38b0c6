/*
 * Checks sign-in from the login screen, where the button at (175, 475) is tapped twice. The first
 * tap opens the sign-in page for the 50-character uid in Storage slot 3. The second tap reaches
 * the menu, state 3, and keeps the user id and token in slots 0 and 1. An unknown uid instead
 * returns to the login screen, state 9, with slot 3 set to the text null.
 */
package TorleNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class SignInTest
{
    @Before
    public void start() throws Exception
    {
        Phone.start();
        Phone.toLoginScreen();
    }

    @Test
    public void loginButtonOpensSignInPageThenChecksStatus() throws Exception
    {
        Phone.tap(175, 475);
        Phone.waitFor("the sign-in page", () -> !Phone.opened.isEmpty());
        assertEquals("http://photoapp.example/fbmanager/login.php?uid=" + Storage.get(3), Phone.opened.get(0));
        assertEquals(50, Storage.get(3).length());

        Phone.tap(175, 475);
        Phone.waitFor("the menu", () -> AppState.state == 3);
        assertEquals("100", AppState.userId);
        assertEquals("100", Storage.get(0));
        assertEquals("token-robin-7f3a", Storage.get(1));
    }

    @Test
    public void notSignedInGoesBackToLoginScreen() throws Exception
    {
        Storage.save(3, "unknown-uid");
        Phone.tap(175, 475);
        Phone.waitFor("the login screen", () -> AppState.state == 9 && Storage.get(3).equals("null"));
        assertTrue(Phone.opened.isEmpty());
        assertEquals("Please login to facebook...", Phone.canvas.statusMessage);
    }
}
