/*
 * Checks the photo grid of an album. It covers pages of ten with a short last page, scrolling, and
 * going back page by page to the album list. It also checks a list capped at 200 photos and the
 * message for an empty album.
 */
package TorleNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

public class GridTest
{
    @Before
    public void signIn() throws Exception
    {
        Phone.start();
        Phone.signIn();
    }

    private static void next(int pageStart, int pageLength) throws InterruptedException
    {
        Phone.tap(335, 95);
        assertEquals(pageStart, Phone.canvas.pageStart);
        assertEquals(pageLength, Phone.canvas.pageLength);
        Phone.waitForPage();
    }

    @Test
    public void pagesOfTenThenBackToAlbumList() throws Exception
    {
        Phone.openAlbum(0);
        Phone.waitForPage();
        assertEquals(23, Phone.canvas.photoUrls.length);
        assertEquals(10, Phone.canvas.pageLength);
        assertEquals(80, Phone.canvas.pageImages[0].getWidth());
        // 23 photos give pages starting at 0, 10 and 20, the last holding 3; next on the last page
        // stays where it is.
        next(10, 10);
        next(20, 3);
        next(20, 3);

        Phone.tap(335, 232);
        // These two taps scroll the grid to 50 and back to 0.
        assertEquals(50, Phone.canvas.scrollY);
        Phone.tap(335, 456);
        assertEquals(0, Phone.canvas.scrollY);

        // Back from the page at 20 goes to 10, then to 0, and a third back leaves the grid for the
        // album list.
        Phone.tap(20, 95);
        Phone.tap(20, 95);
        assertEquals(0, Phone.canvas.pageStart);
        Phone.tap(20, 95);
        Phone.waitForScreen(AppState.albumList);
    }

    @Test
    public void lastPageIsFullWhenCountIsMultipleOfTen() throws Exception
    {
        JSONArray photos = Phone.stub.data().getJSONObject("albums").getJSONObject("a1").getJSONArray("photos");
        for (int i = 0; i < 3; i++)
        {
            // Removing three photos leaves 20, so the second page is a full page of ten starting
            // at 10.
            photos.remove(photos.length() - 1);
        }
        Phone.openAlbum(0);
        Phone.waitForPage();
        next(10, 10);
    }

    @Test
    public void albumOfMoreThanTwoHundredShowsTheTwoHundredListed() throws Exception
    {
        JSONArray photos = Phone.stub.data().getJSONObject("albums").getJSONObject("a1").getJSONArray("photos");
        while (photos.length() < 201)
        {
            photos.put("p1");
        }
        Phone.openAlbum(0);
        Phone.waitForPage();
        // Although 201 photos are on the server, only 200 reach photoUrls, giving 20 pages of ten.
        assertEquals(200, Phone.canvas.photoUrls.length);
        assertEquals(20, Phone.canvas.totalPages);
    }

    @Test
    public void emptyAlbumSaysSoAndGoesBack() throws Exception
    {
        Phone.openAlbum(2);
        assertEquals(23, AppState.state);
        assertTrue(Phone.canvas.noImages);
        // OK on the empty-album message returns to the album list.
        Phone.tap(165, 410);
        Phone.waitForScreen(AppState.albumList);
    }
}
