package com.obvizo.v2.core.users.data;

/** A postal address as edited in checkout; country and state are codes, with their labels. */
public class GBCustomerAddress {

    public String firstName;
    public String lastName;
    public String company;
    public String vatNumber;
    public String street;
    public String extra;
    public String zipcode;
    public String city;
    public String country;
    public String countryLabel;
    public String state;
    public String stateLabel;
    public String email;

    /** Client-only: set when the address waits to be sent to the backend (never serialized). */
    public transient boolean toUpdateOnServer;
}
