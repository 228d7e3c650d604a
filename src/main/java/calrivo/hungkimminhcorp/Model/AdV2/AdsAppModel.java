/*
 * Groups a hub's three ad places (banner, interstitial and native), each with its own
 * AdConfigModel, so each place can name a different network. AppId and AppName can be set but have
 * no getters here.
 */
package calrivo.hungkimminhcorp.Model.AdV2;

import java.io.Serializable;

/**
 * The ad config of a hub (GetAdConfig): one AdConfigModel for each ad place.
 */
public class AdsAppModel implements Serializable {
    private int AppId;
    private String AppName;
    private AdConfigModel Banner;
    private AdConfigModel Interstitial;
    private AdConfigModel Native;

    public void setAppId(int appId) {
        AppId = appId;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public AdConfigModel getBanner() {
        return Banner;
    }

    public void setBanner(AdConfigModel banner) {
        Banner = banner;
    }

    public AdConfigModel getInterstitial() {
        return Interstitial;
    }

    public void setInterstitial(AdConfigModel interstitial) {
        Interstitial = interstitial;
    }

    public AdConfigModel getNative() {
        return Native;
    }

    /**
     * The parameter is nativeAd because native is a reserved word in Java.
     */
    public void setNative(AdConfigModel nativeAd) {
        Native = nativeAd;
    }
}
