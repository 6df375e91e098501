package unnamed;

/**
 * Every label and text that the screens show.
 */
public final class Labels {

    /** Title of the selectable lists, and the label of the softkey that selects in them. */
    public static final String selectLabel = "Select";

    // Menu entries. The Sound entry takes a second line, on or off.
    public static final String newGame = "New game";
    /**
     * MIDlet.choose matches the highlighted entry's first line against these strings, so each
     * entry label must differ from the others.
     */
    public static final String sound = "Sound";
    /**
     * Second line of the Sound entry, which only shows the setting.
     */
    public static final String on = "On";
    public static final String off = "Off";
    public static final String help = "Help";
    /**
     * Also the main menu's right softkey label.
     */
    public static final String exit = "Exit";
    /**
     * Also the pause menu's right softkey label.
     */
    public static final String resume = "Resume";
    public static final String mainMenu = "Main menu";

    // Softkey labels
    public static final String back = "Back";
    /**
     * Left softkey label during the game. It opens the pause menu.
     */
    public static final String menu = "Menu";

    /** Help text, wrapped and scrolled by MessageScreen. */
    public static final String helpText = "Move the marker with the arrow keys or the joystick. "
            + "It stays inside the playing field.\n"
            + "The left softkey opens the menu, where the game can be resumed or left for the main "
            + "menu. '#' turns music and sound back on.\n"
            + "In lists, UP and DOWN move the highlight, and FIRE or the left softkey selects. "
            + "In this text, UP and DOWN scroll, and FIRE or the right softkey goes back.";
}
