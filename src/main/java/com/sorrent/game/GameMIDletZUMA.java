package com.sorrent.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameState;
import unnamed.Labels;
import unnamed.LoadingScreen;
import unnamed.Menu;
import unnamed.MessageScreen;
import unnamed.Resources;
import unnamed.Sound;

/**
 * The game's MIDlet. The first startApp builds the screens, loads the resources behind the loading
 * screen and runs the splash frames; then it shows the menus, the help text and the game, and
 * carries out their commands.
 */
public class GameMIDletZUMA extends MIDlet implements CommandListener, Runnable {

    /** Screens the MIDlet can be on. Each help screen follows the menu that opens it. */
    private static final int MAIN_MENU = 0, MAIN_HELP = 1, PAUSE_MENU = 2, PAUSE_HELP = 3, GAME = 4;

    /** Resource ids: the loading logo, and the splash frames preloaded behind it. */
    private static final int LOGO = 1;
    /**
     * Loaded in this order behind the logo. The progress bar has one step for each id, so its
     * total is 2.
     */
    private static final int[] PRELOADED = {3, 2};

    public static Display display;
    public static Resources resources;
    public static Sound sound;

    /** The menu being shown, or null. */
    public static Menu activeMenu;

    public static boolean hidden;
    public static boolean soundOn = true;
    private boolean musicOn = true;

    public volatile GameCanvas canvas;
    public MessageScreen messageScreen;
    public GameState gameState;

    /** Set while resources are being loaded; GameCanvas.advanceLoading waits for it. */
    public boolean loadingBusy;

    /** Splash frame being shown (see GameCanvas.advanceLoading), and whether a key skipped it. */
    public int loadPhase;
    public boolean skipWait;

    /** The screen the MIDlet is on. */
    public int screenState;

    /** Commands of the screen shown: the two softkeys, and FIRE in text. */
    public Command leftCommand, rightCommand, fireCommand;

    private Menu menu = new Menu();
    private Command selectCommand = new Command(Labels.selectLabel, Command.OK, 1000);
    private Command menuCommand = new Command(Labels.menu, Command.SCREEN, 1000);
    private Command exitCommand = new Command(Labels.exit, Command.EXIT, 2000);
    private Command backCommand = new Command(Labels.back, Command.BACK, 2000);
    private Command resumeCommand = new Command(Labels.resume, Command.SCREEN, 2000);

    /**
     * Builds and loads everything on the first call; a call after pauseApp builds nothing again.
     */
    protected void startApp() {
        // Only the first call sets messageScreen. A later call, after pauseApp, returns at once
        // and keeps the game and screens as they are.
        if (messageScreen != null) {
            return;
        }
        display = Display.getDisplay(this);
        resources = new Resources();
        sound = new Sound("/music.mid");
        messageScreen = new MessageScreen(this);
        gameState = new GameState();
        // The canvas shows itself as it is made, and the event thread runs its showNotify, which
        // needs the game state. Made and attached on that thread, it is attached before then.
        display.callSerially(this);
        // Polls until run has made and attached the canvas on the event thread. canvas is
        // volatile, so this thread sees the write.
        while (canvas == null) {
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }
        LoadingScreen.logo = resources.loadImage(LOGO);
        LoadingScreen.progressBar = new LoadingScreen(PRELOADED.length);
        // Stays true through the whole loop, so advanceLoading cannot leave the loading screen
        // before every id is loaded.
        loadingBusy = true;
        for (int i = 0; i < PRELOADED.length; i++) {
            preload(PRELOADED[i]);
            // One step for each loaded id. The repaint shows the bar's new length.
            LoadingScreen.progressBar.done = i + 1;
            canvas.repaint();
        }
        loadingBusy = false;
        // Called only after loadingBusy is cleared, so the splash frames can start.
        canvas.advanceLoading();
    }

    /**
     * Makes the canvas and attaches it at once, on the event thread (see startApp).
     */
    public void run() {
        GameCanvas made = new GameCanvas(this);
        made.attach(gameState, this, messageScreen);
        // Set last, so the poll in startApp ends only once the canvas is attached.
        canvas = made;
    }

    /**
     * Loads the image with the given resource id ahead of use.
     */
    public static void preload(int id) {
        resources.loadImage(id);
    }

