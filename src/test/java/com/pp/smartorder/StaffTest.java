/*
 * Tests the employees screen with helpers imported from SuppliersTest. setUp signs in a new shop,
 * adds one employee directly on the server and then opens the screen, whose initial load open
 * settles. Each test drives the add or update dialog or a row button, then checks both the list
 * and what stored reads back from the server, so a change must reach both.
 */
package com.pp.smartorder;

import static com.pp.smartorder.SuppliersTest.click;
import static com.pp.smartorder.SuppliersTest.confirm;
import static com.pp.smartorder.SuppliersTest.open;
import static com.pp.smartorder.SuppliersTest.row;
import static com.pp.smartorder.SuppliersTest.text;
import static com.pp.smartorder.SuppliersTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Staff: AdminEmployeesActivity and EmployeeAdapter. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {
    /**
     * Opened fresh by setUp for every test, already showing the one stored employee.
     */
    AdminEmployeesActivity a;

    @Before
    public void setUp() throws Exception {
        StandIn.signIn();
        // Stored with an empty Aadhaar field straight through the server, which skips the dialog's
        // 12-digit check.
        StandIn.get("action=add_employee&franchise_id=" + StandIn.id + "&employee_name=Anil&employee_contact=9812345670"
                + "&employee_email=anil%40shop.in&employee_address=Hill+Road&employee_adhar_card=&employee_salary=15000"
                + "&employee_working_hours=8");
        a = open(AdminEmployeesActivity.class);
    }

    /**
     * Reads the shop's employees from the server, independently of what the list shows.
     */
    JSONArray stored() throws Exception {
        return StandIn.get("action=get_admin_employees&franchise_id=" + StandIn.id).getJSONArray("data");
    }

    @Test
    public void listShowsStoredEmployees() throws Exception {
        assertEquals(1, a.lvEmployees.getCount());
        View r = row(a.lvEmployees, 0);
        assertEquals("Anil", text(r, R.id.tvEmployeeName));
        assertEquals("9812345670", text(r, R.id.tvEmployeeContact));
        // Salary is shown with a "/-" suffix and no decimal part.
        assertEquals("15000/-", text(r, R.id.tvEmployeeSalary));
        assertEquals("8", text(r, R.id.tvEmployeeWorkingHours));
    }

    /**
     * Opens the add dialog and types every field, but does not submit. The adhar value lets
     * callers choose the valid or the refused case.
     */
    void fill(String adhar) {
        a.tvAdd.performClick();
        type(a.dialogAddEmployee, R.id.etEmployeeName, "Sunita");
        type(a.dialogAddEmployee, R.id.etEmployeeContact, "9988776655");
        type(a.dialogAddEmployee, R.id.etEmployeeEmail, "sunita@shop.in");
        type(a.dialogAddEmployee, R.id.etEmployeeAddress, "Park Lane");
        type(a.dialogAddEmployee, R.id.etEmployeeAdharCard, adhar);
        type(a.dialogAddEmployee, R.id.etEmployeeSalary, "12000");
        type(a.dialogAddEmployee, R.id.etEmployeeWorkingHours, "9");
    }

    @Test
    public void addEmployee() throws Exception {
        fill("123412341234");
        // click settles afterwards, so the add request, toast and list refresh are done before the
        // asserts.
        click(a.tvAddEmployee);
        assertEquals("Employee successfully added", ShadowToast.getTextOfLatestToast());
        assertFalse(a.dialogAddEmployee.isShowing());
        // The new employee follows the existing one, at index 1 in both the list and the server's
        // data.
        assertEquals("Sunita", text(row(a.lvEmployees, 1), R.id.tvEmployeeName));
        JSONObject e = stored().getJSONObject(1);
        assertEquals("Sunita", e.getString("employee_name"));
        assertEquals("123412341234", e.getString("employee_adhar_card"));
        assertEquals("12000", e.getString("employee_salary"));
    }

    @Test
    public void shortAdharIsRefusedBeforeSending() throws Exception {
        // Four digits instead of the twelve the form requires.
        fill("1234");
        click(a.tvAddEmployee);
        assertEquals("Enter 12 digit adhar card number", a.etEmployeeAdharCard.getError().toString());
        assertNull(ShadowToast.getLatestToast());
        // The server still holds only the employee from setUp.
        assertEquals(1, stored().length());
    }

    @Test
    public void editEmployee() throws Exception {
        // The update dialog opens pre-filled with the row's current values.
        row(a.lvEmployees, 0).findViewById(R.id.tvUpdate).performClick();
        assertEquals("Anil", a.etNewEmployeeName.getText().toString());
        type(a.dialogUpdateEmployee, R.id.etNewEmployeeSalary, "16500");
        click(a.tvUpdateEmployee);
        assertEquals("Employee successfully updated", ShadowToast.getTextOfLatestToast());
        assertEquals("16500/-", text(row(a.lvEmployees, 0), R.id.tvEmployeeSalary));
        assertEquals("16500", stored().getJSONObject(0).getString("employee_salary"));
        // Only the salary was retyped; the pre-filled name is sent back unchanged.
        assertEquals("Anil", stored().getJSONObject(0).getString("employee_name"));
    }

    @Test
    public void deleteEmployee() throws Exception {
        row(a.lvEmployees, 0).findViewById(R.id.tvDelete).performClick();
        // Deleting needs the confirmation dialog's positive button, which confirm presses and then
        // settles.
        confirm();
        assertEquals("Employee successfully deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.lvEmployees.getCount());
        assertEquals(0, stored().length());
    }

    @Test
    public void callSmsAndMailOpenTheirApps() throws Exception {
        View r = row(a.lvEmployees, 0);
        // The three arrays line up by index, pairing each button with its expected action and URI.
        int[] ids = {R.id.tvCall, R.id.tvSMS, R.id.tvEmail};
        String[] actions = {Intent.ACTION_DIAL, Intent.ACTION_SENDTO, Intent.ACTION_SENDTO};
        String[] uris = {"tel:9812345670", "sms:9812345670", "mailto:anil@shop.in"};
        for (int k = 0; k < 3; k++) {
            r.findViewById(ids[k]).performClick();
            // The started intent wraps the real one in EXTRA_INTENT, and only that inner intent is
            // checked here.
            Intent inner = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(actions[k], inner.getAction());
            assertEquals(uris[k], inner.getDataString());
        }
    }
}
