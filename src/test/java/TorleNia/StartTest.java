/*
 * Checks the start of the app. Once the instructions show in state 10, both sprite fields of the
 * canvas, read by reflection, must be null. A tap at (160, 605) then goes to the login screen,
 * state 9, when no uid is stored, or to the menu, state 3, once Storage slot 3 holds one.
 */
package TorleNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;

public class StartTest
{
    // The splash releases the sprites of each of its two parts as the part ends
    private static Object canvasField(String name) throws Exception
    {
        Field field = PhotoManagerCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(Phone.canvas);
    }

    @Test
    public void splashInstructionsThenSkipToLoginOrMenu() throws Exception
    {
        Phone.start();
        Phone.waitFor("the instructions", () -> AppState.state == 10);
        assertNull(canvasField("logoSprites"));
        assertNull(canvasField("splashSprites"));
        Phone.tap(160, 605);
        assertEquals(9, AppState.state);
        assertEquals(AppState.loginMessage, Phone.canvas.statusMessage);

        Storage.save(3, "0123456789abcdef");
        Phone.serially(() -> AppState.state = 10);
        Phone.tap(160, 605);
        assertEquals(3, AppState.state);
    }
}
