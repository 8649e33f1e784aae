/*
 * A plain holder for one expense record, with every value kept as a string. The id, franchise id
 * and expense date have no setter, so they keep the values passed to the constructor. The title,
 * amount, type, payer, payee and cheque fields can be replaced through setters. franchise_id is
 * stored but has no getter in this class.
 */
package com.pp.smartorder.DataModel;

/**
 * Holds one expense record, all fields kept as text.
 */
public class AdminExpenseItem {

    /**
     * Values are kept exactly as given: amounts and dates are not parsed or checked here.
     */
    String expense_id, franchise_id, expense_title, expense_amount, expense_type, expense_by,
            expense_for, cheque_no, cheque_date, expense_date;

    /**
     * Every parameter is a String, so the compiler cannot catch swapped arguments, and callers
     * must pass the values in exactly this order.
     */
    public AdminExpenseItem(String expense_id, String franchise_id, String expense_title, String expense_amount, String expense_type,
                            String expense_by, String expense_for, String cheque_no, String cheque_date, String expense_date) {
        this.expense_id = expense_id;
        this.franchise_id = franchise_id;
        this.expense_title = expense_title;
        this.expense_amount = expense_amount;
        this.expense_type = expense_type;
        this.expense_by = expense_by;
        this.expense_for = expense_for;
        this.cheque_no = cheque_no;
        this.cheque_date = cheque_date;
        this.expense_date = expense_date;
    }

    public String getExpense_id() {
        return expense_id;
    }

    public String getExpense_title() {
        return expense_title;
    }

    public void setExpense_title(String expense_title) {
        this.expense_title = expense_title;
    }

    public String getExpense_amount() {
        return expense_amount;
    }

    public void setExpense_amount(String expense_amount) {
        this.expense_amount = expense_amount;
    }

    public String getExpense_type() {
        return expense_type;
    }

    public void setExpense_type(String expense_type) {
        this.expense_type = expense_type;
    }

    public String getExpense_by() {
        return expense_by;
    }

    public void setExpense_by(String expense_by) {
        this.expense_by = expense_by;
    }

    public String getExpense_for() {
        return expense_for;
    }

    public void setExpense_for(String expense_for) {
        this.expense_for = expense_for;
    }

    public String getCheque_no() {
        return cheque_no;
    }

    public void setCheque_no(String cheque_no) {
        this.cheque_no = cheque_no;
    }

    public String getCheque_date() {
        return cheque_date;
    }

    public void setCheque_date(String cheque_date) {
        this.cheque_date = cheque_date;
    }

    public String getExpense_date() {
        return expense_date;
    }
}
