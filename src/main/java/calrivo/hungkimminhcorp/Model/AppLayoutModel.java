/*
 * Read-only carrier of a hub's look: two image URLs and two colour strings, filled only by parsing
 * since it has no setters.
 */
package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;

/**
 * The look of a hub: logo, splash image and colours ("#RRGGBB").
 */
public class AppLayoutModel implements Serializable {
    private String LogoUrl;
    private String SplashingImageUrl;
    private String MenuColor;
    private String BackgroundColor;

    public String getLogoUrl() {
        return LogoUrl;
    }

    public String getSplashingImageUrl() {
        return SplashingImageUrl;
    }

    public String getMenuColor() {
        return MenuColor;
    }

    public String getBackgroundColor() {
        return BackgroundColor;
    }
}
