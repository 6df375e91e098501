/*
 * Starts the MIDlet and checks that loading ends with both preloaded frames counted, that the
 * canvas shows a black and then a red splash frame, each skipped by FIRE, and that the main menu
 * follows within 3 s.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sorrent.game.GameMIDletZUMA;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void fireSkipsTheBlackThenTheRedSplashFrameToTheMainMenu() throws Exception {
        long started = System.currentTimeMillis();
        GameMIDletZUMA midlet = Phone.start();
        assertTrue(LoadingScreen.logo != null && LoadingScreen.progressBar.done == 2);
        Phone.settle();
        assertSame(midlet.canvas, Phone.current());
        assertEquals(0x000000, cornerColour(midlet.canvas));
        Phone.press(Phone.FIRE);
        assertEquals(0xCD0000, cornerColour(midlet.canvas));
        Phone.press(Phone.FIRE);
        // loadPhase is -1 once both splash frames are past.
        assertEquals(-1, midlet.loadPhase);
        assertSame(midlet.messageScreen, Phone.current());
        assertEquals(Labels.newGame, midlet.messageScreen.selectedLine());
        assertTrue(System.currentTimeMillis() - started < 3000);
    }

    /**
     * Paints the canvas into an image of its size and returns the top-left pixel's RGB, without
     * alpha.
     */
    private static int cornerColour(GameCanvas canvas) {
        Image image = Image.createImage(GameCanvas.width, GameCanvas.height);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
