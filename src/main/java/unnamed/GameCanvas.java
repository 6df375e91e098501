package unnamed;

import com.sorrent.game.GameMIDletZUMA;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that shows the loading splash frames and the gameplay, and owns the left and right
 * softkey slots that MessageScreen forwards to. In gameplay it drives the frame loop by queuing
 * itself with Display.callSerially. During a loading stage it runs once on its own thread.
 */
public final class GameCanvas extends Canvas implements Runnable {
    
    /** Reference to the parent MIDlet. */
    private GameMIDletZUMA midlet;
    
    /** Reference to the game state that handles gameplay logic and rendering. */
    private GameState gameState;
    
    /** Time of the last hideNotify call, used to debounce pausing. */
    private static long lastHideTime = 0;
    
    /** Whether the game is currently paused. */
    public static boolean paused;
    
    /** Whether a softkey was recently pressed (prevents double handling). */
    public static boolean softKeyPressed = false;
    
    /** Clipping region bounds for rendering. */
    public static int clipWidth, clipHeight;
    
    /** Full canvas dimensions. */
    public static int width, height;
    
    /** Default font used for UI elements. */
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    
    /** Current canvas mode: 0 = idle, 1 = splash image, 2 = gameplay. */
    public int mode = 0;
    
    /** Static flag indicating if loading is in progress. */
    public static boolean loading = false;
    
    /** Current loading stage being processed. */
    private int loadStage;
    
    /** Time to wait between loading stages in milliseconds. */
    private int waitTime;
    
    /** Image currently being displayed during loading. */
    public Image frameImage;
    
    /** Command bound to left softkey. */
    private Command leftCommand;
    
    /** Command bound to right softkey. */
    private Command rightCommand;
    
    /** Command currently being processed (prevents re-entrant handling). */
    private Command pendingCommand;
    
    /** Font used for softkey labels. */
    private Font currentFont;

    /**
     * Constructor - initializes the game canvas in full-screen mode.
     * 
     * @param midlet Reference to the parent MIDlet
     */
    public GameCanvas(GameMIDletZUMA midlet) {
        this.midlet = midlet;
        // While loading is true, paint draws the LoadingScreen logo and progress bar instead of
        // any mode; beginLoad clears it.
        loading = true;
        setFullScreenMode(true);
        Display.getDisplay(this.midlet).setCurrent(this);
    }

    /**
     * Attaches the game state and message screen to this canvas.
     * 
     * @param gameState The game state to render
     * @param midlet Reference to the parent MIDlet
     * @param messageScreen The message screen for dialogs
     */
    public final void attach(GameState gameState, GameMIDletZUMA midlet, MessageScreen messageScreen) {
        setFullScreenMode(true);
        currentFont = defaultFont;
        // Sizes are kept in statics. The clip size comes from the message screen, so the game area
        // and the softkey bar use that screen's dimensions.
        width = getWidth();
        height = getHeight();
        clipWidth = messageScreen.width;
        clipHeight = messageScreen.height;
        messageScreen.gameCanvas = this;
        this.midlet = midlet;
        // A null gameState keeps the one attached earlier.
        if (gameState != null) {
            this.gameState = gameState;
        }
    }

    /**
     * Activates the game state and binds it to this canvas.
     */
    public final void startGame() {
        gameState.setActive(true);
        gameState.bindCanvas(this);
    }

    /**
     * Advances loading to the next stage.
     * Called after each loading stage completes.
     */
    public final synchronized void advanceLoading() {
        // Blocks the caller, polling every 50 ms, while midlet.loadingBusy is set. The method is
        // synchronized, so a second caller waits behind the first.
        while (midlet.loadingBusy) {
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }
        // Phases 0 and 1 each show one splash image on a fresh loader thread that waits up to 3000
        // ms. The next phase ends loading. Phase -1 marks loading as done, so later calls return
        // at once.
        if (midlet.loadPhase == 0) {
            frameImage = GameMIDletZUMA.resources.loadImage(3);
            midlet.loadPhase++;
            beginLoad(-1, 3000);
        } else if (midlet.loadPhase == 1) {
            frameImage = GameMIDletZUMA.resources.loadImage(2);
            midlet.loadPhase++;
            beginLoad(-1, 3000);
        } else if (midlet.loadPhase == -1) {
            return;
        } else {
            midlet.loadPhase = -1;
            try {
                // Wakes a loader thread still inside wait(waitTime) in run, so it stops waiting
                // before its timeout.
                synchronized (this) {
                    notifyAll();
                }
            } catch (Exception e) {
            }
            midlet.refreshCanvas();
        }
    }

