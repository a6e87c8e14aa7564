package com.obvizo.v2.core.users.data;

/** The logged-in customer. */
public class GBCustomer {

    private String firstName;
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
