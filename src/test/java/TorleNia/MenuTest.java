/*
 * Checks the menu's simpler entries. It covers the two info screens and their back button, and the
 * pages opened through the platform request that Phone.opened records. It also covers the feedback
 * form, whose name and message are checked before being sent to the server.
 */
package TorleNia;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
    @Before
    public void signIn() throws Exception
    {
        Phone.start();
        Phone.signIn();
    }

    private static void opens(int x, int y, String url) throws Exception
    {
        // Clears earlier openings, so the first entry recorded comes from this tap.
        Phone.opened.clear();
        Phone.tap(x, y);
        Phone.waitFor(url, () -> !Phone.opened.isEmpty());
        assertEquals(url, Phone.opened.get(0));
    }

    @Test
    public void aboutAndCreditsThenBack() throws Exception
    {
        // Both info screens, states 21 and 22, use the same back button at the bottom left, which
        // returns to state 3.
        Phone.tap(170, 280);
        assertEquals(21, AppState.state);
        Phone.tap(25, 612);
        assertEquals(3, AppState.state);
        Phone.tap(170, 350);
        assertEquals(22, AppState.state);
        Phone.tap(25, 612);
        assertEquals(3, AppState.state);
    }

    @Test
    public void updateOpensTheUpdatePage() throws Exception
    {
        opens(170, 420, "http://photoapp.example/fbmanager/update_new.php?uid=" + Storage.get(3));
    }

    @Test
    public void facebookPageAndMoreAppsFromStoreFile() throws Exception
    {
        // The left and right entries of the bottom row open their pages the same way as the update
        // entry.
        opens(76, 590, "http://www.facebook.com/photoapp.example");
        opens(296, 590, "http://photoapp.example/moreapps.php");
    }

    private static String feedbackAlert(Form form, String name, String text) throws Exception
    {
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(text);
        // FeedOK runs the checks. Each failure shows an Alert, and its text is trimmed before
        // comparing.
        Phone.command(form, "FeedOK");
        return Phone.shown(Alert.class).getString().trim();
    }

    @Test
    public void feedbackIsCheckedThenSent() throws Exception
    {
        Phone.tap(186, 590);
        Form form = Phone.shown(Form.class);
        // Names must have 3 to 7 characters: two is too short and sixteen too long, while Kim Lee
        // has seven, counting the space.
        assertEquals("PLEASE ENTER ATLEAST 3 CHARACTERS", feedbackAlert(form, "Al", "Nice"));
        assertEquals("CHARACTER LIMIT EXCEEDED MAX 7 CHARACTERS ALLOWED", feedbackAlert(form, "Alexandra Robins", "Nice"));
        assertEquals("PLEASE ENTER YOUR NAME", feedbackAlert(form, "", "Nice"));
        assertEquals("YOU CANT LEAVE FEEDBACK  FIELD EMPTY", feedbackAlert(form, "Kim Lee", ""));

        ((TextField) form.get(1)).setString("Nice app");
        Phone.command(form, "FeedOK");
        // The name Kim Lee stays in the form from the last failed try, so only the message is set.
        // Success returns to the menu and adds one feedback entry on the server, with the name as
        // player and the text as msg.
        Phone.waitFor("the menu", () -> AppState.state == 3 && Phone.stub.data().getJSONArray("feedback").length() == 1);
        JSONObject sent = Phone.stub.data().getJSONArray("feedback").getJSONObject(0);
        assertEquals("Kim Lee", sent.getString("player"));
        assertEquals("Nice app", sent.getString("msg"));
    }
}
