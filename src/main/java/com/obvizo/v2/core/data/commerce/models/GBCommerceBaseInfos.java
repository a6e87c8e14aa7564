package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.core.users.data.GBCustomerAddress;

/** The shop settings: which checkout fields are shown, guest orders, and the shop's address. */
public class GBCommerceBaseInfos {

    public enum FieldVisibility { OPTIONAL, MANDATORY, HIDDEN }

    public FieldVisibility company_visibility;
    public FieldVisibility vat_number_visibility;
    public FieldVisibility phone_number_visibility;
    public FieldVisibility customer_note_visibility;
    public boolean guest_order_enabled;
    public boolean discountsCodeAvailable;
    public GBCustomerAddress commerce_address;
}
