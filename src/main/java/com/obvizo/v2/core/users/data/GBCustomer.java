/*
 * A plain model that Gson fills from stored JSON; only the card data can be set after parsing, and
 * every getter returns its field as is, null included.
 */
package com.obvizo.v2.core.users.data;

import java.util.List;

/** The logged-in customer: names, email and saved addresses. */
public class GBCustomer {

    private String firstName;
    private String lastName;
    private String email;
    private List<GBCustomerAddress> addresses;
    private GBCustomerStripeData stripeData;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public List<GBCustomerAddress> getAddresses() {
        return addresses;
    }

    /**
     * False both when the list is null and when it is empty.
     */
    public boolean hasAddress() {
        return addresses != null && !addresses.isEmpty();
    }

    /** The customer's saved cards; null without any. */
    public GBCustomerStripeData getStripeData() {
        return stripeData;
    }

    public void setStripeData(GBCustomerStripeData stripeData) {
        this.stripeData = stripeData;
    }
}
