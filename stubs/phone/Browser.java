// Stand-in for the phone's web browser. MicroEmulator only tells of a URL that the MIDlet asks the
// device to handle; this opens that page (through the JVM's proxy settings, so the stub server sees
// it) and prints what the page says. main starts MicroEmulator's window with the browser in place.
package phone;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public final class Browser implements MessageListener
{
    public static final String REQUEST = "MIDlet requests that the device handle the following URL: ";

    public static void main(String[] args)
    {
        install();
        org.microemu.app.Main.main(args);
    }

    public static void install()
    {
        Message.addListener(new Browser());
    }

    public void showMessage(int level, String title, String text, Throwable throwable)
    {
        if (text == null || !text.startsWith(REQUEST))
        {
            return;
        }
        String url = text.substring(REQUEST.length());
        try
        {
            String page = new String(stubserver.StubServer.readAll(new URL(url).openStream()), StandardCharsets.UTF_8);
            // Unlike a browser, this prints the page text and follows no links.
            System.out.println("browser opened " + url + ": " + page.replaceAll("<[^>]*>", " ").trim());
        }
        catch (IOException e)
        {
            System.out.println("browser could not open " + url + ": " + e);
        }
    }
}
