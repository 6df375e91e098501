package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game: a marker that the held direction keys move inside the clip area. GameCanvas times the
 * frames, fills the key masks, calls update once a frame and render when it paints.
 */
public final class GameState {

    /** Side of the marker in pixels, and its speed in pixels a second. */
    private static final int SIZE = 8, SPEED = 60;

    /** Milliseconds since the previous frame, and the time of the last frame. */
    public long deltaTime, lastFrameTime = System.currentTimeMillis();

    /** Frames run so far. */
    public int frameCount;

    /**
     * Key masks, bits as in GameCanvas.keyPressed: pressed since the last frame, held now, and
     * released since GameCanvas.clearInput.
     */
    public int pressedKeys, heldKeys, releasedKeys;

    private boolean active;

    private GameCanvas canvas;

    /** Marker offset from the centre of the game area, in thousandths of a pixel. */
    long x, y;

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void bindCanvas(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * One frame: moves the marker by the held direction keys, consumes the presses and repaints.
     * The game area is the clip area above the 16 px softkey bar.
     */
    public final void update() {
        if (!active) {
            return;
        }
        // Thousandths of a pixel for this frame: milliseconds times pixels a second. A 20 ms frame
        // gives 1200, or 1.2 px.
        long step = deltaTime * SPEED;
        // Right (bit 3) minus left (bit 2), each 0 or 1, so holding both cancels out.
        x = clamp(x + step * (((heldKeys >> 3) & 1) - ((heldKeys >> 2) & 1)), GameCanvas.clipWidth);
        // Down (bit 1) minus up (bit 0). The height leaves out the 16 px softkey bar.
        y = clamp(y + step * (((heldKeys >> 1) & 1) - (heldKeys & 1)), GameCanvas.clipHeight - 16);
        // Presses last one frame. Held and released bits are left for others to clear.
        pressedKeys = 0;
        canvas.repaint();
    }

    private static long clamp(long offset, int areaSize) {
        // Half the free room, in thousandths. A 176 px wide area allows ±84000, so the 8 px marker
        // reaches each edge and goes no further.
        long limit = (areaSize - SIZE) * 500L;
        return Math.max(-limit, Math.min(limit, offset));
    }

    /**
     * Clears the game area and draws the marker.
     */
    public final void render(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, GameCanvas.clipWidth, GameCanvas.clipHeight);
        g.setColor(0x00E8E800);
        // Division truncates toward zero, so the marker moves in whole pixels.
        g.fillRect(((GameCanvas.clipWidth - SIZE) >> 1) + (int) (x / 1000),
                ((GameCanvas.clipHeight - 16 - SIZE) >> 1) + (int) (y / 1000), SIZE, SIZE);
    }
}
