/*
 * A plain string holder for one supplier product: the id is fixed at construction, while the name,
 * price and unit can be replaced through setters.
 */
package com.pp.smartorder.DataModel;

/**
 * Holds one product of a supplier, all fields kept as text.
 */
public class AdminProductItem {

    String product_id, supplier_id, franchise_id, product_name, product_price, product_unit;

    /**
     * Every parameter is a String, so swapped arguments compile without error. supplier_id and
     * franchise_id are stored but have no getters in this class.
     */
    public AdminProductItem(String product_id, String supplier_id, String franchise_id, String product_name, String product_price, String product_unit) {
        this.product_id = product_id;
        this.supplier_id = supplier_id;
        this.franchise_id = franchise_id;
        this.product_name = product_name;
        this.product_price = product_price;
        this.product_unit = product_unit;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getProduct_unit() {
        return product_unit;
    }

    public void setProduct_unit(String product_unit) {
        this.product_unit = product_unit;
    }
}
