/*
 * Holds the order that the checkout screens read and edit: the backend's totals, lines, addresses,
 * shipping choices and payment services, plus buyer fields the client may set. The shipping and
 * payment lookups never hand out null, because a missing list reads as empty, so
 * hasShippingMethods and hasPaymentMethods agree with the getters. The setters do not touch
 * toUpdateOnServer, which changes only through setToUpdateOnServer.
 */
package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.core.users.data.GBCustomerAddress;
import java.util.ArrayList;
import java.util.List;

/** The order being checked out, built by the backend from the bag. */
public class GBOrder {

    /** The taxes of an order. */
    public static class PricingDetails {
        private double taxAmount;
        /**
         * A PricingDetails built by its constructor starts with an empty ShippingPricing, whose
         * tax_amount is 0.
         */
        private ShippingPricing shipping = new ShippingPricing();

        public double getTaxAmount() {
            return taxAmount;
        }

        public ShippingPricing getShipping() {
            return shipping;
        }
    }

    /** The taxes of an order's shipping. */
    public static class ShippingPricing {
        public double tax_amount;
    }

    private String id;
    private String orderNum;
    private String phone;
    /** The buyer's names and email, as the fast checkout shows them. */
    private String firstName;
    private String lastName;
    private String email;
    private String company;
    private String vatNumber;
    private GBCustomerAddress billingAddress;
    private GBCustomerAddress shippingAddress;
    private String customerNote;
    private List<GBBagVariant> items;
    /**
     * The money amounts are primitives, so an amount that is never set reads as 0.0 instead of
     * null.
     */
    private double subtotal;
    private double shippingCost;
    private double discount;
    private double total;
    /**
     * This can be null, because its getter has no empty fallback, unlike the shipping and payment
     * getters below.
     */
    private PricingDetails pricingDetails;
    private List<GBShippingMethod> availableShippingMethods;
    private String shippingMethodId;
    private GBShippingMethod shippingMethod;
    private GBShippingMethod.ShippingType shippingType;
    private GBPaymentServicesInfo availablePaymentMethods;
    /** Client-only: set when the order's own fields wait to be sent (never serialized). */
    private transient boolean toUpdateOnServer;

    public String getId() {
        return id;
    }

    /** The number the shop gives a placed order. */
    public String getOrderNum() {
        return orderNum;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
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

    public double getSubtotal() {
        return subtotal;
    }

    public double getShippingCost() {
        return shippingCost;
    }

    public double getDiscount() {
        return discount;
    }

    public double getTotal() {
        return total;
    }

    public PricingDetails getPricingDetails() {
        return pricingDetails;
    }

    public boolean hasShippingMethods() {
        return availableShippingMethods != null && !availableShippingMethods.isEmpty();
    }

    public List<GBShippingMethod> getAvailableShippingMethods() {
        // When no list came, a new empty list is returned without being stored, so anything added
        // to it does not reach the order.
        return availableShippingMethods == null ? new ArrayList<>() : availableShippingMethods;
    }

    public List<String> getListShippingMethodIDS() {
        List<String> ids = new ArrayList<>();
        // Keeps the methods' order, so methods a then b give a's id then b's id, and no methods
        // give an empty list.
        for (GBShippingMethod method : getAvailableShippingMethods()) ids.add(method.getId());
        return ids;
    }

    /** The methods of one shipping type (fast checkout lists one type at a time). */
    public List<GBShippingMethod> getShippingMethodsWithShippingType(GBShippingMethod.ShippingType type) {
        List<GBShippingMethod> methods = new ArrayList<>();
        // Enum constants compare with ==, so a method left at its UNKNOWN default matches only a
        // request for UNKNOWN.
        for (GBShippingMethod method : getAvailableShippingMethods()) if (method.getShippingType() == type) methods.add(method);
        return methods;
    }

    /** The chosen method's id, its method (with its chosen slot) and its type; null while none is chosen. */
    public String getShippingMethodId() {
        return shippingMethodId;
    }

    public GBShippingMethod getShippingMethod() {
        return shippingMethod;
    }

    public GBShippingMethod.ShippingType getShippingType() {
        return shippingType;
    }

    public GBPaymentServicesInfo getAvailablePaymentMethods() {
        // A new, empty GBPaymentServicesInfo takes the place of a missing one, so the
        // hasPaymentMethods call below reads false instead of failing on null.
        return availablePaymentMethods == null ? new GBPaymentServicesInfo() : availablePaymentMethods;
    }

    public boolean hasPaymentMethods() {
        // Counts names, not known services, so a list holding only an unrecognised name still
        // gives true, although getServices maps that name to UNKNOWN.
        return !getAvailablePaymentMethods().getListServicesNames().isEmpty();
    }

    /** The order's lines: a variant and its quantity each. */
    public List<GBBagVariant> getItems() {
        return items;
    }
}
