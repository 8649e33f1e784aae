/*
 * Checks AdminCounterActivity's table grid, its two summary buttons and the Reload and Logout menu
 * items against orders seeded with the static order helper, which ClosingBalanceTest and
 * DashboardTest also use. Each test opens the screen after seeding, so its first load sees those
 * orders; the reload test instead seeds afterwards.
 */
package com.pp.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridLayout;
import android.widget.TextView;

import com.pp.smartorder.utilities.DBHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The counter: table tiles, its two summary buttons; also Reload and Logout, which every screen's menu has. */
@RunWith(RobolectricTestRunner.class)
public class CounterTest {

    @Before
    public void setUp() throws Exception {
        StandIn.signIn();
    }

    /** Seeds a category with one menu (price 50) and orders qty of it on the table; answers the table's order_id. */
    static String order(String table, String menu, int qty) throws Exception {
        // Each call sends new add_category and add_menu requests instead of looking up earlier
        // ones.
        String shop = "&franchise_id=" + StandIn.id;
        String category = StandIn.get("action=add_category" + shop + "&category_name=Food").getString("category_id");
        String id = StandIn.get("action=add_menu" + shop + "&category_id=" + category + "&menu_name=" + StandIn.encode(menu)
                + "&menu_price=50").getString("menu_id");
        // One order line built by hand; price and total are strings, and 50.0 * qty prints as a
        // double, so qty 3 gives "150.0".
        String data = "[{\"menu_id\":\"" + id + "\",\"menu_category_id\":\"" + category + "\",\"menu_price\":\"50\",\"menu_qty\":\""
                + qty + "\",\"menu_total\":\"" + 50.0 * qty + "\"}]";
        // The JSON is URL-encoded because its quotes, braces and commas would otherwise break the
        // query.
        StandIn.get("action=save_order" + shop + "&table_id=" + table + "&data=" + StandIn.encode(data));
        JSONArray tables = StandIn.get("action=get_all_tables" + shop).getJSONArray("data");
        // Assumes tables are listed in id order from 1, so table "2" is read at index 1.
        return tables.getJSONObject(Integer.parseInt(table) - 1).getString("order_id");
    }

    AdminCounterActivity open() throws Exception {
        AdminCounterActivity activity = Robolectric.buildActivity(AdminCounterActivity.class).setup().get();
        StandIn.settle();
        return activity;
    }

    /**
     * Reads the tile's colour from its name label's ColorDrawable background.
     */
    int colour(AdminCounterActivity activity, int tile) {
        TextView name = activity.glTables.getChildAt(tile).findViewById(R.id.tvTableName);
        return ((ColorDrawable) name.getBackground()).getColor();
    }

    @Test
    public void tilesAreColouredByTableCode() throws Exception {
        order("2", "Tea", 1);
        AdminCounterActivity activity = open();
        GridLayout grid = activity.glTables;
        // Eight tiles; table 1 is free and green, table 2 holds the seeded order and is red.
        assertEquals(8, grid.getChildCount());
        assertEquals("1", ((TextView) grid.getChildAt(0).findViewById(R.id.tvTableName)).getText().toString());
        assertEquals(Color.parseColor("#008800"), colour(activity, 0));
        assertEquals(Color.parseColor("#880000"), colour(activity, 1));
    }

    @Test
    public void freeTileOpensMenuCardAndOccupiedTileItsOrder() throws Exception {
        String orderId = order("2", "Tea", 1);
        AdminCounterActivity activity = open();
        // A free tile starts MenuCardActivity for its table; an occupied one starts
        // AdminTableOrderActivity with the table and its order id.
        activity.glTables.getChildAt(0).performClick();
        Intent menuCard = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuCardActivity.class.getName(), menuCard.getComponent().getClassName());
        assertEquals("1", menuCard.getStringExtra("table_id"));
        activity.glTables.getChildAt(1).performClick();
        Intent tableOrder = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdminTableOrderActivity.class.getName(), tableOrder.getComponent().getClassName());
        assertEquals("2", tableOrder.getStringExtra("table_id"));
        assertEquals(orderId, tableOrder.getStringExtra("order_id"));
    }

    @Test
    public void summaryButtonsOpenKitchenPanelAndClosingBalance() throws Exception {
        AdminCounterActivity activity = open();
        activity.btnTokenSummary.performClick();
        assertEquals(KitchenPanelActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.btnSalesSummary.performClick();
        assertEquals(ClosingBalanceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reloadShowsATableOccupiedMeanwhile() throws Exception {
        AdminCounterActivity activity = open();
        // Table 3 is still free when the screen opens.
        assertEquals(Color.parseColor("#008800"), colour(activity, 2));
        order("3", "Tea", 1);
        // Only after Reload and settling does the later order turn its tile red; the count stays
        // 8, so reload replaces tiles rather than adding to them.
        shadowOf(activity).clickMenuItem(R.id.action_reload);
        StandIn.settle();
        assertEquals(8, activity.glTables.getChildCount());
        assertEquals(Color.parseColor("#880000"), colour(activity, 2));
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToSplash() throws Exception {
        AdminCounterActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Flags must be exactly these two, and the cleared login is what makes SplashActivity show
        // its form instead of skipping to the dashboard.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, splash.getFlags());
        assertTrue(activity.isFinishing());
        assertFalse(new DBHelper(activity).isLoggedIn());
    }
}
