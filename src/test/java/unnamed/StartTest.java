package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sorrent.game.GameMIDletZUMA;

import org.junit.Test;

public class StartTest {

    @Test
    public void fireSkipsBothSplashFramesToTheMainMenu() throws Exception {
        long started = System.currentTimeMillis();
        GameMIDletZUMA midlet = Phone.start();
        assertTrue(LoadingScreen.logo != null && LoadingScreen.progressBar.done == 2);
        assertEquals(1, midlet.loadPhase);
        assertSame(midlet.canvas, Phone.current());
        Phone.press(Phone.FIRE);
        assertEquals(2, midlet.loadPhase);
        Phone.press(Phone.FIRE);
        assertEquals(-1, midlet.loadPhase);
        assertSame(midlet.messageScreen, Phone.current());
        assertEquals(Labels.newGame, midlet.messageScreen.selectedLine());
        assertTrue(System.currentTimeMillis() - started < 3000);
    }
}
