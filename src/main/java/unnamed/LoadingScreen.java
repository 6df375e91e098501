package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What GameCanvas draws while loading: the logo, and a progress bar of the resources loaded.
 */
public final class LoadingScreen {

    /** Logo drawn above the bar (null until it is loaded). */
    public static Image logo;

    /** The bar (null until loading starts). */
    public static LoadingScreen progressBar;

    /** Steps done, out of total. */
    public int done;
    private int total;

    public LoadingScreen(int total) {
        this.total = total;
    }

    /**
     * Draws an outlined bar, filled in proportion to the steps done.
     */
    public final void draw(Graphics g, int x, int y, int width, int height) {
        g.setColor(0x00E8E800);
        g.drawRect(x, y, width, height);
        // The fill sits 2 px inside the outline. done is multiplied before dividing, so 1 of 2
        // steps at width 100 fills 48 px. total must not be zero.
        g.fillRect(x + 2, y + 2, (width - 3) * done / total, height - 3);
    }
}
