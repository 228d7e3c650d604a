package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;

/**
 * The size in pixels of a page's full-size image.
 */
public class FullSizeModel implements Serializable {
    private int Width;
    private int Height;

    public int getWidth() {
        return Width;
    }

    public int getHeight() {
        return Height;
    }
}
