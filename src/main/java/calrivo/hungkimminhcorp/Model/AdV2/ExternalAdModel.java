package calrivo.hungkimminhcorp.Model.AdV2;

import java.io.Serializable;

/**
 * The ad unit of an outside ad network.
 */
public class ExternalAdModel implements Serializable {
    private String AdUnitId;

    public String getAdUnitId() {
        return AdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        AdUnitId = adUnitId;
    }
}
