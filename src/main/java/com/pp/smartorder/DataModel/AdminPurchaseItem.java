/*
 * Holds one purchase order from a supplier as fourteen String values covering the supplier,
 * invoice, amounts, payment and dates. The constructor sets every field at once, and each getter
 * and setter pair then reads or replaces one value. No field is linked to another, so changing one
 * amount leaves the others untouched. Amounts and dates stay as unparsed text.
 */
package com.pp.smartorder.DataModel;

public class AdminPurchaseItem {

    /**
     * Package-access fields, so code in this package may change them directly and skip the
     * setters.
     */
    String order_id, supplier_id, franchise_id, supplier_shop_name, supplier_name, invoice_no,
            order_total, order_adjustment, order_final_total, order_paid_amount, order_payment_type,
            order_cheque_no, order_cheque_date, order_date;


    /**
     * Positional String parameters; supplier_shop_name comes before supplier_name here, the
     * reverse of the AdminSupplierItem constructor, and the compiler cannot catch a swap because
     * both are String.
     */
    public AdminPurchaseItem(String order_id, String supplier_id, String franchise_id, String supplier_shop_name,
                             String supplier_name, String invoice_no, String order_total, String order_adjustment,
                             String order_final_total, String order_paid_amount, String order_payment_type,
                             String order_cheque_no, String order_cheque_date, String order_date) {
        this.order_id = order_id;
        this.supplier_id = supplier_id;
        this.franchise_id = franchise_id;
        this.supplier_shop_name = supplier_shop_name;
        this.supplier_name = supplier_name;
        this.invoice_no = invoice_no;
        this.order_total = order_total;
        this.order_adjustment = order_adjustment;
        this.order_final_total = order_final_total;
        this.order_paid_amount = order_paid_amount;
        this.order_payment_type = order_payment_type;
        this.order_cheque_no = order_cheque_no;
        this.order_cheque_date = order_cheque_date;
        this.order_date = order_date;

    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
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

    public String getSupplier_shop_name() {
        return supplier_shop_name;
    }

    public void setSupplier_shop_name(String supplier_shop_name) {
        this.supplier_shop_name = supplier_shop_name;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public String getInvoice_no() {
        return invoice_no;
    }

    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
    }

    public String getOrder_total() {
        return order_total;
    }

    public void setOrder_total(String order_total) {
        this.order_total = order_total;
    }

    public String getOrder_adjustment() {
        return order_adjustment;
    }

    public void setOrder_adjustment(String order_adjustment) {
        this.order_adjustment = order_adjustment;
    }

    /**
     * The final total is returned as stored and is not computed from order_total and
     * order_adjustment, so changing either of those through its setter leaves the final total as
     * it was unless it is set too.
     */
    public String getOrder_final_total() {
        return order_final_total;
    }

    public void setOrder_final_total(String order_final_total) {
        this.order_final_total = order_final_total;
    }

    /**
     * The paid amount is independent of the final total; comparing them, for example to find what
     * is still owed, requires parsing both strings first.
     */
    public String getOrder_paid_amount() {
        return order_paid_amount;
    }

    public void setOrder_paid_amount(String order_paid_amount) {
        this.order_paid_amount = order_paid_amount;
    }

    public String getOrder_payment_type() {
        return order_payment_type;
    }

    public void setOrder_payment_type(String order_payment_type) {
        this.order_payment_type = order_payment_type;
    }

    /**
     * Cheque number and date are kept whatever the payment type is, so for other payment types
     * they hold whatever the caller passed, possibly null or empty.
     */
    public String getOrder_cheque_no() {
        return order_cheque_no;
    }

    public void setOrder_cheque_no(String order_cheque_no) {
        this.order_cheque_no = order_cheque_no;
    }

    public String getOrder_cheque_date() {
        return order_cheque_date;
    }

    public void setOrder_cheque_date(String order_cheque_date) {
        this.order_cheque_date = order_cheque_date;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }
}
