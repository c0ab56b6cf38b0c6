package TorleNia;

import javax.microedition.io.ConnectionNotFoundException;

// Opens the sign-in page for the login id that the canvas has just stored
public final class FriendsThread extends Thread
{
    private PhotoManagerCanvas canvas;

    public FriendsThread(PhotoManagerCanvas canvas)
    {
        this.canvas = canvas;
    }

    public void run()
    {
        try
        {
            // The device opens the page outside the app; if it cannot, the exception is only
            // printed and no status is set.
            canvas.midlet.platformRequest("http://photoapp.example/fbmanager/login.php?uid=" + Storage.get(3));
        }
        catch (ConnectionNotFoundException e)
        {
            e.printStackTrace();
        }
    }
}
