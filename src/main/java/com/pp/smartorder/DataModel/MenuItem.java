/*
 * Holds one menu entry with its id, category id, name, price, quantity and total, all as Strings
 * set by the constructor and changed through setters, with no arithmetic done inside the class.
 */
package com.pp.smartorder.DataModel;

public class MenuItem {

    String menu_id,menu_category_id,menu_name,menu_price,menu_qty,menu_total;

    public MenuItem(String menu_id, String menu_category_id, String menu_name, String menu_price, String menu_qty,String menu_total) {
        this.menu_id = menu_id;
        this.menu_category_id = menu_category_id;
        this.menu_name = menu_name;
        this.menu_price = menu_price;
        this.menu_qty = menu_qty;
        this.menu_total = menu_total;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public void setMenu_id(String menu_id) {
        this.menu_id = menu_id;
    }

    public String getMenu_category_id() {
        return menu_category_id;
    }

    public void setMenu_category_id(String menu_category_id) {
        this.menu_category_id = menu_category_id;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    public String getMenu_price() {
        return menu_price;
    }

    public void setMenu_price(String menu_price) {
        this.menu_price = menu_price;
    }

    public String getMenu_qty() {
        return menu_qty;
    }

    public void setMenu_qty(String menu_qty) {
        this.menu_qty = menu_qty;
    }

    /**
     * The total is returned as stored, not derived from price times quantity: if it was 100 for a
     * quantity of 2 at a price of 50, setting the quantity to 3 leaves it at 100 until
     * setMenu_total sets 150.
     */
    public String getMenu_total() {
        return menu_total;
    }

    public void setMenu_total(String menu_total) {
        this.menu_total = menu_total;
    }
}
