/*
 * Represents one supplier as eleven String values, filled once by the constructor and then read or
 * replaced one at a time through getters and setters. No value is checked or derived. Equality is
 * inherited from Object, so two instances with the same values are still unequal under equals.
 */
package com.pp.smartorder.DataModel;

public class AdminSupplierItem {

    String supplier_id, franchise_id, supplier_name, supplier_shop_name, supplier_gst_number,
            supplier_address, supplier_contact, supplier_contact2, supplier_email, supplier_email2, supplier_pending;


    /**
     * Parameters are positional Strings, with supplier_name before supplier_shop_name;
     * AdminPurchaseItem takes these two in the opposite order, so copying values between the two
     * types needs care.
     */
    public AdminSupplierItem(String supplier_id, String franchise_id, String supplier_name,
                             String supplier_shop_name, String supplier_gst_number, String supplier_address,
                             String supplier_contact, String supplier_contact2, String supplier_email,
                             String supplier_email2, String supplier_pending) {
        this.supplier_id = supplier_id;
        this.franchise_id = franchise_id;
        this.supplier_name = supplier_name;
        this.supplier_shop_name = supplier_shop_name;
        this.supplier_gst_number = supplier_gst_number;
        this.supplier_address = supplier_address;
        this.supplier_contact = supplier_contact;
        this.supplier_contact2 = supplier_contact2;
        this.supplier_email = supplier_email;
        this.supplier_email2 = supplier_email2;
        this.supplier_pending = supplier_pending;
    }

    public String getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }

    public String getFranchise_id() {
        return franchise_id;
    }

    public void setFranchise_id(String franchise_id) {
        this.franchise_id = franchise_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public String getSupplier_shop_name() {
        return supplier_shop_name;
    }

    public void setSupplier_shop_name(String supplier_shop_name) {
        this.supplier_shop_name = supplier_shop_name;
    }

    public String getSupplier_gst_number() {
        return supplier_gst_number;
    }

    public void setSupplier_gst_number(String supplier_gst_number) {
        this.supplier_gst_number = supplier_gst_number;
    }

    public String getSupplier_address() {
        return supplier_address;
    }

    public void setSupplier_address(String supplier_address) {
        this.supplier_address = supplier_address;
    }

    public String getSupplier_contact() {
        return supplier_contact;
    }

    public void setSupplier_contact(String supplier_contact) {
        this.supplier_contact = supplier_contact;
    }

    /**
     * The second contact and the second email are separate fields with no fallback to the first,
     * so reading them returns null if the caller passed null.
     */
    public String getSupplier_contact2() {
        return supplier_contact2;
    }

    public void setSupplier_contact2(String supplier_contact2) {
        this.supplier_contact2 = supplier_contact2;
    }

    public String getSupplier_email() {
        return supplier_email;
    }

    public void setSupplier_email(String supplier_email) {
        this.supplier_email = supplier_email;
    }

    public String getSupplier_email2() {
        return supplier_email2;
    }

    public void setSupplier_email2(String supplier_email2) {
        this.supplier_email2 = supplier_email2;
    }

    /**
     * The pending value is stored as text and not recomputed from any purchase data, so it
     * reflects only what was last passed to the constructor or setter.
     */
    public String getSupplier_pending() {
        return supplier_pending;
    }

    public void setSupplier_pending(String supplier_pending) {
        this.supplier_pending = supplier_pending;
    }
}
