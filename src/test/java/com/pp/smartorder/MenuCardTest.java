/*
 * Exercises MenuCardActivity opened for a table id. setUp signs in and adds one Snacks category
 * holding Tea at 20 and Dosa at 60, and open builds the activity and settles. Helpers reach
 * category blocks in llCategories and menu rows inside the first category's llMenus, and read the
 * table record and its order lines back through get_all_tables and get_table_order. The tests
 * cover where the menu comes from (the DBHelper cache or a fetch), collapsing, plus and minus
 * feeding menu_list, and what Save sends.
 */
package com.pp.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pp.smartorder.utilities.DBHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The menu card of a free table, as the counter opens it: the menu, quantities and saving the order. */
@RunWith(RobolectricTestRunner.class)
public class MenuCardTest {
    /**
     * category is the Snacks id; tea is Tea's menu_id, compared with the first menu_list entry.
     */
    String category, tea;

    @Before
    public void setUp() throws Exception {
        StandIn.signIn();
        category = CategoriesTest.add("Snacks");
        tea = addMenu("Tea", "20");
        addMenu("Dosa", "60");
    }

    String addMenu(String name, String price) throws Exception {
        return StandIn.get("action=add_menu&franchise_id=" + StandIn.id + "&category_id=" + category
                + "&menu_name=" + name + "&menu_price=" + price).getString("menu_id");
    }

    static MenuCardActivity open(String tableId) throws Exception {
        // The table_id extra picks the table; the activity shows it as "Table No N".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuCardActivity.class).putExtra("table_id", tableId);
        MenuCardActivity activity = Robolectric.buildActivity(MenuCardActivity.class, intent).setup().get();
        StandIn.settle();
        return activity;
    }

    static View category(MenuCardActivity activity, int i) {
        return activity.llCategories.getChildAt(i);
    }

