/*
 * Drives the MIDlet in MicroEmulator from the main menu, with keys sent through Phone or with
 * direct calls to the canvas, and checks frames, marker moves, key masks, pausing and music.
 * Statics such as GameCanvas.paused and GameMIDletZUMA.sound are shared by every test in the JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sorrent.game.GameMIDletZUMA;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class GameTest {

    private GameMIDletZUMA midlet;
    private GameCanvas canvas;

    @Before
    public void startAtTheMainMenu() throws Exception {
        midlet = Phone.mainMenu();
        canvas = midlet.canvas;
    }

    @Test
    public void aNewGamesFramesAdvanceAndAHeldKeyMovesTheMarker() throws Exception {
        // New game is highlighted first, so FIRE starts a game, and leaving the main menu leaves
        // the music stopped (PREFETCHED).
        Phone.press(Phone.FIRE);
        assertSame(canvas, Phone.current());
        assertEquals(Labels.menu, midlet.leftCommand.getLabel());
        assertEquals(Player.PREFETCHED, GameMIDletZUMA.sound.player.getState());
        GameState game = midlet.gameState;
        int frames = game.frameCount;
        // RIGHT sets bit 3, which moves x by 60 thousandths of a pixel a millisecond: 200 ms held
        // gives about 12000, and the test asks only for over 5000.
        Phone.access().keyPressed(Phone.RIGHT);
        Thread.sleep(200);
        Phone.access().keyReleased(Phone.RIGHT);
        Phone.settle();
        assertTrue(game.frameCount > frames);
        assertTrue(game.x > 5000);
        long x = game.x;
        Phone.settle();
        assertEquals(x, game.x);
    }

    @Test
    public void menuPausesTheFramesAndResumeRestartsThem() throws Exception {
        // Menu pauses the game, and the pause list opens on Resume.
        Phone.press(Phone.FIRE, Phone.SOFT_LEFT);
        assertTrue(GameCanvas.paused);
        assertSame(midlet.messageScreen, Phone.current());
        assertEquals(Labels.resume, midlet.messageScreen.selectedLine());
        int frames = midlet.gameState.frameCount;
        Thread.sleep(100);
        assertEquals(frames, midlet.gameState.frameCount);
        Phone.press(Phone.FIRE);
        assertSame(canvas, Phone.current());
        assertTrue(midlet.gameState.frameCount > frames);
    }

    @Test
    public void hashTurnsMusicAndSoundBackOn() throws Exception {
        // DOWN and FIRE switch sound off; the list comes back at New game, so the second FIRE
        // starts a game, where '#' switches it back on.
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE);
        assertFalse(GameMIDletZUMA.soundOn);
        Phone.press('#');
        assertTrue(GameMIDletZUMA.soundOn);
        assertEquals(Player.STARTED, GameMIDletZUMA.sound.player.getState());
    }

    @Test
    public void keysSetPressedAndHeldBitsAndReleasesMoveThemToReleased() {
        canvas.mode = 2;
        GameState game = midlet.gameState;
        canvas.keyPressed(Phone.UP);
        // '1' is also the game action GAME_A here, which sets no bit of its own.
        canvas.keyPressed('1');
        // A release clears only the held bit and sets it in releasedKeys, while pressed bits wait
        // for GameState.update to clear them.
        assertEquals(1 | 0x20, game.pressedKeys);
        assertEquals(game.pressedKeys, game.heldKeys);
        canvas.keyReleased(Phone.UP);
        assertEquals(0x20, game.heldKeys);
        assertEquals(1, game.releasedKeys);
        assertEquals(1 | 0x20, game.pressedKeys);
    }

    @Test
    public void hidingPausesOnlyAfterAReleaseAndNotTwiceIn150Ms() throws Exception {
        Phone.press(Phone.FIRE);
        final GameState game = midlet.gameState;
        Thread.sleep(200);
        // FIRE's release may reach the game that its press started.
        game.releasedKeys = 0;
        // hideNotify is expected to pause only when a release is recorded and 150 ms have passed
        // since its last call, and then to clear releasedKeys.
        canvas.hideNotify();
        assertFalse(GameCanvas.paused);
        game.releasedKeys = 8;
        canvas.hideNotify();
        assertFalse(GameCanvas.paused);
        Thread.sleep(200);
        canvas.hideNotify();
        Phone.settle();
        assertTrue(GameCanvas.paused);
        assertEquals(0, game.releasedKeys);
        canvas.showNotify();
        assertTrue(GameCanvas.paused);
        game.releasedKeys = 8;
        canvas.showNotify();
        assertFalse(GameCanvas.paused);
        // Shown again while running, it keeps one chain of frames: one frame between two calls.
        canvas.showNotify();
        Phone.settle();
        final int[] frames = new int[2];
        // Nested callSerially calls read frameCount in consecutive event-thread turns, and a
        // single chain of frames adds exactly one between them.
        GameMIDletZUMA.display.callSerially(new Runnable() {
            public void run() {
                frames[0] = game.frameCount;
                GameMIDletZUMA.display.callSerially(new Runnable() {
                    public void run() {
                        frames[1] = game.frameCount;
                    }
                });
            }
        });
        Phone.settle();
        assertEquals(1, frames[1] - frames[0]);
    }

    @Test
    public void resumingStartsTheClockAfresh() throws Exception {
        Phone.press(Phone.FIRE, Phone.SOFT_LEFT);
        GameState game = midlet.gameState;
        // Held through a 1000 ms pause, RIGHT would add about 60000 if the first frame counted the
        // pause; 50 ms of play adds about 3000, under the 20000 bound.
        game.heldKeys = 8;
        Thread.sleep(1000);
        canvas.resumeGame();
        Thread.sleep(50);
        Phone.settle();
        assertTrue(game.x > 0 && game.x < 20000);
    }
}
