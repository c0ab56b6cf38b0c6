/*
 * Drives the app's single-photo screen on the emulated phone against the stub server, one scenario
 * per test. Before every test the setup starts the phone, signs in, opens album 0 and taps the
 * first photo of its grid, so each test begins in state 23 with that photo's like and comment
 * counts loaded. Tests tap screen coordinates or fire commands on the screens that appear, wait on
 * AppState flags, and then check both the app's state and the stub's data for photo p1, which some
 * tests change in place.
 */
package TorleNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PhotoTest
{
    /**
     * X positions of the four buttons in the row at y 598 on the photo screen, as the tests tap
     * them.
     */
    private static final int LIKE = 30;
    private static final int COMMENT = 120;
    private static final int TAG = 205;
    private static final int SHARE = 295;

    @Before
    public void openFirstPhoto() throws Exception
    {
        Phone.start();
        Phone.signIn();
        Phone.openAlbum(0);
        openFirstOfPage();
    }

    private static void openFirstOfPage() throws Exception
    {
        Phone.waitForPage();
        // The counts are cleared first so that the wait below passes only once this photo's counts
        // have come, not on values left from a photo shown earlier.
        Phone.canvas.likeLengthText = null;
        Phone.canvas.commentLength = null;
        Phone.tap(90, 190);
        Phone.waitFor("the photo and its counts", () -> AppState.state == 23 && Phone.canvas.commentLength != null);
    }

    private static JSONObject photo()
    {
        return Phone.stub.data().getJSONObject("photos").getJSONObject("p1");
    }

    /**
     * Greys a pixel the way the tests expect the grey effect to, taking 30, 59 and 11 percent of
     * red, green and blue, each rounded down on its own. The sum is copied into all three channels
     * by multiplying by 0x010101, and any alpha is dropped. For example, pure red 0xff0000 gives
     * 255 * 30 / 100 = 76, that is 0x4c4c4c.
     */
    private static int grey(int rgb)
    {
        int r = rgb >> 16 & 0xff;
        int g = rgb >> 8 & 0xff;
        int b = rgb & 0xff;
        return (r * 30 / 100 + g * 59 / 100 + b * 11 / 100) * 0x010101;
    }

    // Types into the tag form's search field, searches and waits for the friends found
    private static void search(String text, int found) throws Exception
    {
        ((TextField) Phone.canvas.tagForm.get(0)).setString(text);
        Phone.command(Phone.canvas.tagForm, "Search");
        Phone.waitFor("the friends found", () -> Phone.canvas.friendChoice.size() == found && !AppState.loading);
    }

    @Test
    public void photoShowsItsCountsAndBackGoesToGrid() throws Exception
    {
        assertEquals(360, Phone.canvas.workImage.getWidth());
        assertEquals("2", Phone.canvas.likeLengthText);
        assertEquals("2", Phone.canvas.commentLength);
        // Every request that carried the user's token must have gone over https, and the request
        // itself is the failure message, so a failing assertion names it.
        for (String request : Phone.stub.served.toArray(new String[0]))
        {
            assertTrue(request, !request.contains("token-robin-7f3a") || request.startsWith("https://"));
        }

        // Before the counts have come, their buttons do nothing
        Phone.serially(() -> {
            Phone.canvas.likeLengthText = null;
            Phone.canvas.commentLength = null;
        });
        // (75, 568) opens the likes list and (190, 568) the comments list, as the list test shows;
        // with the counts cleared, neither may leave state 23.
        Phone.tap(75, 568);
        Phone.tap(190, 568);
        assertEquals(23, AppState.state);
        // (30, 30) is the back button, which leads to the grid in state 28.
        Phone.tap(30, 30);
        assertEquals(28, AppState.state);
    }

    @Test
    public void effectsChangeThePhotoAndUndoRestoresIt() throws Exception
    {
        effectsAndUndo();
        // The photo of the first album is 360 pixels high, while the Garden photo opened below is
        // 640.
        assertEquals(360, AppState.imageHeight);

        // A portrait photo of the Garden reaches below the screen
        Phone.tap(30, 30);
        Phone.tap(20, 95);
        Phone.waitForScreen(AppState.albumList);
        Phone.select(AppState.albumList, 1);
        openFirstOfPage();
        assertEquals(640, AppState.imageHeight);
        effectsAndUndo();
    }

    /**
     * Checks the effect buttons on the single pixel at (20, 300), with a frame taken after each
     * tap before the pixel is read: grey at (33, 94), invert at (201, 94) and undo at (300, 20).
     */
    private static void effectsAndUndo()
    {
        Phone.frame();
        int original = Phone.pixel(20, 300);
        Phone.tap(33, 94);
        Phone.frame();
        assertEquals(grey(original), Phone.pixel(20, 300));
        Phone.tap(201, 94);
        Phone.frame();
        // The invert is compared with the original and not with the grey pixel, so the second
        // effect must replace the first rather than stack on it.
        assertEquals(original ^ 0xffffff, Phone.pixel(20, 300));
        Phone.tap(300, 20);
        Phone.frame();
        assertEquals(original, Phone.pixel(20, 300));

        int tinted = Phone.tintOneDown(original);
        assertEquals(tinted, Phone.pixel(20, 300));
    }

    @Test
    public void saveWritesThePhotoAsShownToAPngFile() throws Exception
    {
        Phone.tap(33, 94);
        BufferedImage png = Phone.save(205, 25);
        Phone.frame();
        assertEquals(360, png.getWidth());
        // Screen row 300 is row 236 of the PNG, because the photo is drawn 300 - 236 = 64 pixels
        // down; the mask drops the alpha byte that getRGB returns.
        assertEquals(Phone.pixel(20, 300), png.getRGB(20, 236) & 0xffffff);
    }

    @Test
    public void uploadPostsTheShownPhotoToTheAlbum() throws Exception
    {
        Phone.tap(100, 25);
        Phone.waitFor("the upload", () -> AppState.photoPosted && AppState.state == 23);
        JSONArray photos = Phone.stub.data().getJSONObject("albums").getJSONObject("a1").getJSONArray("photos");
        assertEquals(24, photos.length());
        // Dismissing the result at (165, 475) must clear the flag, so the failing upload below
        // starts from false.
        Phone.tap(165, 475);
        assertFalse(AppState.photoPosted);

        // With the stub stopped, the upload ends in state 20 with the network message, and (175,
        // 445) then goes on to the menu, state 3.
        Phone.stub.stop();
        Phone.tap(100, 25);
        Phone.waitFor("the network problem", () -> AppState.state == 20);
        assertEquals("There is some network problem.Please try again", Phone.canvas.statusMessage);
        assertFalse(AppState.photoPosted);
        Phone.tap(175, 445);
        assertEquals(3, AppState.state);
    }

    @Test
    public void likeIsPostedAndTold() throws Exception
    {
        // A like that the server refuses is told as a failure
        JSONObject robin = Phone.stub.data().getJSONObject("users").getJSONObject("100");
        robin.put("token", "expired");
        Phone.tap(LIKE, 598);
        Form refused = Phone.shown(Form.class);
        assertFalse(AppState.likePosted);
        Phone.command(refused, "Back");
        Phone.waitForScreen(Phone.canvas);
        assertEquals(23, AppState.state);
        assertFalse(AppState.likePosted);
        robin.put("token", "token-robin-7f3a");

        Phone.tap(LIKE, 598);
        Phone.waitFor("the like", () -> AppState.likePosted && AppState.state == 23);
        assertEquals(3, photo().getJSONArray("likes").length());
        assertEquals("100", photo().getJSONArray("likes").getString(2));
        Phone.tap(165, 445);
        assertFalse(AppState.likePosted);
    }

    @Test
    public void commentMustNotBeBlankThenIsPosted() throws Exception
    {
        Phone.tap(COMMENT, 598);
        Form form = Phone.shown(Form.class);
        Phone.command(form, "PostComment");
        assertEquals(" Message Cant be blank ", Phone.shown(Alert.class).getString());

        ((TextField) form.get(0)).setString("Lovely colours");
        Phone.command(form, "PostComment");
        Phone.waitFor("the comment", () -> AppState.commentPosted && AppState.state == 23);
        // The stub appends each comment, so the new one follows p1's two existing comments at
        // index 2.
        JSONObject comment = photo().getJSONArray("comments").getJSONObject(2);
        assertEquals("Lovely colours", comment.getString("message"));
        assertEquals("100", comment.getString("from"));
    }

    @Test
    public void likesAndCommentsListsWithPicturesAndBack() throws Exception
    {
        Phone.tap(75, 568);
        List likes = Phone.shown(List.class);
        Phone.waitFor("the likes", () -> likes.size() == 2);
        assertEquals("Liked by", likes.getTitle());
        assertEquals("Alex Stone", likes.getString(1));
        assertNotNull(likes.getImage(1));
        Phone.command(likes, "Back");
        Phone.waitForScreen(Phone.canvas);
        assertEquals(23, AppState.state);

        Phone.tap(190, 568);
        List comments = Phone.shown(List.class);
        Phone.waitFor("the comments", () -> comments.size() == 2);
        assertEquals("Sam Reed     Great view", comments.getString(0));
        Phone.command(comments, "Back");
        Phone.waitForScreen(Phone.canvas);

        // A count with a zero in it lists its likes too
        JSONArray liked = photo().getJSONArray("likes");
        while (liked.length() < 10)
        {
            liked.put("103");
        }
        Phone.tap(30, 30);
        openFirstOfPage();
        Phone.tap(75, 568);
        List ten = Phone.shown(List.class);
        Phone.waitFor("the ten likes", () -> ten.size() == 10);
        assertEquals("Sandra Hill", ten.getString(9));
        Phone.command(ten, "Back");
        Phone.waitForScreen(Phone.canvas);
    }

    @Test
    public void tagNeedsSearchAndPickThenIsPostedWhereTapped() throws Exception
    {
        // A like is posted and dismissed first, so the check after tagging shows that likePosted
        // stays cleared.
        Phone.tap(LIKE, 598);
        Phone.waitFor("the like", () -> AppState.likePosted && AppState.state == 23);
        Phone.tap(165, 445);
        Phone.tap(TAG, 598);
        Phone.tap(150, 300);
        Phone.waitForScreen(Phone.canvas.tagForm);
        Phone.command(Phone.canvas.tagForm, "Search");
        assertEquals(" Please Enter any text to search ", Phone.shown(Alert.class).getString());
        Phone.command(Phone.canvas.tagForm, "Tag");
        assertEquals(" Please Search & select any friends to tag", Phone.shown(Alert.class).getString());

        search("sandra", 1);
        Phone.command(Phone.canvas.tagForm, "Tag");
        Phone.waitFor("the tag", () -> AppState.tagPosted && AppState.state == 23);
        JSONObject tag = photo().getJSONArray("tags").getJSONObject(0);
        assertEquals("103", tag.getString("to"));
        assertEquals("41", tag.getString("x"));
        assertEquals("46", tag.getString("y"));
        assertFalse(AppState.likePosted);
        leaveTagMode();
    }

    // Tag mode lasts until the tag form is left with its back command
    private static void leaveTagMode() throws Exception
    {
        // The tag result is dismissed, and the photo is tapped again to reopen the tag form; its
        // back command then ends tag mode.
        Phone.tap(165, 445);
        Phone.tap(150, 300);
        Phone.command(Phone.canvas.tagForm, "back");
    }

    @Test
    public void shareOpensTheSharePageForPhotoAndFriend() throws Exception
    {
        Phone.tap(SHARE, 598);
        Phone.waitForScreen(Phone.canvas.tagForm);
        search("alex", 1);
        Phone.command(Phone.canvas.tagForm, "Share");
        Phone.waitFor("the share page", () -> !Phone.opened.isEmpty());
        // The shared page is asked for with p1's image and the id of the friend that was found,
        // 102, while the photo screen stays in state 23.
        assertEquals("http://photoapp.example/fbmanager/genpic.php?pic_url=http://photoapp.example/images/sea.png&&fb_id=102", Phone.opened.get(0));
        assertTrue(AppState.state == 23);
    }
}
