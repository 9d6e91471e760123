/*
 * Holds one image cut into frames and draws a single frame by clipping to it. Frames come either
 * from an even grid (loadImage or setImage, then drawFrame) or from a list of rectangles
 * (loadRects or setRects, then drawRect). A load that fails with IOException leaves the earlier
 * image and sizes in place.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
    public Image image = null;
    public int frameWidth = 0;
    public int frameHeight = 0;
    public int columns = 0;
    public int rows = 0;
    public int frameRects[][] = null;

    public final void loadImage(String path, int columns, int rows) {
        Image loaded = null;

        try {
            loaded = Image.createImage(path);
        } catch (IOException ioexception) {
            loaded = null;
        }
        if (loaded != null) {
            setImage(loaded, columns, rows);
        }
    }

    /**
     * A null image keeps the current one but still recomputes sizes. Integer division drops
     * leftovers, so a 100-pixel-wide image in 3 columns gives frames 33 wide. Zero columns or rows
     * give a size of 0.
     */
    public void setImage(Image newImage, int columns, int rows) {
        if (newImage != null) {
            image = newImage;
        }
        try {
            if (columns != 0 && image != null) {
                frameWidth = image.getWidth() / columns;
            } else {
                frameWidth = 0;
            }
            if (rows != 0 && image != null) {
                frameHeight = image.getHeight() / rows;
            } else {
                frameHeight = 0;
            }
            this.columns = columns;
            this.rows = rows;
        } catch (Exception exception) {
            image = null;
            frameWidth = 0;
            columns = 0;
            rows = 0;
        }
    }

    public final void loadRects(String path, int rects[][]) {
        Image loaded = null;
        try {
            loaded = Image.createImage(path);
        } catch (IOException ioexception) {
            loaded = null;
        }
        if (loaded != null) {
            setRects(loaded, rects);
        }
    }

    /**
     * Each rect is {x, y, width, height} within the image, as drawRect reads it, and the array is
     * kept by reference. Frame sizes become 0, so drawFrame on such a sheet clips to nothing.
     */
    public final void setRects(Image newImage, int rects[][]) {
        if (newImage != null) {
            image = newImage;
        }
        if (rects != null) {
            try {
                frameWidth = frameHeight = 0;
                columns = rects.length;
                rows = 1;
                frameRects = rects;
            } catch (Exception exception) {
                image = null;
                frameWidth = 0;
                columns = 0;
                rows = 0;
            }
        }
    }

    public void drawFrame(Graphics g, int x, int y, int column, int row) {
        // Only the upper bounds and the image are checked.
        if (column < columns && row < rows && image != null) {
            // The clip is replaced and not restored, and the image is offset so that only cell
            // (column, row) shows.
            g.setClip(x, y, frameWidth, frameHeight);
            g.drawImage(image, x - frameWidth * column, y - frameHeight * row, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void drawRect(Graphics g, int x, int y, int index) {
        // The rect's size sets the clip and its origin shifts the image, so only that region
        // appears at (x, y). Like drawFrame, it leaves the clip changed.
        if (frameRects != null && index < frameRects.length && image != null) {
            g.setClip(x, y, frameRects[index][2], frameRects[index][3]);
            g.drawImage(image, x - frameRects[index][0], y - frameRects[index][1], Graphics.TOP | Graphics.LEFT);
        }
    }
}
