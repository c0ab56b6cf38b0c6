package TorleNia;

// Loads the photos of the grid page that the canvas has moved to
public final class RefreshThread extends Thread
{
    private PhotoManagerCanvas canvas;

    public RefreshThread(PhotoManagerCanvas canvas)
    {
        this.canvas = canvas;
    }

    public void run()
    {
        // Reads the page length and start as they are when the thread runs, not when it was made.
        canvas.loadPhotos(canvas.pageLength, canvas.pageStart);
    }
}
