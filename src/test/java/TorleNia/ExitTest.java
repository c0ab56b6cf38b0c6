/*
 * Checks that the menu's exit entry ends the app, seen as MicroEmulator no longer reporting this
 * MIDlet as current.
 */
package TorleNia;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitEndsTheApp() throws Exception
    {
        Phone.start();
        Phone.signIn();
        Phone.tap(170, 490);
        Phone.waitFor("the app to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }
}
