package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.core.users.data.GBCustomerAddress;

/** The order being checked out, built by the backend from the bag. */
public class GBOrder {

    private String id;
    private String phone;
    private GBCustomerAddress billingAddress;
    private GBCustomerAddress shippingAddress;
    private String customerNote;
    /** Client-only: set when the order's own fields wait to be sent (never serialized). */
    private transient boolean toUpdateOnServer;

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public GBCustomerAddress getBillingAddress() {
        return billingAddress;
    }

    public GBCustomerAddress getShippingAddress() {
        return shippingAddress;
    }

    public String getCustomerNote() {
        return customerNote;
    }

    public void setCustomerNote(String customerNote) {
        this.customerNote = customerNote;
    }

    public boolean getToUpdateOnServer() {
        return toUpdateOnServer;
    }

    public void setToUpdateOnServer(boolean toUpdateOnServer) {
        this.toUpdateOnServer = toUpdateOnServer;
    }
}