    /**
     * Pauses a game under way and shows the pause menu.
     */
    public void pauseApp() {
        // Only a game under way is paused. On any other screen this does nothing.
        if (screenState == GAME) {
            canvas.clearInput();
            show(PAUSE_MENU);
        }
    }

    protected void destroyApp(boolean unconditional) {
        sound.stop();
    }

    /**
     * Shows the screen the MIDlet is on again.
     */
    public void refreshCanvas() {
        show(screenState);
    }

    public void setMusic(boolean on) {
        musicOn = on;
        if (on) {
            sound.play();
        } else {
            sound.stop();
        }
    }

    public void setSound(boolean on) {
        soundOn = on;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND || c == selectCommand) {
            // The entry stays pending for the whole choice, so MessageScreen drops keys until it
            // has been carried out.
            menu.pending = messageScreen.selectedLine();
            choose(menu.pending);
            menu.pending = null;
        } else if (c == backCommand) {
            // Each help screen follows its menu, so one less goes back: MAIN_HELP to MAIN_MENU,
            // PAUSE_HELP to PAUSE_MENU.
            show(screenState - 1);
        } else if (c == menuCommand) {
            pauseApp();
        } else if (c == resumeCommand) {
            resume();
        } else if (c == exitCommand) {
            exit();
        }
    }

    /**
     * Carries out the menu entry whose first line is given.
     */
    private void choose(String entry) {
        if (entry.equals(Labels.newGame)) {
            gameState = new GameState();
            canvas.attach(gameState, this, messageScreen);
            canvas.mode = 2;
            canvas.startGame();
            show(GAME);
            canvas.unpause();
        } else if (entry.equals(Labels.sound)) {
            // Music and sound switch together, both from soundOn. Showing the same screen again
            // redraws the entry's second line.
            boolean on = !soundOn;
            setMusic(on);
            setSound(on);
            show(screenState);
        } else if (entry.equals(Labels.help)) {
            // One more opens the help that follows this menu: MAIN_MENU to MAIN_HELP, PAUSE_MENU
            // to PAUSE_HELP.
            show(screenState + 1);
        } else if (entry.equals(Labels.resume)) {
            resume();
        } else if (entry.equals(Labels.mainMenu)) {
            canvas.reset();
            show(MAIN_MENU);
        } else if (entry.equals(Labels.exit)) {
            exit();
        }
    }

    private void resume() {
        show(GAME);
        canvas.resumeGame();
    }

    private void exit() {
        // Stops the music before the MIDlet reports itself destroyed.
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Makes state the screen the MIDlet is on, and shows it with its commands.
     */
    private void show(int state) {
        screenState = state;
        // Cleared here and set again only for the two menus, so it is null on help and in the
        // game.
        activeMenu = null;
        if (state == GAME) {
            setCommands(menuCommand, null, null);
            display.setCurrent(canvas);
            return;
        }
        // MAIN_MENU and MAIN_HELP are the two screens below PAUSE_MENU.
        boolean main = state < PAUSE_MENU;
        if (state == MAIN_HELP || state == PAUSE_HELP) {
            messageScreen.showMessage(Labels.help, Labels.helpText);
            messageScreen.setLayout(main);
            // Back sits on the right softkey and on FIRE. The left softkey is unbound.
            setCommands(null, backCommand, backCommand);
        } else {
            activeMenu = menu;
            String soundEntry = Labels.sound + "\n" + (soundOn ? Labels.on : Labels.off);
            messageScreen.showList(Labels.selectLabel, main
                    ? new String[] {Labels.newGame, soundEntry, Labels.help, Labels.exit}
                    : new String[] {Labels.resume, soundEntry, Labels.help, Labels.mainMenu}, false);
            messageScreen.setLayout(main);
            // The right softkey exits from the main menu and resumes from the pause menu.
            setCommands(selectCommand, main ? exitCommand : resumeCommand, null);
            // Only the main menu starts the music. The pause menu leaves it as it is.
            if (main && musicOn) {
                sound.play();
            }
        }
        // Set again, the screen shown would get a hideNotify, which stops the music.
        if (!messageScreen.isShown()) {
            display.setCurrent(messageScreen);
        }
    }

    /**
     * Binds the softkeys (through MessageScreen to GameCanvas's two slots) and FIRE in text.
     */
    private void setCommands(Command left, Command right, Command fire) {
        leftCommand = left;
        rightCommand = right;
        fireCommand = fire;
        messageScreen.resetCommands();
        messageScreen.setCommands(left, right);
    }
}
