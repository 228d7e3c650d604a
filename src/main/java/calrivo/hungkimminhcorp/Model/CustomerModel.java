/*
 * Holds a customer record that Gson fills from the server's sign-up answer, matching JSON keys to
 * these capitalised field names. It has getters only, so its values come from deserialization
 * alone.
 */
package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;

/**
 * The signed-in customer, kept in the Cache.CUSTOMER file.
 */
public class CustomerModel implements Serializable {
    private String CustomerId;
    private String CustomerName;
    private String Mobile;
    private String Email;
    private String Password;
    private String Avatar;

    public String getCustomerId() {
        return CustomerId;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getEmail() {
        return Email;
    }

    public String getPassword() {
        return Password;
    }

    public String getAvatar() {
        return Avatar;
    }
}
