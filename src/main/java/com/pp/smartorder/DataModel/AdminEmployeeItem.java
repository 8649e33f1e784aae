/*
 * Carries one employee record as ten String values that are passed in once through the constructor
 * and then read or overwritten field by field through getters and setters. Nothing is parsed,
 * validated or derived, so whatever text a caller supplies, including null, is exactly what later
 * readers get back.
 */
package com.pp.smartorder.DataModel;

public class AdminEmployeeItem {

    /**
     * Fields have package access, so any class in this package can read or change them directly
     * without going through the setters.
     */
    String employee_id, franchise_id, employee_name, employee_contact, employee_contact2,
            employee_email, employee_address, employee_adhar_card, employee_salary, employee_working_hours;


    /**
     * All ten parameters are String and positional, so a call that swaps two of them still
     * compiles; callers must follow this order: id, franchise id, name, two contacts, email,
     * address, adhar card, salary, working hours.
     */
    public AdminEmployeeItem(String employee_id, String franchise_id, String employee_name,
                             String employee_contact, String employee_contact2, String employee_email,
                             String employee_address, String employee_adhar_card,
                             String employee_salary,String employee_working_hours) {
        this.employee_id = employee_id;
        this.franchise_id = franchise_id;
        this.employee_name = employee_name;
        this.employee_contact = employee_contact;
        this.employee_contact2 = employee_contact2;
        this.employee_email = employee_email;
        this.employee_address = employee_address;
        this.employee_adhar_card = employee_adhar_card;
        this.employee_salary = employee_salary;
        this.employee_working_hours = employee_working_hours;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getFranchise_id() {
        return franchise_id;
    }

    public void setFranchise_id(String franchise_id) {
        this.franchise_id = franchise_id;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public String getEmployee_contact() {
        return employee_contact;
    }

    public void setEmployee_contact(String employee_contact) {
        this.employee_contact = employee_contact;
    }

    public String getEmployee_contact2() {
        return employee_contact2;
    }

    public void setEmployee_contact2(String employee_contact2) {
        this.employee_contact2 = employee_contact2;
    }

    public String getEmployee_email() {
        return employee_email;
    }

    public void setEmployee_email(String employee_email) {
        this.employee_email = employee_email;
    }

    public String getEmployee_address() {
        return employee_address;
    }

    public void setEmployee_address(String employee_address) {
        this.employee_address = employee_address;
    }

    public String getEmployee_adhar_card() {
        return employee_adhar_card;
    }

    public void setEmployee_adhar_card(String employee_adhar_card) {
        this.employee_adhar_card = employee_adhar_card;
    }

    /**
     * Salary is kept as text, so any arithmetic on it needs the caller to parse it and to handle
     * text that is empty or not a number.
     */
    public String getEmployee_salary() {
        return employee_salary;
    }

    public void setEmployee_salary(String employee_salary) {
        this.employee_salary = employee_salary;
    }

    /**
     * Working hours are likewise returned unparsed, in whatever format was stored.
     */
    public String getEmployee_working_hours() {
        return employee_working_hours;
    }

    public void setEmployee_working_hours(String employee_working_hours) {
        this.employee_working_hours = employee_working_hours;
    }
}
