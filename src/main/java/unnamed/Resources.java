package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads the images of the jar by numeric id ("/" + id + ".png") and keeps each one once loaded.
 */
public final class Resources {

    private Hashtable images = new Hashtable();

    /**
     * @return the image with the given id, or null when the jar has none
     */
    public final Image loadImage(int id) {
        // Hashtable keys must be objects, so the id is boxed.
        Integer key = new Integer(id);
        Image image = (Image) images.get(key);
        // A missing image is never stored, so each call for it tries the jar again and returns
        // null.
        if (image == null) {
            try {
                image = Image.createImage("/" + id + ".png");
                // Stored once loaded, so later calls return the same Image.
                images.put(key, image);
            } catch (IOException e) {
            }
        }
        return image;
    }
}
