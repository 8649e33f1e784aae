/*
 * Holds an id, a title and one or two values, all Strings set by either constructor and then read
 * or replaced through getters and setters.
 */
package com.pp.smartorder.DataModel;

public class SpinnerItem {

    String spinner_id , spinner_title , spinner_value , spinner_value2;


    /**
     * With this constructor spinner_value2 is never assigned, so it keeps Java's default of null
     * until setSpinner_value2 is called.
     */
    public SpinnerItem(String spinner_id, String spinner_title, String spinner_value) {
        this.spinner_id = spinner_id;
        this.spinner_title = spinner_title;
        this.spinner_value = spinner_value;
    }

    public SpinnerItem(String spinner_id, String spinner_title, String spinner_value, String spinner_value2) {
        this.spinner_id = spinner_id;
        this.spinner_title = spinner_title;
        this.spinner_value = spinner_value;
        this.spinner_value2 = spinner_value2;
    }

    public String getSpinner_id() {
        return spinner_id;
    }

    public void setSpinner_id(String spinner_id) {
        this.spinner_id = spinner_id;
    }

    public String getSpinner_title() {
        return spinner_title;
    }

    public void setSpinner_title(String spinner_title) {
        this.spinner_title = spinner_title;
    }

    public String getSpinner_value() {
        return spinner_value;
    }

    public void setSpinner_value(String spinner_value) {
        this.spinner_value = spinner_value;
    }

    /**
     * Returns null for items built with the three-argument constructor unless a value was set
     * later through setSpinner_value2.
     */
    public String getSpinner_value2() {
        return spinner_value2;
    }

    public void setSpinner_value2(String spinner_value2) {
        this.spinner_value2 = spinner_value2;
    }
}
