/*
 * Tests PurchaseOrderDetailsActivity started the way the purchases list starts it. setUp saves a
 * Fresh Farms order and clicks tvInfo on its row in AdminPurchasesActivity. It then builds the
 * details activity from the intent that click started for a result. Each test changes a line, or
 * the invoice number and adjustment, and assertTotals checks the screen, the stored order record
 * and the result sent back. The shared helpers come from PurchasesTest and AddPurchaseOrderTest.
 */
package com.pp.smartorder;

import static com.pp.smartorder.AddPurchaseOrderTest.choose;
import static com.pp.smartorder.PurchasesTest.line;
import static com.pp.smartorder.PurchasesTest.order;
import static com.pp.smartorder.PurchasesTest.product;
import static com.pp.smartorder.PurchasesTest.row;
import static com.pp.smartorder.PurchasesTest.stored;
import static com.pp.smartorder.PurchasesTest.supplier;
import static com.pp.smartorder.PurchasesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Order details (PurchaseOrderDetailsActivity), opened from the purchases list's tvInfo with the extras it passes. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderDetailsTest {

    /**
     * farms is the supplier record; saved is the saved order, whose order_id is used to read the
     * stored lines.
     */
    JSONObject farms, saved;
    PurchaseOrderDetailsActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.signIn();
        farms = supplier("Fresh Farms", "Ravi");
        // Rice 2 x 30 = 60.0 plus Dal 1 x 45 = 45.0 makes the 105.0 the screen shows.
        saved = order(farms, "0", line(product(farms, "Rice", "30"), "2"), line(product(farms, "Dal", "45"), "1"));
        AdminPurchasesActivity purchases = PurchasesTest.open(new Intent());
        row(purchases, 0).findViewById(R.id.tvInfo).performClick();
        // Reusing the intent the click started keeps the test on exactly the extras the list
        // passes.
        Intent intent = shadowOf(purchases).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(PurchaseOrderDetailsActivity.class, intent).setup().get();
        StandIn.settle();
    }

    JSONArray storedLines() throws Exception {
        return StandIn.get("action=get_purchase_details&order_id=" + saved.getString("order_id") + "&franchise_id=" + StandIn.id)
                .getJSONArray("data");
    }

    /**
     * Each amount must show with "/-" on screen and match the stored order_total, order_adjustment
     * and order_final_total. The final amount must also be returned in the result intent with
     * RESULT_OK.
     */
    void assertTotals(String total, String adjustment, String amount) throws Exception {
        assertEquals(total + "/-", activity.tvPurchaseTotal.getText().toString());
        assertEquals(adjustment + "/-", activity.tvPurchaseAdjustment.getText().toString());
        assertEquals(amount + "/-", activity.tvPurchaseAmount.getText().toString());
        JSONObject record = stored(farms).getJSONObject(0);
        assertEquals(total, record.getString("order_total"));
        assertEquals(adjustment, record.getString("order_adjustment"));
        assertEquals(amount, record.getString("order_final_total"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(amount, shadowOf(activity).getResultIntent().getStringExtra("order_final_total"));
    }

    @Test
    public void listsTheOrdersLines() throws Exception {
        assertEquals("Fresh Farms", activity.tvSupplierShopName.getText().toString());
        assertEquals("105.0/-", activity.tvPurchaseAmount.getText().toString());
        assertEquals(2, activity.llOrderDetails.getChildCount());
        assertEquals("Rice", text(activity.llOrderDetails.getChildAt(0), R.id.tvItemName));
        assertEquals("2 kg", text(activity.llOrderDetails.getChildAt(0), R.id.tvItemQty));
        assertEquals("60.0/-", text(activity.llOrderDetails.getChildAt(0), R.id.tvItemTotal));
        assertEquals("Dal", text(activity.llOrderDetails.getChildAt(1), R.id.tvItemName));
    }

    @Test
    public void addsALine() throws Exception {
        activity.tvAdd.performClick();
        StandIn.settle();
        // Product position 2 is Dal at 45. A lone "." as the quantity gives 0 instead of failing,
        // and 2 gives 2 x 45 = 90.0.
        choose(activity.spProducts, 2);
        activity.etProductQty.setText(".");
        assertEquals("0", activity.tvTotalPrice.getText().toString());
        activity.etProductQty.setText("2");
        assertEquals("90.0", activity.tvTotalPrice.getText().toString());
        activity.tvAddProduct.performClick();
        StandIn.settle();
        assertEquals("Product successfully added", ShadowToast.getTextOfLatestToast());
        assertEquals(3, activity.llOrderDetails.getChildCount());
        assertEquals("Dal", text(activity.llOrderDetails.getChildAt(2), R.id.tvItemName));
        assertEquals(3, storedLines().length());
        // 105.0 + 90.0 = 195.0, with no adjustment.
        assertTotals("195.0", "0.0", "195.0");
    }

    @Test
    public void removesALine() throws Exception {
        // Deleting Rice after confirming leaves only Dal: 105.0 - 60.0 = 45.0.
        activity.llOrderDetails.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.settle();
        assertEquals("Product successfully deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.llOrderDetails.getChildCount());
        assertEquals("Dal", text(activity.llOrderDetails.getChildAt(0), R.id.tvItemName));
        assertEquals(1, storedLines().length());
        assertTotals("45.0", "0.0", "45.0");
    }

    @Test
    public void editsInvoiceNoAndAdjustment() throws Exception {
        activity.llInvoiceNo.performClick();
        assertTrue(activity.dialogUpdatePurchaseOrderDetails.isShowing());
        assertEquals("105.0", activity.tvNewPurchaseTotal.getText().toString());
        activity.etNewInvoiceNo.setText("INV-9");
        // An adjustment of -5 is added to the 105.0 total, so the amount becomes 100.0 while the
        // total stays 105.0.
        activity.etNewPurchaseAdjustment.setText("-5");
        assertEquals("100.0", activity.tvNewPurchaseAmount.getText().toString());
        activity.tvUpdatePurchaseDetails.performClick();
        StandIn.settle();
        assertEquals("Order successfully updated", ShadowToast.getTextOfLatestToast());
        assertEquals("INV-9", activity.tvInvoiceNo.getText().toString());
        assertEquals("INV-9", stored(farms).getJSONObject(0).getString("invoice_no"));
        assertTotals("105.0", "-5.0", "100.0");
    }
}
