/*
 * Checks, from the main menu of a fresh MIDlet, how MessageScreen's lists and help text answer
 * keys, how the Sound entry switches the music, how Exit ends the MIDlet, how text wraps and which
 * commands the softkeys reach. Private fields are read through Phone.field.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sorrent.game.GameMIDletZUMA;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    private GameMIDletZUMA midlet;
    private MessageScreen screen;

    @Before
    public void startAtTheMainMenu() throws Exception {
        midlet = Phone.mainMenu();
        screen = midlet.messageScreen;
    }

    @Test
    public void fireAndTheLeftSoftkeyCarryOutTheHighlightedEntry() throws Exception {
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(Labels.help, screen.selectedLine());
        Phone.press(Phone.UP);
        assertEquals(Labels.sound, screen.selectedLine());
        // DOWN and FIRE open Help, whose Back sits on both the right softkey and FIRE. Back at the
        // main menu the highlight is on New game again, so DOWN twice and the left softkey reopen
        // Help.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertSame(midlet.fireCommand, midlet.rightCommand);
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
        assertSame(midlet.fireCommand, midlet.rightCommand);
        assertEquals(Labels.back, midlet.rightCommand.getLabel());
    }

    @Test
    public void helpScrollsDownAndBackUpAndFireGoesBack() throws Exception {
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        for (int i = 0; i < 40; i++) {
            Phone.press(Phone.DOWN);
        }
        assertTrue(Phone.field(screen, "selected") > 0);
        for (int i = 0; i < 40; i++) {
            Phone.press(Phone.UP);
        }
        assertEquals(0, Phone.field(screen, "selected"));
        Phone.press(Phone.FIRE);
        assertEquals(Labels.selectLabel, midlet.leftCommand.getLabel());
        assertEquals(Labels.newGame, screen.selectedLine());
    }

    @Test
    public void theSoundEntrySwitchesMusicAndSoundAndItsSecondLine() throws Exception {
        assertEquals(Player.STARTED, GameMIDletZUMA.sound.player.getState());
        // Sound off stops the player (STARTED to PREFETCHED). The list is rebuilt with the
        // highlight on its first entry, so DOWN twice reaches Help and UP goes back to Sound.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertFalse(GameMIDletZUMA.soundOn);
        assertEquals(Player.PREFETCHED, GameMIDletZUMA.sound.player.getState());
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(Labels.help, screen.selectedLine());
        Phone.press(Phone.UP, Phone.FIRE);
        assertTrue(GameMIDletZUMA.soundOn);
        assertEquals(Player.STARTED, GameMIDletZUMA.sound.player.getState());
    }

    @Test
    public void exitEndsTheMidletAndItsMusic() throws Exception {
        // On the main menu the right softkey is Exit; the test polls up to 50 × 20 ms = 1 s for
        // the current MIDlet to change.
        Phone.access().keyPressed(Phone.SOFT_RIGHT);
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(20);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertTrue(GameMIDletZUMA.sound.player.getState() != Player.STARTED);
    }

    @Test
    public void wrapTextBreaksAtSpacesCutsLongWordsAndKeepsNewlines() {
        Font font = MessageScreen.bodyFont;
        // A width that takes "AB C" breaks "AB CD" at the space, and a word wider than the line is
        // cut, "ABCDEF" into "ABC" and "DEF". An empty line between newlines is kept, and a
        // trailing newline adds none.
        assertArrayEquals(new String[] {"AB", "CD"}, MessageScreen.wrapText("AB CD", font.stringWidth("AB C"), font));
        assertArrayEquals(new String[] {"ABC", "DEF"}, MessageScreen.wrapText("ABCDEF", font.stringWidth("ABC"), font));
        assertArrayEquals(new String[] {"A", "", "B"}, MessageScreen.wrapText("A\n\nB\n", 100, font));
    }

    @Test
    public void splitItemsAreOneEntryAndDownStopsAtTheLastOne() throws Exception {
        screen.showList(Labels.selectLabel, new String[] {"A", "B\nb", "C\nc", "D"}, false);
        screen.setLayout(true);
        for (int i = 0; i < 6; i++) {
            screen.keyPressed(Phone.DOWN);
        }
        // Every line counts (A 0, B 1, b 2, C 3, c 4, D 5), so six DOWNs stop at 5. Two UPs go to
        // the first line of C and then to the first line of B.
        assertEquals(5, screen.selectedLineIndex());
        assertEquals("D", screen.selectedLine());
        screen.keyPressed(Phone.UP);
        screen.keyPressed(Phone.UP);
        assertEquals(1, screen.selectedLineIndex());
        assertEquals("B", screen.selectedLine());
    }

    @Test
    public void downInTextStopsWhenTheLastPageIsFull() throws Exception {
        String[] lines = new String[30];
        java.util.Arrays.fill(lines, "line");
        screen.showList(null, lines, true);
        screen.setLayout(false);
        for (int i = 0; i < 40; i++) {
            screen.keyPressed(Phone.DOWN);
        }
        assertEquals(30 - Phone.field(screen, "visibleLines"), Phone.field(screen, "selected"));
    }

    @Test
    public void softkeysTakeTheCommandsOfPriority1000And2000() {
        GameCanvas canvas = midlet.canvas;
        // Commands are cleared first. -1 reaches only priority 1000 and -4 only priority 2000,
        // priority 1500 reaches neither, and FIRE is no softkey.
        canvas.clearCommands();
        Command left = new Command("L", Command.SCREEN, 1000);
        screen.addCommand(left);
        screen.addCommand(new Command("M", Command.SCREEN, 1500));
        assertTrue(canvas.dispatchCommand(-1, screen));
        assertFalse(canvas.dispatchCommand(-4, screen));
        screen.addCommand(new Command("R", Command.SCREEN, 2000));
        screen.removeCommand(left);
        assertFalse(canvas.dispatchCommand(-1, screen));
        assertTrue(canvas.dispatchCommand(-4, screen));
        assertFalse(canvas.dispatchCommand(Phone.FIRE, screen));
    }
}
