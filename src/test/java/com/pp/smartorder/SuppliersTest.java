/*
 * Tests the suppliers screen and a supplier's products screen; its static helpers are shared with
 * StaffTest. setUp signs in a new shop and adds one supplier with an empty GST number, keeping its
 * id. Tests open a screen through open, act through its dialogs or row buttons, and let click
 * settle each request. stored then confirms the change on the server, filtered by shop and
 * supplier.
 */
package com.pp.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Suppliers (AdminSuppliersActivity, SupplierAdapter) and a supplier's products (AdminSupplierProductsActivity). */
@RunWith(RobolectricTestRunner.class)
public class SuppliersTest {
    /**
     * The id of the supplier setUp added. The list, product and intent checks compare against it.
     */
    String supplierId;

    @Before
    public void setUp() throws Exception {
        StandIn.signIn();
        supplierId = StandIn.get("action=add_supplier&franchise_id=" + StandIn.id + "&supplier_shop_name=Fresh+Mart"
                + "&supplier_name=Ravi&supplier_contact=9876543210&supplier_email=ravi%40mart.in"
                + "&supplier_address=Market+Road&supplier_gst_number=").getString("supplier_id");
    }

    /**
     * Extras come as key/value pairs, so the count must be even; for example, open(C,
     * "supplier_id", id, "supplier_name", n) adds two extras. open settles before returning, so
     * the initial list load is finished.
     */
    static <T extends Activity> T open(Class<T> c, String... extras) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        T a = Robolectric.buildActivity(c, i).setup().get();
        StandIn.settle();
        return a;
    }

    static View row(ListView lv, int i) {
        // Without populateItems the ListView has laid out no children, and getChildAt returns
        // null.
        shadowOf(lv).populateItems();
        return lv.getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The id must name an EditText inside the given dialog, or the cast or lookup fails.
     */
    static void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    /**
     * Settles after the tap, so any request it sent has finished and its toast and list changes
     * are visible.
     */
    static void click(View v) throws Exception {
        v.performClick();
        StandIn.settle();
    }

    static void confirm() throws Exception {
        // Presses the positive button of the newest AlertDialog, which is the confirmation a
        // delete button just opened.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    JSONArray stored(String action) throws Exception {
        // The same shop and supplier filters are appended for every action, whether listing
        // suppliers or products.
        return StandIn.get("action=" + action + "&franchise_id=" + StandIn.id + "&supplier_id=" + supplierId).getJSONArray("data");
    }

    /**
     * Only the contact varies, so one fill serves both the accepted and the refused case.
     */
    void fillSupplier(Dialog d, String contact) {
        type(d, R.id.etSupplierShopName, "Daily Dairy");
        type(d, R.id.etSupplierName, "Meena");
        type(d, R.id.etSupplierContact, contact);
        type(d, R.id.etSupplierEmail, "meena@dairy.in");
        type(d, R.id.etSupplierAddress, "Lake Street");
    }

    @Test
    public void listShowsStoredSuppliers() throws Exception {
        AdminSuppliersActivity a = open(AdminSuppliersActivity.class);
        assertEquals(1, a.lvSuppliers.getCount());
        View r = row(a.lvSuppliers, 0);
        assertEquals("Fresh Mart", text(r, R.id.tvSupplierShopName));
        assertEquals("Ravi", text(r, R.id.tvSupplierName));
        assertEquals("9876543210", text(r, R.id.tvSupplierContact));
        // A supplier with no purchases shows a pending amount of 0.0.
        assertEquals("0.0/-", text(r, R.id.tvSupplierPending));
    }

    @Test
    public void addSupplier() throws Exception {
        AdminSuppliersActivity a = open(AdminSuppliersActivity.class);
        a.tvAdd.performClick();
        fillSupplier(a.dialogAddSupplier, "9123456780");
        click(a.dialogAddSupplier.findViewById(R.id.tvAddSupplier));
        assertEquals("Supplier successfully added", ShadowToast.getTextOfLatestToast());
        assertFalse(a.dialogAddSupplier.isShowing());
        // The added supplier comes after the one from setUp, at index 1.
        assertEquals("Daily Dairy", text(row(a.lvSuppliers, 1), R.id.tvSupplierShopName));
        JSONObject s = stored("get_admin_suppliers").getJSONObject(1);
        assertEquals("Meena", s.getString("supplier_name"));
        assertEquals("9123456780", s.getString("supplier_contact"));
        assertEquals("meena@dairy.in", s.getString("supplier_email"));
    }

    @Test
    public void shortMobileIsRefusedBeforeSending() throws Exception {
        AdminSuppliersActivity a = open(AdminSuppliersActivity.class);
        a.tvAdd.performClick();
        fillSupplier(a.dialogAddSupplier, "91234");
        click(a.dialogAddSupplier.findViewById(R.id.tvAddSupplier));
        // The contact field shows the error when only five digits are given.
        assertEquals("Enter 10 digit number", a.etSupplierContact.getError().toString());
        assertNull(ShadowToast.getLatestToast());
        // No toast and still one stored supplier show that nothing was sent.
        assertEquals(1, stored("get_admin_suppliers").length());
    }

    @Test
    public void editSupplier() throws Exception {
        AdminSuppliersActivity a = open(AdminSuppliersActivity.class);
        row(a.lvSuppliers, 0).findViewById(R.id.tvUpdate).performClick();
        assertEquals("Fresh Mart", a.etNewSupplierShopName.getText().toString());
        // Only the name and GST number are retyped; the other pre-filled fields go back unchanged,
        // as the shop-name check confirms.
        type(a.dialogUpdateSupplier, R.id.etNewSupplierName, "Ravi Kumar");
        type(a.dialogUpdateSupplier, R.id.etNewSupplierGSTNumber, "27ABCDE1234F1Z5");
        click(a.tvUpdateSupplier);
        assertEquals("Supplier successfully updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Ravi Kumar", text(row(a.lvSuppliers, 0), R.id.tvSupplierName));
        JSONObject s = stored("get_admin_suppliers").getJSONObject(0);
        assertEquals("Ravi Kumar", s.getString("supplier_name"));
        assertEquals("27ABCDE1234F1Z5", s.getString("supplier_gst_number"));
        assertEquals("Fresh Mart", s.getString("supplier_shop_name"));
    }

    @Test
    public void deleteSupplier() throws Exception {
        AdminSuppliersActivity a = open(AdminSuppliersActivity.class);
        row(a.lvSuppliers, 0).findViewById(R.id.tvDelete).performClick();
        confirm();
        assertEquals("Supplier successfully deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.lvSuppliers.getCount());
        assertEquals(0, stored("get_admin_suppliers").length());
    }

    /** Issue 5.4: Call dials, SMS texts and Email mails the supplier, each through a chooser. */
    @Test
    public void callSmsAndMailOpenTheirApps() throws Exception {
        AdminSuppliersActivity a = open(AdminSuppliersActivity.class);
        View r = row(a.lvSuppliers, 0);
        int[] ids = {R.id.tvCall, R.id.tvSMS, R.id.tvEmail};
        String[] actions = {Intent.ACTION_DIAL, Intent.ACTION_SENDTO, Intent.ACTION_SENDTO};
        String[] uris = {"tel:9876543210", "sms:9876543210", "mailto:ravi@mart.in"};
        // Each pass checks that the button starts a chooser and that the chooser wraps the
        // expected action and URI. The URI is the failure message, and a missing intent gives a
        // failed assert with that message rather than a NullPointerException.
        for (int k = 0; k < 3; k++) {
            r.findViewById(ids[k]).performClick();
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(uris[k], Intent.ACTION_CHOOSER, chooser == null ? null : chooser.getAction());
            Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(actions[k], inner.getAction());
            assertEquals(uris[k], inner.getDataString());
        }
    }

    @Test
    public void rowOpensProductsAndPurchases() throws Exception {
        AdminSuppliersActivity a = open(AdminSuppliersActivity.class);
        View r = row(a.lvSuppliers, 0);
        // Both a plain row tap and tvProducts open the products screen, while tvInfo opens the
        // purchases screen.
        shadowOf(a.lvSuppliers).performItemClick(0);
        assertOpened(a, AdminSupplierProductsActivity.class);
        r.findViewById(R.id.tvProducts).performClick();
        assertOpened(a, AdminSupplierProductsActivity.class);
        r.findViewById(R.id.tvInfo).performClick();
        assertOpened(a, AdminPurchasesActivity.class);
    }

    void assertOpened(Activity a, Class<?> c) {
        // Each call takes the next intent in the queue, so the three calls match the three clicks
        // in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        assertEquals(supplierId, i.getStringExtra("supplier_id"));
        assertEquals("Ravi", i.getStringExtra("supplier_name"));
    }

    AdminSupplierProductsActivity products() throws Exception {
        // Supplies the supplier extras that the suppliers screen would pass when opening this one.
        return open(AdminSupplierProductsActivity.class, "supplier_id", supplierId, "supplier_name", "Ravi");
    }

    void addStoredProduct() throws Exception {
        // Adds one product, priced 80, directly on the server, so list, edit and delete tests
        // start with one row.
        StandIn.get("action=add_product&franchise_id=" + StandIn.id + "&supplier_id=" + supplierId
                + "&product_name=Rice&product_price=80&product_unit=kg");
    }

    @Test
    public void productsListShowsTheSuppliersProducts() throws Exception {
        addStoredProduct();
        AdminSupplierProductsActivity a = products();
        assertEquals(1, a.lvProducts.getCount());
        View r = row(a.lvProducts, 0);
        assertEquals("Rice", text(r, R.id.tvProductName));
        // Product prices are shown as entered, with no decimal part, so 80 reads "80/-".
        assertEquals("80/-", text(r, R.id.tvProductPrice));
        assertEquals("kg", text(r, R.id.tvProductUnit));
    }

    @Test
    public void addProduct() throws Exception {
        AdminSupplierProductsActivity a = products();
        a.tvAdd.performClick();
        type(a.dialogAddProduct, R.id.etProductName, "Milk");
        type(a.dialogAddProduct, R.id.etProductPrice, "52.5");
        type(a.dialogAddProduct, R.id.etProductUnit, "litre");
        click(a.tvAddProduct);
        assertEquals("Product successfully added", ShadowToast.getTextOfLatestToast());
        assertFalse(a.dialogAddProduct.isShowing());
        // With no products beforehand, the new one is at index 0.
        assertEquals("Milk", text(row(a.lvProducts, 0), R.id.tvProductName));
        JSONObject p = stored("get_admin_products").getJSONObject(0);
        assertEquals("Milk", p.getString("product_name"));
        // The price keeps its decimal as entered, stored as "52.5".
        assertEquals("52.5", p.getString("product_price"));
        assertEquals("litre", p.getString("product_unit"));
    }

    @Test
    public void editProduct() throws Exception {
        addStoredProduct();
        AdminSupplierProductsActivity a = products();
        row(a.lvProducts, 0).findViewById(R.id.tvUpdate).performClick();
        assertEquals("Rice", a.etNewProductName.getText().toString());
        type(a.dialogUpdateProduct, R.id.etNewProductPrice, "85");
        click(a.tvUpdateProduct);
        assertEquals("Product successfully updated", ShadowToast.getTextOfLatestToast());
        assertEquals("85/-", text(row(a.lvProducts, 0), R.id.tvProductPrice));
        // The server also has the new price, not just the list row.
        assertEquals("85", stored("get_admin_products").getJSONObject(0).getString("product_price"));
    }

    @Test
    public void deleteProduct() throws Exception {
        addStoredProduct();
        AdminSupplierProductsActivity a = products();
        row(a.lvProducts, 0).findViewById(R.id.tvDelete).performClick();
        confirm();
        assertEquals("Product successfully deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.lvProducts.getCount());
        assertEquals(0, stored("get_admin_products").length());
    }
}
