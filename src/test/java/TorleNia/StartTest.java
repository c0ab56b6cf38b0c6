package TorleNia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void splashInstructionsThenSkipToLoginOrMenu() throws Exception
    {
        Phone.start();
        assertEquals(1, AppState.state);
        Phone.waitFor("the instructions", () -> AppState.state == 10);
        Phone.tap(160, 605);
        assertEquals(9, AppState.state);
        assertEquals(AppState.loginMessage, Phone.canvas.statusMessage);

        Storage.save(3, "0123456789abcdef");
        AppState.state = 10;
        Phone.tap(160, 605);
        assertEquals(3, AppState.state);
    }
}
