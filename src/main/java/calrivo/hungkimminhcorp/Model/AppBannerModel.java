package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;

/**
 * A banner shown in the header of a category's book grid.
 */
public class AppBannerModel implements Serializable {
    private String ImageUrl;

    public String getImageUrl() {
        return ImageUrl;
    }
}
