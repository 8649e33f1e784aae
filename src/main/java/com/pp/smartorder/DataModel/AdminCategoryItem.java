/*
 * Holds one category record as three String values, each set through the constructor and then read
 * or replaced through its getter and setter pair, with no checks on any value.
 */
package com.pp.smartorder.DataModel;

public class AdminCategoryItem {

    String category_id, franchise_id, category_name;

    /**
     * Arguments are positional and all String, so their order must be category id, franchise id,
     * name; nothing here rejects null or empty text.
     */
    public AdminCategoryItem(String category_id, String franchise_id, String category_name) {
        this.category_id = category_id;
        this.franchise_id = franchise_id;
        this.category_name = category_name;

    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getFranchise_id() {
        return franchise_id;
    }

    public void setFranchise_id(String franchise_id) {
        this.franchise_id = franchise_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }
}
