package TorleNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import phone.Browser;
import stubserver.StubServer;

// The app as the phone runs it: the MIDlet on MicroEmulator's headless host, whose screen the test
// paints and taps, with the stub server behind the proxy settings and the browser stand-in.
final class Phone
{
    static final File HOME = new File("target/phone-test").getAbsoluteFile();
    static final File PHOTOS = new File(HOME, ".microemulator/filesystem/c");
    static MIDlet midlet;
    static PhotoManagerCanvas canvas;
    static StubServer stub;
    static final List<String> opened = Collections.synchronizedList(new ArrayList<String>());
    static Image screen;

    // Starts the app once a JVM, and a stub server with fresh data for every test
    static synchronized void start() throws Exception
    {
        // The headless host starts only once per JVM. Later calls reuse its MIDlet and canvas.
        if (canvas == null)
        {
            // Set before the host starts, so its filesystem, and the folder PHOTOS reads, lie
            // under target/phone-test.
            System.setProperty("user.home", HOME.getPath());
            System.setProperty("fileconn.dir.photos", "file:///c/");
            System.setProperty("supports.video.capture", "true");
            System.setProperty("camera.snapshot.file", "stubs/data/camera.png");
            // The stub's own trust store lets https requests to it succeed.
            System.setProperty("javax.net.ssl.trustStore", StubServer.trustStore(new File("target/stub")).getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            Browser.install();
            Message.addListener((level, title, text, e) -> {
                if (text != null && text.startsWith(Browser.REQUEST))
                {
                    opened.add(text.substring(Browser.REQUEST.length()));
                }
            });
            Headless.main(new String[] {"--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "360",
                "640", "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "TorleNia.PhotoManagerMidlet"});
            // The host starts the MIDlet on its own thread, so this waits until the canvas is
            // shown.
            poll(() -> (midlet = MIDletBridge.getCurrentMIDlet()) != null && current() instanceof PhotoManagerCanvas);
            canvas = (PhotoManagerCanvas) current();
            // An offscreen image the size of the 360 by 640 device. Paints go here so tests can
            // read pixels.
            screen = Image.createImage(360, 640);
        }
        restartStub();
        opened.clear();
    }

    static void restartStub() throws Exception
    {
        if (stub != null)
        {
            stub.stop();
        }
        // Port 0 takes a free port, and the data is reloaded from the file each time.
        stub = new StubServer(0, new File("stubs/data/photos.json"), new File("target/stub"));
        for (String scheme : new String[] {"http", "https"})
        {
            // Both schemes go through the stub as proxy, so every request the app makes reaches
            // it.
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(stub.port()));
        }
    }

    static int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops alpha so pixels compare as plain RGB.
        return rgb[0] & 0xffffff;
    }

    // Taps the tint button, lets its slider slide in and steps one tint down: the second tint, which
    // turns a pixel to its grey plus 128 red
    static int tintOneDown(int rgb)
    {
        // The button at (313, 94). Each frame moves the slider, and 20 frames let it finish before
        // the tap at (330, 305).
        tap(313, 94);
        for (int i = 0; i < 20; i++)
        {
            frame();
        }
        tap(330, 305);
        frame();
        // For example, 0x102030: avg = (16 + 32 + 48) / 3 = 32, red = min(160, 255) = 160, giving
        // 0xa02020.
        int avg = ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3;
        return Math.min(avg + 128, 255) << 16 | avg << 8 | avg;
    }

    // Saves with the button at x, y into an empty photo folder and reads the one file written
    static BufferedImage save(int x, int y) throws IOException
    {
        // The folder is emptied so a single file can only be this save.
        PHOTOS.mkdirs();
        for (File old : PHOTOS.listFiles())
        {
            old.delete();
        }
        tap(x, y);
        File[] saved = PHOTOS.listFiles();
        assertEquals(1, saved.length);
        return ImageIO.read(saved[0]);
    }

    // Runs this on the app's event thread, as the phone runs its paints and taps, one at a time after
    // those queued, and waits for it to end; what it throws fails the test
    static void serially(Runnable work)
    {
        // Holds what the event thread throws so it can be rethrown here.
        Throwable[] thrown = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try
            {
                work.run();
            }
            catch (Throwable e)
            {
                thrown[0] = e;
            }
            done.countDown();
        });
        try
        {
            // The 30 second bound turns a stuck event thread into a failure instead of a hang.
            assertTrue("waited for the event thread", done.await(30, TimeUnit.SECONDS));
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
        if (thrown[0] != null)
        {
            // Rethrown on the test thread, since a throw on the event thread would not fail the
            // test.
            throw new AssertionError(thrown[0]);
        }
    }

