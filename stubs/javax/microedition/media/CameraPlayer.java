// Stand-in for the phone's camera. The viewfinder shows nothing; a snapshot is the picture in the
// image file that the setting camera.snapshot.file names, as PNG.
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

final class CameraPlayer implements Player, VideoControl
{
    private final String locator;
    private int state = UNREALIZED;

    CameraPlayer(String locator)
    {
        this.locator = locator;
    }

    /**
     * This stub sets REALIZED from any state, even STARTED, and never checks for CLOSED; MMAPI
     * instead ignores realize once a Player is realized or beyond, and throws
     * IllegalStateException after close.
     */
    public void realize()
    {
        state = REALIZED;
    }

    public void prefetch()
    {
        state = PREFETCHED;
    }

    public void start()
    {
        state = STARTED;
    }

    public void stop()
    {
        state = PREFETCHED;
    }

    public void deallocate()
    {
        state = REALIZED;
    }

    public void close()
    {
        state = CLOSED;
    }

    public long setMediaTime(long time)
    {
        return 0;
    }

    public long getMediaTime()
    {
        return TIME_UNKNOWN;
    }

    public int getState()
    {
        return state;
    }

    public long getDuration()
    {
        return TIME_UNKNOWN;
    }

    public String getContentType()
    {
        return locator.startsWith("capture://video") ? "video/x-camera" : "image/png";
    }

    public void setLoopCount(int count)
    {
    }

    /**
     * Listeners are dropped here, so no PlayerListener event is ever sent, unlike MMAPI.
     */
    public void addPlayerListener(PlayerListener listener)
    {
    }

    public void removePlayerListener(PlayerListener listener)
    {
    }

    public Control[] getControls()
    {
        return new Control[] {this};
    }

    public Control getControl(String type)
    {
        return type.endsWith("VideoControl") ? this : null;
    }

    public Object initDisplayMode(int mode, Object arg)
    {
        return null;
    }

    public void setDisplayLocation(int x, int y)
    {
    }

    public void setDisplayFullScreen(boolean fullScreen)
    {
    }

    public void setVisible(boolean visible)
    {
    }

    public byte[] getSnapshot(String imageType) throws MediaException
    {
        if (state != STARTED)
        {
            throw new MediaException("The camera is not started");
        }
        String file = System.getProperty("camera.snapshot.file");
        try
        {
            BufferedImage picture = file == null ? null : ImageIO.read(new File(file));
            if (picture == null)
            {
                throw new MediaException("No picture in camera.snapshot.file " + file);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            return png.toByteArray();
        }
        catch (IOException e)
        {
            throw new MediaException(e.toString());
        }
    }
}
