/*
 * Walks the camera flow from start to end. It covers a phone without a camera and a snapshot, then
 * the emboss and tint effects and the button that drops them. A save should write the inverted
 * photo, and an upload should add one photo to the first album. A second snapshot should save
 * unchanged.
 */
package TorleNia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Test;

public class CameraTest
{
    // The rows of the photo between the effect buttons and the dialogs
    private static int[] photoRows()
    {
        Phone.frame();
        int[] rows = new int[360 * 70];
        // Reads screen rows 120 to 189 across the full 360 width. The photo is drawn 64 pixels
        // lower than its own coordinates, so image pixel (100, 86) shows at screen (100, 150).
        Phone.screen.getRGB(rows, 0, 360, 0, 120, 360, 70);
        return rows;
    }

    private static void snapshot() throws InterruptedException
    {
        Phone.tap(170, 210);
        assertEquals(27, AppState.state);
        Phone.tap(170, 300);
        Phone.waitFor("the snapshot", () -> AppState.state == 25);
    }

    @Test
    public void snapshotEditedSavedUploadedThenBackToMenu() throws Exception
    {
        Phone.start();
        Phone.signIn();

        // A phone without a camera says so, and OK goes back to the menu
        Field capture = PhotoManagerCanvas.class.getDeclaredField("captureUrl");
        capture.setAccessible(true);
        Object camera = capture.get(Phone.canvas);
        // Setting the private captureUrl to null makes the canvas treat the phone as having no
        // camera; the saved value is put back before the snapshot.
        capture.set(Phone.canvas, null);
        Phone.tap(170, 210);
        assertEquals(20, AppState.state);
        Phone.tap(175, 445);
        assertEquals(3, AppState.state);
        capture.set(Phone.canvas, camera);

        snapshot();
        int original = ImageIO.read(new File("stubs/data/camera.png")).getRGB(100, 86) & 0xffffff;
        Phone.frame();
        assertEquals(original, Phone.pixel(100, 150));
        // The first emboss result is kept so it can be compared after the save.
        Phone.tap(145, 94);
        int[] embossed = photoRows();

        int tinted = Phone.tintOneDown(original);
        assertEquals(tinted, Phone.pixel(100, 150));
        // After emboss and then tint, this button brings the screen back to the photo as taken.
        Phone.tap(300, 600);
        Phone.frame();
        assertEquals(original, Phone.pixel(100, 150));

        Phone.tap(201, 94);
        BufferedImage png = Phone.save(165, 600);
        // Each colour channel of the saved pixel is flipped, so the file holds the inverted photo.
        assertEquals(original ^ 0xffffff, png.getRGB(100, 86) & 0xffffff);
        // After the save, emboss still works on the photo as taken
        Phone.tap(145, 94);
        // The second emboss gives the same rows as the first, so saving did not change the pixels
        // that effects start from.
        assertArrayEquals(embossed, photoRows());

        Phone.tap(80, 600);
        Phone.waitFor("the upload", () -> AppState.photoPosted && AppState.state == 25);
        // The first album starts with 23 photos in the server data, so one upload makes 24.
        assertEquals(24, Phone.stub.data().getJSONObject("albums").getJSONObject("a1").getJSONArray("photos").length());
        Phone.tap(25, 610);
        assertEquals(3, AppState.state);

        // A new snapshot, saved twice as it was taken
        snapshot();
        // Saving twice without edits writes the snapshot unchanged both times.
        for (int i = 0; i < 2; i++)
        {
            assertEquals(original, Phone.save(165, 600).getRGB(100, 86) & 0xffffff);
        }
    }
}
