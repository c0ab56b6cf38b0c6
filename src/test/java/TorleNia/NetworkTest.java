/*
 * Checks that a failed request shows the network-problem message and that OK returns to the menu.
 * It covers both a server that is down and a server that answers an album request with an error
 * status.
 */
package TorleNia;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class NetworkTest
{
    @Before
    public void signIn() throws Exception
    {
        Phone.start();
        Phone.signIn();
    }

    private static void networkProblemThenMenu() throws Exception
    {
        Phone.waitFor("the network problem", () -> AppState.state == 20);
        assertEquals("there is some network problem.please try again", Phone.canvas.statusMessage.toLowerCase());
        Phone.tap(175, 445);
        assertEquals(3, AppState.state);
    }

    @Test
    public void serverDown() throws Exception
    {
        Phone.stub.stop();
        Phone.tap(170, 140);
        networkProblemThenMenu();
    }

    @Test
    public void errorStatus() throws Exception
    {
        Phone.tap(170, 140);
        Phone.waitForScreen(AppState.albumList);
        Phone.waitFor("the album list", () -> AppState.albumList.size() == 3);
        // Removing the album after the list has loaded makes the server fail the photo request for
        // it.
        Phone.stub.data().getJSONObject("albums").remove("a1");
        Phone.select(AppState.albumList, 0);
        networkProblemThenMenu();
    }
}
