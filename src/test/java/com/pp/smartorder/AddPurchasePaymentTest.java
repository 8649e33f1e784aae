/*
 * Drives AddPurchasePaymentActivity against seeded purchases and checks the pending total, the
 * stored payment records and the cheque rules. setUp signs in and seeds Fresh Farms. open() starts
 * the screen, settles its requests and selects that supplier at spinner position 1, so every test
 * and each reopen start from the same choice.
 */
package com.pp.smartorder;

import static com.pp.smartorder.AddPurchaseOrderTest.choose;
import static com.pp.smartorder.PurchasesTest.line;
import static com.pp.smartorder.PurchasesTest.order;
import static com.pp.smartorder.PurchasesTest.payment;
import static com.pp.smartorder.PurchasesTest.product;
import static com.pp.smartorder.PurchasesTest.stored;
import static com.pp.smartorder.PurchasesTest.supplier;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Purchase payment (AddPurchasePaymentActivity), started as AdminPurchasesActivity's tvAddPurchasePayment does. */
@RunWith(RobolectricTestRunner.class)
public class AddPurchasePaymentTest {

    JSONObject farms;
    AddPurchasePaymentActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.signIn();
        farms = supplier("Fresh Farms", "Ravi");
    }

    void open() throws Exception {
        Intent intent = new Intent().putExtra("supplier_id", "null").putExtra("supplier_name", "null");
        activity = Robolectric.buildActivity(AddPurchasePaymentActivity.class, intent).setup().get();
        StandIn.settle();
        choose(activity.spSuppliers, 1);
    }

    void save() throws Exception {
        activity.tvSavePayment.performClick();
        StandIn.settle();
    }

    @Test
    public void savesThePaymentAndThePendingDrops() throws Exception {
        // Pending works out as the order's 2 × 50 = 100 less its -10 adjustment, 90, less the
        // earlier 30 paid: 60.0.
        order(farms, "-10", line(product(farms, "Rice", "50"), "2"));
        payment(farms, "30");
        open();
        assertEquals("60.0/-", activity.tvTotalPending.getText().toString());
        activity.etAmount.setText("40");
        // Payment-by position 1 is cash, which hides the cheque fields; the stored type reads
        // "CASH".
        choose(activity.spPaymentBy, 1);
        assertEquals(View.GONE, activity.llChequeDetails.getVisibility());
        save();
        assertEquals("Payment successfully saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Index 2 because the seeded order and payment came first for this supplier.
        JSONObject record = stored(farms).getJSONObject(2);
        assertEquals(record.getString("order_id"), shadowOf(activity).getResultIntent().getStringExtra("order_id"));
        assertEquals("40.0", record.getString("order_paid_amount"));
        assertEquals("CASH", record.getString("order_payment_type"));
        assertEquals("Fresh Farms", record.getString("supplier_shop_name"));
        assertEquals("Ravi", record.getString("supplier_name"));
        // Reopening recomputes the pending from stored records: 60 - 40 = 20.0.
        open();
        assertEquals("20.0/-", activity.tvTotalPending.getText().toString());
    }

    @Test
    public void chequeNeedsItsNumberAndDate() throws Exception {
        open();
        activity.etAmount.setText("25");
        // Position 3 is cheque, which shows the cheque fields and makes number and date required.
        choose(activity.spPaymentBy, 3);
        assertEquals(View.VISIBLE, activity.llChequeDetails.getVisibility());
        // Each save stops at the first missing cheque detail: the number as a field error, then
        // the date as a toast, and nothing is stored until both are given.
        save();
        assertEquals("Enter cheque number", activity.etChequeNo.getError().toString());
        activity.etChequeNo.setText("CH-11");
        save();
        assertEquals("Select cheque date", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored(farms).length());
        activity.tvChequeDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 0 is January; the label shows the date unpadded while
        // the stored value is zero-padded.
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-1-5", activity.tvChequeDate.getText().toString());
        save();
        JSONObject record = stored(farms).getJSONObject(0);
        assertEquals("CHEQUE", record.getString("order_payment_type"));
        assertEquals("CH-11", record.getString("order_cheque_no"));
        assertEquals("2026-01-05", record.getString("order_cheque_date"));
    }
}