    private static void paint()
    {
        // Other screens are not painted, so the image keeps the canvas's last frame.
        if (current() == canvas)
        {
            canvas.paint(screen.getGraphics());
        }
    }

    // Paints the canvas as the device would, when it is the screen shown
    static void frame()
    {
        serially(Phone::paint);
    }

    // Taps what the canvas shows as it is painted now
    static void tap(int x, int y)
    {
        serially(() -> {
            paint();
            canvas.pointerPressed(x, y);
            canvas.pointerReleased(x, y);
        });
    }

    // Waits up to thirty seconds for what the app shows; the host paints it meanwhile on its own thread
    private static boolean poll(BooleanSupplier done) throws InterruptedException
    {
        // 1500 tries of 20 ms make the thirty seconds.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(20);
        }
        // Checked once more after the last sleep.
        return done.getAsBoolean();
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException
    {
        assertTrue("waited for " + what, poll(done));
    }

    static void waitForScreen(Displayable shown) throws InterruptedException
    {
        assertTrue("waited for " + shown, poll(() -> current() == shown));
    }

    static <T> T shown(Class<T> type) throws InterruptedException
    {
        assertTrue("waited for a " + type.getSimpleName(), poll(() -> type.isInstance(current())));
        return type.cast(current());
    }

    static Displayable current()
    {
        return Display.getDisplay(midlet).getCurrent();
    }

    private static CommandListener listenerOf(Displayable shown) throws Exception
    {
        // Read by reflection, since MIDP gives Displayable no public getter for its listener or
        // commands.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        return (CommandListener) listener.invoke(shown);
    }

    // Gives the command with this label to the listener of the screen that shows it
    static void command(Displayable shown, String label) throws Exception
    {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(shown))
        {
            // Labels are trimmed because some carry spaces around them.
            if (((Command) c).getLabel().trim().equals(label))
            {
                listenerOf(shown).commandAction((Command) c, shown);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + shown);
    }

    // From the splash screen, or wherever the last test left the app, to the login screen with no login id
    static void toLoginScreen() throws Exception
    {
        // Waits until the state leaves 1, so the state set below is not overtaken from the splash.
        waitFor("the instructions", () -> AppState.state != 1);
        // Clearing the login id in slot 3 makes every test sign in afresh.
        Storage.save(3, "null");
        serially(() -> {
            canvas.statusMessage = AppState.loginMessage;
            AppState.state = 9;
        });
        // A form or list from the last test may still be shown.
        Display.getDisplay(midlet).setCurrent(canvas);
        waitForScreen(canvas);
    }

    static void signIn() throws Exception
    {
        toLoginScreen();
        // The first tap at (175, 475) opens the sign-in page. The second one, once that page is
        // open, reaches the menu, state 3.
        tap(175, 475);
        waitFor("the sign-in page", () -> !opened.isEmpty());
        tap(175, 475);
        waitFor("the menu", () -> AppState.state == 3);
        // Cleared so each test sees only the pages it opens.
        opened.clear();
    }

    // Menu Albums, then the album of this index from the list
    static void openAlbum(int index) throws Exception
    {
        tap(170, 140);
        waitForScreen(AppState.albumList);
        waitFor("the album list", () -> AppState.albumList.size() == 3);
        select(AppState.albumList, index);
    }

    static void select(javax.microedition.lcdui.List list, int index) throws Exception
    {
        // Selects the item, then sends SELECT_COMMAND as the list does when an item is picked.
        list.setSelectedIndex(index, true);
        listenerOf(list).commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
    }

    static void waitForPage() throws InterruptedException
    {
        // Only the page's last slot is checked: for the page starting at 20 with length 3,
        // pageImages[22].
        waitFor("the page of photos", () -> AppState.state == 28 && canvas.pageImages[canvas.pageStart + canvas.pageLength - 1] != null);
        frame();
    }
}
