package com.obvizo.v2.core.data.commerce.models;

import java.util.ArrayList;
import java.util.List;

/** The payment services an order can be paid with, by their service names. */
public class GBPaymentServicesInfo {

    /** A payment service and its name at the backend; UNKNOWN while none is chosen. */
    public enum PaymentType {
        STRIPE("stripe"), CB_ONECLICK("cb_oneclick"), FAKE("fake"), OFFLINE("offline"), MERCADO_PAGO("mercadopago"), ONECLICK("oneclick"),
        GPAY("gpay"), PAYPAL("paypal"), PAYMENT_REQUEST("payment_request"), UNKNOWN("unknown"), SANDBOX("sandbox");

        private final String serviceName;

        PaymentType(String serviceName) {
            this.serviceName = serviceName;
        }

        public String getServiceName() {
            return serviceName;
        }

        /** The service of a name; UNKNOWN for a name the app does not know. */
        public static PaymentType fromServiceName(String name) {
            for (PaymentType type : values()) {
                if (type.serviceName.equals(name)) return type;
            }
            return UNKNOWN;
        }
    }

    private List<String> services;

    public List<String> getListServicesNames() {
        return services == null ? new ArrayList<>() : services;
    }

    public List<PaymentType> getServices() {
        List<PaymentType> types = new ArrayList<>();
        for (String name : getListServicesNames()) types.add(PaymentType.fromServiceName(name));
        return types;
    }
}
