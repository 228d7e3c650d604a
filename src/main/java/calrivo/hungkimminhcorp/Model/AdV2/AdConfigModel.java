/*
 * Describes how one ad place is served: the network id, with either the unit id for an outside
 * network or a list of the hub's own ads.
 */
package calrivo.hungkimminhcorp.Model.AdV2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * AdNetworkId: 0 none, 1 own local ads (LocalAds), 2 AdMob, 3 Facebook (ExternalAd).
 */
public class AdConfigModel implements Serializable {
    private int AdNetworkId;
    private ExternalAdModel ExternalAd;
    private ArrayList<LocalAdModel> LocalAds;

    public int getAdNetworkId() {
        return AdNetworkId;
    }

    public void setAdNetworkId(int adNetworkId) {
        AdNetworkId = adNetworkId;
    }

    public ExternalAdModel getExternalAd() {
        return ExternalAd;
    }

    public void setExternalAd(ExternalAdModel externalAd) {
        ExternalAd = externalAd;
    }

    public ArrayList<LocalAdModel> getLocalAds() {
        // LocalAds has no setter, so it is only filled by parsing and is null when the data lacks
        // it.
        return LocalAds;
    }
}
