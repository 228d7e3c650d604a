package calrivo.hungkimminhcorp.buy_app;

/**
 * The customer's account in this app (GetCustomerAppAccountInfo): the code to share.
 */
public class CustomerAppInfoModel {
    private String CustomerCode;

    public String getCustomerCode() {
        return CustomerCode;
    }
}
