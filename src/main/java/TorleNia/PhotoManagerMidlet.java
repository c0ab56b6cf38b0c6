/*
 * Creates the canvas only once and publishes it through AppState.canvas so that worker threads can
 * reach it. It then runs the canvas as a Runnable on its own thread and makes it the current
 * screen, starting in state 1. pauseApp and destroyApp do nothing.
 */
package TorleNia;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// The start class: shows the canvas on its splash screen and keeps it repainting
public final class PhotoManagerMidlet extends MIDlet
{
    private PhotoManagerCanvas canvas;

    protected void startApp() throws MIDletStateChangeException
    {
        // startApp is called again after a pause; this guard stops a second canvas and a second
        // thread from being created.
        if (canvas != null)
        {
            return;
        }
        try
        {
            canvas = new PhotoManagerCanvas(this);
            AppState.canvas = canvas;
        }
        catch (IOException e)
        {
            throw new MIDletStateChangeException(e.toString());
        }
        AppState.state = 1;
        new Thread(canvas).start();
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
