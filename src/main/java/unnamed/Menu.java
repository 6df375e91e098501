package unnamed;

/**
 * A selectable list that the MIDlet shows in MessageScreen.
 */
public final class Menu {

    /** Entry chosen and not yet carried out, or null. MessageScreen drops keys meanwhile. */
    public String pending;
}