    static View menu(MenuCardActivity activity, int i) {
        // Looks only inside the first category block, which is the only one the tests create.
        return ((LinearLayout) category(activity, 0).findViewById(R.id.llMenus)).getChildAt(i);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void click(View view, int id, int times) {
        for (int i = 0; i < times; i++) view.findViewById(id).performClick();
    }

    static JSONObject table(String tableId) throws Exception {
        JSONArray tables = StandIn.get("action=get_all_tables&franchise_id=" + StandIn.id).getJSONArray("data");
        // The loop has no end test, so a table_id that is not in the list ends in a JSONException
        // from getJSONObject past the array's end, not a null.
        for (int i = 0; ; i++) if (tables.getJSONObject(i).getString("table_id").equals(tableId)) return tables.getJSONObject(i);
    }

    static JSONArray lines(String tableId) throws Exception {
        // Uses the order_id that the table record holds, so it only gives lines after a save has
        // occupied the table.
        return StandIn.get("action=get_table_order&order_id=" + table(tableId).getString("order_id") + "&table_id=" + tableId
                + "&franchise_id=" + StandIn.id).getJSONArray("data");
    }

    @Test
    public void menuComesFromTheServerWhenTheCacheIsEmpty() throws Exception {
        MenuCardActivity activity = open("1");
        assertEquals("Table No 1", activity.tvTableId.getText().toString());
        assertEquals(1, activity.llCategories.getChildCount());
        assertEquals("Snacks", text(category(activity, 0), R.id.tvCategoryName));
        assertEquals("Tea", text(menu(activity, 0), R.id.tvMenuName));
        assertEquals("60/-", text(menu(activity, 1), R.id.tvMenuPrice));
        // After a fetch, the menu has been written to the DBHelper cache: one category holding two
        // menus.
        DBHelper db = new DBHelper(activity);
        assertEquals(1, db.getAllCategories().getCount());
        assertEquals(2, db.getAllMenus(category).getCount());
    }

    @Test
    public void menuComesFromTheCacheWhenItHoldsOne() throws Exception {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // With the cache seeded first, the activity shows only the cached Drinks and Lassi, not
        // the Snacks category added in setUp.
        db.insertCategory("900", "Drinks");
        db.insertMenu("901", "900", "Lassi", "35");
        MenuCardActivity activity = open("1");
        assertEquals(1, activity.llCategories.getChildCount());
        assertEquals("Drinks", text(category(activity, 0), R.id.tvCategoryName));
        assertEquals("Lassi", text(menu(activity, 0), R.id.tvMenuName));
        assertEquals("35/-", text(menu(activity, 0), R.id.tvMenuPrice));
    }

    @Test
    public void categoryNameCollapsesAndExpandsItsMenus() throws Exception {
        View category = category(open("1"), 0);
        View menus = category.findViewById(R.id.llMenus);
        // The first tap on the name hides the menus and shows "+"; the second shows them again
        // with "-".
        category.findViewById(R.id.tvCategoryName).performClick();
        assertEquals(View.GONE, menus.getVisibility());
        assertEquals("+", text(category, R.id.tvExpand));
        category.findViewById(R.id.tvCategoryName).performClick();
        assertEquals(View.VISIBLE, menus.getVisibility());
        assertEquals("-", text(category, R.id.tvExpand));
    }

    @Test
    public void plusAndMinusSetQuantitiesAndTheOrder() throws Exception {
        // Water at price 0 becomes the third row, at index 2.
        addMenu("Water", "0");
        MenuCardActivity activity = open("1");
        View teaRow = menu(activity, 0), dosaRow = menu(activity, 1);
        // Tea gets 3 plus and 1 minus, so 2 at 2 x 20 = 40.0. Dosa gets 1 plus and 2 minus and
        // stops at 0 rather than going negative, and a zero quantity keeps it out of menu_list.
        click(teaRow, R.id.tvPlus, 3);
        click(teaRow, R.id.tvMinus, 1);
        click(dosaRow, R.id.tvPlus, 1);
        click(dosaRow, R.id.tvMinus, 2);
        assertEquals("2", text(teaRow, R.id.tvQuantity));
        assertEquals("0", text(dosaRow, R.id.tvQuantity));
        assertEquals(1, activity.menu_list.size());
        assertEquals(tea, activity.menu_list.get(0).getMenu_id());
        assertEquals("2", activity.menu_list.get(0).getMenu_qty());
        assertEquals("40.0", activity.menu_list.get(0).getMenu_total());
        // Water, priced 0, still enters menu_list with quantity 2, so a zero price does not drop a
        // pick.
        click(menu(activity, 2), R.id.tvPlus, 3);
        click(menu(activity, 2), R.id.tvMinus, 1);
        assertEquals(2, activity.menu_list.size());
        assertEquals("2", activity.menu_list.get(1).getMenu_qty());
    }

    @Test
    public void saveSendsTheOrderAndOccupiesTheTable() throws Exception {
        MenuCardActivity activity = open("2");
        // Tea x 2 and Dosa x 1. Saving finishes the activity, sets table 2's table_status to
        // "true", and stores the lines in pick order.
        click(menu(activity, 0), R.id.tvPlus, 2);
        click(menu(activity, 1), R.id.tvPlus, 1);
        activity.findViewById(R.id.tvSave).performClick();
        StandIn.settle();
        assertEquals("Order successfully saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("true", table("2").getString("table_status"));
        JSONArray lines = lines("2");
        assertEquals(2, lines.length());
        assertEquals("Tea", lines.getJSONObject(0).getString("menu_name"));
        assertEquals("2", lines.getJSONObject(0).getString("menu_qty"));
        assertEquals("40.0", lines.getJSONObject(0).getString("menu_total"));
        assertEquals("Dosa", lines.getJSONObject(1).getString("menu_name"));
        assertEquals("1", lines.getJSONObject(1).getString("menu_qty"));
    }

    @Test
    public void emptySelectionIsRefusedBeforeSending() throws Exception {
        // With nothing picked, Save only shows a toast: the activity stays open and the table
        // stays "false".
        MenuCardActivity activity = open("1");
        activity.findViewById(R.id.tvSave).performClick();
        StandIn.settle();
        assertEquals("Please select at least one menu", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("false", table("1").getString("table_status"));
    }

    /** Issue 5.7: reload shows every quantity at 0, so what was picked before it is not sent. */
    @Test
    public void reloadDropsThePicksItNoLongerShows() throws Exception {
        MenuCardActivity activity = open("3");
        click(menu(activity, 0), R.id.tvPlus, 2);
        // Reload shows every quantity at 0, and the earlier Tea pick must not be sent, so only
        // Dosa x 1 is stored.
        shadowOf(activity).clickMenuItem(R.id.action_reload);
        StandIn.settle();
        assertEquals("0", text(menu(activity, 0), R.id.tvQuantity));
        click(menu(activity, 1), R.id.tvPlus, 1);
        activity.findViewById(R.id.tvSave).performClick();
        StandIn.settle();
        JSONArray lines = lines("3");
        assertEquals(1, lines.length());
        assertEquals("Dosa", lines.getJSONObject(0).getString("menu_name"));
        assertEquals("1", lines.getJSONObject(0).getString("menu_qty"));
    }
}
