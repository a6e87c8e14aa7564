package com.obvizo.v2.core.users.data;

/** The logged-in customer. */
public class GBCustomer {

    private String firstName;
    private String lastName;
    private GBCustomerStripeData stripeData;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /** The customer's saved cards; null without any. */
    public GBCustomerStripeData getStripeData() {
        return stripeData;
    }
}
