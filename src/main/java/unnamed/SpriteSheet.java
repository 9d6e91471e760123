package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames are either a uniform grid (setImage) or explicit {x, y, width, height} rects (setRects).
 */
public class SpriteSheet {
    public Image image = null;
    public int frameWidth = 0;
    public int frameHeight = 0;
    public int columns = 0;
    public int rows = 0;
    public int frameRects[][] = null;

    /**
     * A load failure keeps the previous image and frame sizes.
     */
    public final void loadImage(String s, int i, int j) {
        Image image1 = null;

        try {
            image1 = Image.createImage(s);
        } catch (IOException ioexception) {
            image1 = null;
        }
        if (image1 != null) {
            setImage(image1, i, j);
        }
    }

    /**
     * A null image keeps the current one. A count of 0 gives frame size 0. For example, a
     * 96-pixel-wide image with 3 columns gives 32-pixel frames.
     */
    public void setImage(Image image1, int i, int j) {
        if (image1 != null) {
            image = image1;
        }
        try {
            if (i != 0 && image != null) {
                frameWidth = image.getWidth() / i;
            } else {
                frameWidth = 0;
            }
            if (j != 0 && image != null) {
                frameHeight = image.getHeight() / j;
            } else {
                frameHeight = 0;
            }
            columns = i;
            rows = j;
        } catch (Exception exception) {
            image = null;
            frameWidth = 0;
            columns = 0;
            rows = 0;
        }
    }

    public final void loadRects(String s, int ai[][]) {
        Image image1 = null;
        try {
            image1 = Image.createImage(s);
        } catch (IOException ioexception) {
            image1 = null;
        }
        if (image1 != null) {
            setRects(image1, ai);
        }
    }

    public final void setRects(Image image1, int ai[][]) {
        if (image1 != null) {
            image = image1;
        }
        if (ai != null) {
            try {
                frameWidth = frameHeight = 0;
                columns = ai.length;
                rows = 1;
                frameRects = ai;
            } catch (Exception exception) {
                image = null;
                frameWidth = 0;
                columns = 0;
                rows = 0;
            }
        }
    }

    public void drawFrame(Graphics g, int i, int j, int k, int l) {
        if (k < columns && l < rows && image != null) {
            // The clip is replaced and not restored, and the image is offset so that only cell
            // (k, l) shows.
            g.setClip(i, j, frameWidth, frameHeight);
            g.drawImage(image, i - frameWidth * k, j - frameHeight * l, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void drawRect(Graphics g, int i, int j, int k) {
        if (frameRects != null && k < frameRects.length && image != null) {
            g.setClip(i, j, frameRects[k][2], frameRects[k][3]);
            g.drawImage(image, i - frameRects[k][0], j - frameRects[k][1], Graphics.TOP | Graphics.LEFT);
        }
    }
}
