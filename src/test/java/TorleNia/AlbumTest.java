/*
 * Checks the Albums menu entry. The list shows the three album names with their covers, and Back
 * returns to the menu. After a successful upload, the next Albums tap first shows an update
 * message. Without a login id, the tap leads to the login screen.
 */
package TorleNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

public class AlbumTest
{
    @Before
    public void signIn() throws Exception
    {
        Phone.start();
        Phone.signIn();
    }

    @Test
    public void albumListWithCoversAndBackToMenu() throws Exception
    {
        Phone.tap(170, 140);
        Phone.waitForScreen(AppState.albumList);
        Phone.waitFor("the album list", () -> AppState.albumList.size() == 3);
        assertEquals("Holidays", AppState.albumList.getString(0));
        assertEquals("Garden", AppState.albumList.getString(1));
        assertEquals("Empty album", AppState.albumList.getString(2));
        assertEquals(100, AppState.albumList.getImage(0).getWidth());
        // The empty album has no cover, so its entry gets the canvas's iconImage, the very same
        // object.
        assertSame(Phone.canvas.iconImage, AppState.albumList.getImage(2));

        Phone.command(AppState.albumList, "Back");
        assertEquals(3, AppState.state);
        Phone.waitForScreen(Phone.canvas);
    }

    @Test
    public void changedAlbumsAskForTheUpdatePage() throws Exception
    {
        // Uploading a 1x1 PNG from outside the camera screen ends in state 23 on success. The test
        // then puts the app back at the menu on the event thread, between the canvas's own paints
        // and taps.
        new MultipartUpload("https://graph.facebook.com/100/photos?access_token=token-robin-7f3a", new Hashtable(), "upload_field",
                "new.png", "image/png", PngEncoder.encode(1, 1, new int[] {0xff102030}), false).send();
        Phone.waitFor("the upload", () -> AppState.photoPosted && AppState.state == 23);
        Phone.serially(() -> {
            AppState.photoPosted = false;
            AppState.state = 3;
        });

        Phone.tap(170, 140);
        Phone.waitFor("the update message", () -> AppState.state == 20);
        // Status type 29 is the update message. Its OK button opens the update page for the stored
        // login id, and only the next Albums tap shows the list.
        assertEquals(29, Phone.canvas.statusType);
        Phone.tap(175, 445);
        Phone.waitFor("the update page", () -> !Phone.opened.isEmpty());
        assertEquals("http://photoapp.example/fbmanager/update_new.php?uid=" + Storage.get(3), Phone.opened.get(0));

        Phone.tap(170, 140);
        Phone.waitForScreen(AppState.albumList);
        Phone.waitFor("the album list", () -> AppState.albumList.size() == 3);
    }

    @Test
    public void notSignedInLeadsToLoginScreen() throws Exception
    {
        // Against a fresh server, the Albums tap brings the login message, and the stored login id
        // reads back as the text null. OK then leads to state 9.
        Phone.restartStub();
        Phone.tap(170, 140);
        Phone.waitFor("the message", () -> AppState.state == 20);
        assertTrue(Phone.canvas.statusMessage.startsWith("Please login to facebook"));
        assertEquals("null", Storage.get(3));
        Phone.tap(175, 445);
        assertEquals(9, AppState.state);
    }
}
