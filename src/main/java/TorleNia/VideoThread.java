/*
 * Takes one snapshot from the canvas's video control and closes the player before decoding it. It
 * fills the canvas buffers: saveBytes gets the encoded snapshot, savedOriginal the decoded pixels,
 * and savedEdited and previewPixels copies of those pixels. The image size and state 25 are set
 * only after all the buffers are in place.
 */
package TorleNia;

import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

// Takes the camera snapshot and hands it to the camera photo screen
public final class VideoThread extends Thread
{
    private PhotoManagerCanvas canvas;

    public VideoThread(PhotoManagerCanvas canvas)
    {
        this.canvas = canvas;
    }

    public void run()
    {
        try
        {
            byte[] snapshot = canvas.videoControl.getSnapshot(null);
            canvas.player.close();
            Image image = Image.createImage(snapshot, 0, snapshot.length);
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = new int[width * height];
            image.getRGB(pixels, 0, width, 0, 0, width, height);
            canvas.saveBytes = snapshot;
            canvas.savedOriginal = pixels;
            // Separate arrays, so that edits to the preview or to the saved copy leave
            // savedOriginal exactly as taken.
            canvas.savedEdited = new int[pixels.length];
            canvas.previewPixels = new int[pixels.length];
            System.arraycopy(pixels, 0, canvas.savedEdited, 0, pixels.length);
            System.arraycopy(pixels, 0, canvas.previewPixels, 0, pixels.length);
            canvas.usingImage = true;
            AppState.imageWidth = width;
            AppState.imageHeight = height;
            AppState.state = 25;
        }
        catch (MediaException e)
        {
            e.printStackTrace();
        }
    }
}
