package com.obvizo.v2.core.data.commerce.models;

/** The payment services of an order. */
public class GBPaymentServicesInfo {

    /** A payment service; UNKNOWN while none is chosen. */
    public enum PaymentType { OFFLINE, UNKNOWN }
}