    /**
     * Thread entry point - handles both loading stages and game loop.
     */
    public final void run() {
        // Mode 1 is a one-shot loader thread started by beginLoad. It preloads the stage, paints
        // the frame, waits up to waitTime ms, then advances the phase.
        if (mode == 1) {
            try {
                if (loadStage >= 0) {
                    GameMIDletZUMA.preload(loadStage);
                }
                repaint();
                serviceRepaints();
                synchronized (this) {
                    wait(waitTime);
                }
                // keyPressed sets skipWait when it has already advanced the phase itself. The
                // waiting thread consumes the flag instead of advancing a second time.
                if (midlet.skipWait) {
                    midlet.skipWait = false;
                } else {
                    advanceLoading();
                }
                return;
            } catch (Exception e) {
                return;
            }
        }
        try {
            // One game loop step on the event thread. Example: frames at 1000 ms and 1050 ms give
            // deltaTime 50.
            long currentTime = System.currentTimeMillis();
            gameState.deltaTime = currentTime - gameState.lastFrameTime;
            gameState.lastFrameTime = currentTime;
            gameState.frameCount++;
            gameState.update();
            // Each frame queues the next one. Once paused, the chain stops, and only unpause
            // restarts it.
            if (!paused) {
                GameMIDletZUMA.display.callSerially(this);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears all input and pauses the game.
     */
    public final void clearInput() {
        // Clears every key mask so that no press or hold carries over the pause.
        if (gameState != null) {
            gameState.pressedKeys = 0;
            gameState.heldKeys = 0;
            gameState.releasedKeys = 0;
        }
        paused = true;
    }

    /**
     * Resumes the game from a paused state.
     */
    public final void resumeGame() {
        if (paused) {
            // Resets the frame clock so the first deltaTime after resuming excludes the paused
            // time. Without this, a 10 s pause would yield a deltaTime of about 10000 ms.
            gameState.lastFrameTime = System.currentTimeMillis();
            unpause();
        }
    }

    /**
     * Checks if the game is currently paused.
     * 
     * @return true if paused
     */
    public final boolean isPaused() {
        return paused;
    }

    /**
     * Unpauses the game and schedules the game loop to continue.
     */
    public final void unpause() {
        paused = false;
        // Paints once before queuing the loop again.
        repaint();
        serviceRepaints();
        GameMIDletZUMA.display.callSerially(this);
    }

    /**
     * Renders the current game state or loading screen to the graphics context.
     * 
     * @param g The Graphics context to draw to
     */
    public final void paint(Graphics g) {
        try {
            // Draws one of three screens: the loading overlay, the mode 1 splash frame centered, or
            // the game plus the softkey bar. Exceptions are dropped, so paint never throws to the
            // platform.
            if (loading) {
                g.setColor(0x00000000);
                g.fillRect(0, 0, getWidth(), getHeight());
                if (LoadingScreen.logo != null) {
                    g.drawImage(LoadingScreen.logo, getWidth() >> 1, (getHeight() >> 1) - (LoadingScreen.logo.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
                }
                if (LoadingScreen.progressBar != null) {
                    LoadingScreen.progressBar.draw(g, 16, (getHeight() >> 1) + (LoadingScreen.logo != null ? LoadingScreen.logo.getHeight() >> 2 : 0), getWidth() - 32, 12);
                }
            } else if (mode == 1) {
                if (midlet.loadPhase == 1) {
                    g.setColor(0x00000000);
                } else {
                    g.setColor(0x00CD0000);
                }
                g.fillRect(0, 0, width, height);
                g.drawImage(frameImage, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                if (mode == 2) {
                    // Game drawing is limited to the clip size taken from MessageScreen. The clip
                    // is widened again before the softkey bar is drawn. While paused, only the bar
                    // is drawn.
                    g.setClip(0, 0, clipWidth, clipHeight);
                    if (!paused) {
                        gameState.render(g);
                    }
                }
                g.setClip(0, 0, width, height);
                drawSoftKeys(g, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resets the canvas to its initial state.
     */
    public final void reset() {
        paused = false;
        mode = 0;
    }

    /**
     * Called when the canvas is hidden (e.g., for incoming call).
     */
    public final void hideNotify() {
        GameMIDletZUMA.activeMenu = null;
        GameMIDletZUMA.hidden = false;
        // Pauses only when more than 150 ms have passed since the previous hide and
        // gameState.releasedKeys is nonzero. The time is recorded on every call, so hides in
        // rapid succession do not pause.
        if (System.currentTimeMillis() - lastHideTime > 150L && gameState.releasedKeys != 0) {
            midlet.pauseApp();
        }
        lastHideTime = System.currentTimeMillis();
    }

    /**
     * Called when the canvas becomes visible.
     */
    public final void showNotify() {
        // Restarts a paused loop only under the same releasedKeys condition that hideNotify checks;
        // a running loop is left alone, so no second chain of frames starts.
        if (paused && gameState.releasedKeys != 0) {
            unpause();
        }
    }

    /**
     * Handles key press events.
     * 
     * @param keyCode The key code that was pressed
     */
    public final void keyPressed(int keyCode) {
        try {
            // Softkeys are handled first, so commands still work while paused. All other keys are
            // ignored while paused.
            if (dispatchCommand(keyCode, this)) {
                return;
            }
            if (paused) {
                return;
            }
            // Mode 0 ignores every non-softkey key. In mode 1, game action FIRE or KEY_NUM5 ends
            // the current splash wait.
            if (mode == 1 && (FIRE == getGameAction(keyCode) || KEY_NUM5 == keyCode)) {
                // Fire or the '5' key during loading skips the wait
                midlet.skipWait = true;
                advanceLoading();
            } else if (mode != 1 && mode != 0) {
                // Translate key to game action and set pressed/held flags
                int gameAction = getGameAction(keyCode);
                
                // '#' also sets bit 0x8000 below, so the game sees the press as well.
                if (keyCode == KEY_POUND) {
                    // '#' stops the current sound and re-enables music and sound
                    GameMIDletZUMA.sound.stop();
                    midlet.setMusic(true);
                    midlet.setSound(true);
                }
                
                // Bit layout shared with keyReleased: UP 1, DOWN 2, LEFT 4, RIGHT 8, FIRE 0x10,
                // keys '1' to '9' 0x20 to 0x2000, '0' 0x4000, '#' 0x8000, '*' 0x10000. pressedKeys
                // and heldKeys only gain bits here.
                switch (gameAction) {
                    case UP:
                        gameState.pressedKeys |= 1;
                        gameState.heldKeys |= 1;
                        break;
                    case LEFT:
                        gameState.pressedKeys |= 4;
                        gameState.heldKeys |= 4;
                        break;
                    case RIGHT:
                        gameState.pressedKeys |= 8;
                        gameState.heldKeys |= 8;
                        break;
                    case DOWN:
                        gameState.pressedKeys |= 2;
                        gameState.heldKeys |= 2;
                        break;
                    case FIRE:
                        gameState.pressedKeys |= 0x10;
                        gameState.heldKeys |= 0x10;
                        break;
                }
                
                // Also map the keypad keys directly
                switch (keyCode) {
                    // Where the device maps a digit key to a game action, both switches apply. For
                    // instance, if '5' maps to FIRE, both 0x10 and 0x200 are set.
                    case KEY_NUM1:
                        gameState.pressedKeys |= 0x20;
                        gameState.heldKeys |= 0x20;
                        break;
                    case KEY_NUM2:
                        gameState.pressedKeys |= 0x40;
                        gameState.heldKeys |= 0x40;
                        break;
                    case KEY_NUM3:
                        gameState.pressedKeys |= 0x80;
                        gameState.heldKeys |= 0x80;
                        break;
                    case KEY_NUM4:
                        gameState.pressedKeys |= 0x100;
                        gameState.heldKeys |= 0x100;
                        break;
                    case KEY_NUM5:
                        gameState.pressedKeys |= 0x200;
                        gameState.heldKeys |= 0x200;
                        break;
                    case KEY_NUM6:
                        gameState.pressedKeys |= 0x400;
                        gameState.heldKeys |= 0x400;
                        break;
                    case KEY_NUM7:
                        gameState.pressedKeys |= 0x800;
                        gameState.heldKeys |= 0x800;
                        break;
                    case KEY_NUM8:
                        gameState.pressedKeys |= 0x1000;
                        gameState.heldKeys |= 0x1000;
                        break;
                    case KEY_NUM9:
                        gameState.pressedKeys |= 0x2000;
                        gameState.heldKeys |= 0x2000;
                        break;
                    case KEY_NUM0:
                        gameState.pressedKeys |= 0x4000;
                        gameState.heldKeys |= 0x4000;
                        break;
                    case KEY_STAR:
                        gameState.pressedKeys |= 0x10000;
                        gameState.heldKeys |= 0x10000;
                        break;
                    case KEY_POUND:
                        gameState.pressedKeys |= 0x8000;
                        gameState.heldKeys |= 0x8000;
                        break;
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Handles key release events.
     * 
     * @param keyCode The key code that was released
     */
    public final void keyReleased(int keyCode) {
        try {
            // Releases are ignored in modes 0 and 1. A release sets the bit in releasedKeys and
            // clears the same bit in heldKeys; pressedKeys is left alone. releasedKeys bits build
            // up until clearInput or the game state resets them.
            if (mode == 1 || mode == 0) {
                return;
            }
            
            // Clear held and set released flags
            int gameAction = getGameAction(keyCode);
            
            switch (gameAction) {
                case UP:
                    gameState.releasedKeys |= 1;
                    gameState.heldKeys &= ~1;
                    break;
                case LEFT:
                    gameState.releasedKeys |= 4;
                    gameState.heldKeys &= ~4;
                    break;
                case RIGHT:
                    gameState.releasedKeys |= 8;
                    gameState.heldKeys &= ~8;
                    break;
                case DOWN:
                    gameState.releasedKeys |= 2;
                    gameState.heldKeys &= ~2;
                    break;
                case FIRE:
                    gameState.releasedKeys |= 0x10;
                    gameState.heldKeys &= ~0x10;
                    break;
            }
            
            // Also handle the keypad keys
            switch (keyCode) {
                case KEY_NUM1:
                    gameState.releasedKeys |= 0x20;
                    gameState.heldKeys &= ~0x20;
                    break;
                case KEY_NUM2:
                    gameState.releasedKeys |= 0x40;
                    gameState.heldKeys &= ~0x40;
                    break;
                case KEY_NUM3:
                    gameState.releasedKeys |= 0x80;
                    gameState.heldKeys &= ~0x80;
                    break;
                case KEY_NUM4:
                    gameState.releasedKeys |= 0x100;
                    gameState.heldKeys &= ~0x100;
                    break;
                case KEY_NUM5:
                    gameState.releasedKeys |= 0x200;
                    gameState.heldKeys &= ~0x200;
                    break;
                case KEY_NUM6:
                    gameState.releasedKeys |= 0x400;
                    gameState.heldKeys &= ~0x400;
                    break;
                case KEY_NUM7:
                    gameState.releasedKeys |= 0x800;
                    gameState.heldKeys &= ~0x800;
                    break;
                case KEY_NUM8:
                    gameState.releasedKeys |= 0x1000;
                    gameState.heldKeys &= ~0x1000;
                    break;
                case KEY_NUM9:
                    gameState.releasedKeys |= 0x2000;
                    gameState.heldKeys &= ~0x2000;
                    break;
                case KEY_NUM0:
                    gameState.releasedKeys |= 0x4000;
                    gameState.heldKeys &= ~0x4000;
                    break;
                case KEY_STAR:
                    gameState.releasedKeys |= 0x10000;
                    gameState.heldKeys &= ~0x10000;
                    break;
                case KEY_POUND:
                    gameState.releasedKeys |= 0x8000;
                    gameState.heldKeys &= ~0x8000;
                    break;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Starts a loading stage.
     * 
     * @param stageId The resource ID to preload (-1 for no preload)
     * @param waitTimeMs Time to wait after preloading
     */
    public final void beginLoad(int stageId, int waitTimeMs) {
        // Clearing loading switches paint from the loading overlay to the mode 1 splash.
        loading = false;
        Display.getDisplay(midlet).setCurrent(this);
        loadStage = stageId;
        waitTime = waitTimeMs;
        mode = 1;
        // With a zero or negative wait, no thread starts, and the stage advances only by a FIRE or
        // '5' key press.
        if (waitTimeMs > 0) {
            new Thread(this).start();
        }
    }

    /**
     * Clears both softkey commands.
     */
    public final void clearCommands() {
        rightCommand = null;
        leftCommand = null;
    }

    /**
     * Adds a command, assigning to left or right softkey based on priority.
     * Priority 1000 = left, 2000 = right.
     * 
     * @param cmd The command to add
     */
    public final void addCommand(Command cmd) {
        // A null command is ignored. Priorities other than 1000 and 2000 are dropped. A later
        // command with the same priority replaces the earlier one.
        if (cmd != null) {
            int priority = cmd.getPriority();
            if (priority == 1000) {
                leftCommand = cmd;
                return;
            }
            if (priority == 2000) {
                rightCommand = cmd;
            }
        }
    }

    /**
     * Removes a command from its softkey slot.
     * 
     * @param cmd The command to remove
     */
    public final void removeCommand(Command cmd) {
        // Compares by identity. A command held in neither slot is ignored.
        if (leftCommand == cmd) {
            leftCommand = null;
        }
        if (rightCommand == cmd) {
            rightCommand = null;
        }
    }

    /**
     * Sets the command listener (no-op, using custom dispatch).
     * 
     * @param listener The command listener
     */
    public final void setCommandListener(CommandListener listener) {
    }

    /**
     * Dispatches a key press to a softkey command.
     * 
     * @param keyCode The key code to check
     * @param source The displayable that should receive the command
     * @return true if a command was dispatched
     */
    public final boolean dispatchCommand(int keyCode, Displayable source) {
        Command command = null;
        softKeyPressed = false;
        
        // Only key codes -1 and -4 are treated as softkeys here, and only the press at hand sets
        // softKeyPressed.
        switch (keyCode) {
            case -1:
                command = leftCommand;
                softKeyPressed = true;
                break;
            case -4:
                command = rightCommand;
                softKeyPressed = true;
                break;
        }
        
        // During gameplay a softkey press with no command bound is consumed
        if (!paused && mode == 2 && softKeyPressed && command == null) {
            softKeyPressed = false;
            return true;
        }
        
        // Fire the command if found
        if (command != null && pendingCommand == null) {
            pendingCommand = command;
            midlet.commandAction(pendingCommand, source);
            pendingCommand = null;
            return true;
        }
        
        return false;
    }

    /**
     * Draws soft key labels at bottom of screen.
     * Can draw either across the full width or inset by a margin.
     * 
     * @param gfx The Graphics context to draw to
     * @param fullScreen true for full width, false for an inset bar
     */
    public final void drawSoftKeys(Graphics gfx, boolean fullScreen) {
        // Draws a 16 px bar at the bottom of the clip area. Example with clipWidth 176 and
        // clipHeight 208: inset gives x 8, y 184, width 160; full gives x 0, y 192, width 176.
        int margin = fullScreen ? 0 : 8;
        int barWidth = clipWidth - margin * 2;
        int barY = clipHeight - (16 + margin);
        gfx.setClip(margin, barY, barWidth, 16);
        // When paused in full-screen, the bar is plain black and no labels are drawn.
        if (paused && fullScreen) {
            gfx.setColor(0x000000);
        } else {
            gfx.setColor(0x000050A0);
        }
        gfx.fillRect(margin, barY, barWidth, 16);
        if (paused && fullScreen) {
            return;
        }
        
        String leftText = null;
        String rightText = null;
        if (leftCommand != null) {
            leftText = leftCommand.getLabel();
        }
        if (rightCommand != null) {
            rightText = rightCommand.getLabel();
        }
        
        if (leftText != null) {
            gfx.setFont(currentFont);
            gfx.setColor(0x00FFFFFF);
            gfx.drawString(leftText, margin + 3, barY + 2, Graphics.TOP | Graphics.LEFT);
        }
        if (rightText != null) {
            gfx.setFont(currentFont);
            gfx.setColor(0x00FFFFFF);
            // The right label is right-anchored 3 px inside the bar's right edge.
            gfx.drawString(rightText, clipWidth - 3 - margin, barY + 2, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
