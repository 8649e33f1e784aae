package com.pp.smartorder.DataModel;

/**
 * Holds one table of the counter as text: its id, the name shown on its tile and its colour code.
 */
public class TableItem {

    String table_id, table_name, table_code;

    public TableItem(String table_id, String table_name, String table_code) {
        this.table_id = table_id;
        this.table_name = table_name;
        this.table_code = table_code;
    }
}
