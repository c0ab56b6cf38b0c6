// Stand-in for MicroEmulator's media Manager, ahead of it on the class path: MicroEmulator has no
// camera, so a "capture://" locator gets the camera stand-in. Other media are not played.
package javax.microedition.media;

import java.io.IOException;

public final class Manager
{
    public static Player createPlayer(String locator) throws IOException, MediaException
    {
        // A null locator gives MediaException here, whereas MMAPI throws IllegalArgumentException.
        if (locator == null || !locator.startsWith("capture://"))
        {
            throw new MediaException("No player for " + locator);
        }
        return new CameraPlayer(locator);
    }
}
