package calrivo.hungkimminhcorp.Model.AdV2;

import java.io.Serializable;

/**
 * One of the hub's own ads: AdTypeId 1 is an image that opens LinkUrl.
 */
public class LocalAdModel implements Serializable {
    private int AdTypeId;
    private String ImageUrl;
    private String LinkUrl;

    public int getAdTypeId() {
        return AdTypeId;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }
}
