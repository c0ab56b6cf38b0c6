package TorleNia;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class CameraTest
{
    @Test
    public void snapshotEditedSavedUploadedThenBackToMenu() throws Exception
    {
        Phone.start();
        Phone.signIn();
        Phone.tap(170, 210);
        assertEquals(27, AppState.state);
        Phone.tap(170, 300);
        Phone.waitFor("the snapshot", () -> AppState.state == 25);
        int original = ImageIO.read(new File("stubs/data/camera.png")).getRGB(100, 86) & 0xffffff;
        Phone.frame();
        assertEquals(original, Phone.pixel(100, 150));

        int tinted = Phone.tintOneDown(original);
        assertEquals(tinted, Phone.pixel(100, 150));
        Phone.tap(300, 600);
        Phone.frame();
        assertEquals(original, Phone.pixel(100, 150));

        Phone.tap(201, 94);
        BufferedImage png = Phone.save(165, 600);
        assertEquals(original ^ 0xffffff, png.getRGB(100, 86) & 0xffffff);

        Phone.tap(80, 600);
        Phone.waitFor("the upload", () -> AppState.photoPosted && AppState.state == 25);
        assertEquals(24, Phone.stub.data().getJSONObject("albums").getJSONObject("a1").getJSONArray("photos").length());
        Phone.tap(25, 610);
        assertEquals(3, AppState.state);
    }
}
