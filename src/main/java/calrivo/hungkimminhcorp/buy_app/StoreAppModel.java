package calrivo.hungkimminhcorp.buy_app;

/**
 * The price of this app (GetAppSaleInfo); 0 means it is not sold that way.
 */
public class StoreAppModel {
    private double AppPrice;
    private double AppPricePeriod;

    public double getAppPrice() {
        return AppPrice;
    }

    public double getAppPricePeriod() {
        return AppPricePeriod;
    }
}
