/*
 * Shows the menu for one table as collapsible categories of priced menus, lets the user raise or
 * lower a quantity per menu, and sends the picked menus to the server as an order. Categories and
 * menus come from the local DBHelper tables when any category is stored. Otherwise, and on the
 * reload action, GetAllCategories_Async fetches them, replaces the stored rows and rebuilds the
 * views. Each plus or minus tap writes the menu's price and new quantity into the two TextViews of
 * quantityOptionDialog, calculateTotal multiplies them, and menu_list is updated. Tapping save
 * turns menu_list into a JSON array and hands it to SaveOrder_Async, which closes the screen on
 * success.
 */
package com.pp.smartorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.smartorder.DataModel.MenuItem;
import com.pp.smartorder.utilities.Config;
import com.pp.smartorder.utilities.ConnectionDetector;
import com.pp.smartorder.utilities.DBHelper;
import com.pp.smartorder.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener only for the save button; every plus, minus and category control gets its
 * own anonymous listener.
 */
public class MenuCardActivity extends AppCompatActivity implements View.OnClickListener{

    TextView tvTableId;
    TextView tvSave;
    LinearLayout llCategories;
    /**
     * tvQty and tvRate belong to quantityOptionDialog, not to the activity layout; they hold the
     * quantity and rate of the last tapped menu and are the only inputs of calculateTotal.
     */
    TextView tvQty,tvRate;

    Dialog quantityOptionDialog;

    /**
     * One parser shared by both tasks, each calling it only from doInBackground.
     */
    JSONParser jsonParser=new JSONParser();

    /**
     * Kept as fields so onDestroy and each progress dialog's cancel listener can cancel the
     * running request; starting a new request replaces the reference.
     */
    AsyncTask<String,Void,String> getAllCategories_Async,saveOrder_Async;
    ConnectionDetector cd;
    DBHelper db;

    String table_id="";
    /**
     * The current order, with at most one entry per menu_id. An entry is added on its first plus
     * and removed when its quantity drops to 0.
     */
    ArrayList<MenuItem> menu_list=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_card);

        tvTableId=findViewById(R.id.tvTableId);
        llCategories=findViewById(R.id.llCategories);
        tvSave=findViewById(R.id.tvSave);

        // Read from the launching intent; a missing extra leaves it null, and string concatenation
        // then shows it as "Table No null".
        table_id=getIntent().getStringExtra("table_id");
        tvTableId.setText("Table No "+table_id);

        cd=new ConnectionDetector(MenuCardActivity.this);
        db=new DBHelper(MenuCardActivity.this);

        // Stored rows are used first; an empty category table is the only case that starts a fetch
        // here, so a cached menu changes only through the reload action.
        Cursor res_category=db.getAllCategories();
        if(res_category.moveToFirst()){
            do {
                // The cursor must carry columns named category_id and category_name, and the same
                // holds for the menu columns read below.
                final String category_id=res_category.getString(res_category.getColumnIndex("category_id"));
                final String category_name=res_category.getString(res_category.getColumnIndex("category_name"));

                // Each category gets its own inflated row; its llMenus container collects that
                // category's menu rows and is shown or hidden by tapping the name.
                View view_category= LayoutInflater.from(MenuCardActivity.this).inflate(R.layout.category_item_layout,null);
                final TextView tvCategoryName=view_category.findViewById(R.id.tvCategoryName);
                tvCategoryName.setText(""+category_name);
                final TextView tvExpand=view_category.findViewById(R.id.tvExpand);
                final LinearLayout llMenus=view_category.findViewById(R.id.llMenus);

                // One menu cursor is opened per category inside the outer loop and closed once its
                // rows are read.
                Cursor res_menu=db.getAllMenus(category_id);
                if(res_menu.moveToFirst()){
                    do {
                        final String menu_id=res_menu.getString(res_menu.getColumnIndex("menu_id"));
                        final String menu_price=res_menu.getString(res_menu.getColumnIndex("menu_price"));
                        final String menu_name=res_menu.getString(res_menu.getColumnIndex("menu_name"));

                        View view_menu=getLayoutInflater().inflate(R.layout.menu_item_layout,null);
                        TextView tvMenuName=view_menu.findViewById(R.id.tvMenuName);
                        TextView tvMenuPrice=view_menu.findViewById(R.id.tvMenuPrice);
                        TextView tvPlus=view_menu.findViewById(R.id.tvPlus);
                        TextView tvMinus=view_menu.findViewById(R.id.tvMinus);
                        final TextView tvQuantity=view_menu.findViewById(R.id.tvQuantity);
                        tvMenuName.setText(""+menu_name);
                        tvMenuPrice.setText(menu_price+"/-");
                        llMenus.addView(view_menu);

                        // The order of steps matters: rate and new quantity go into tvRate and
                        // tvQty before calculateTotal reads them, so total is this menu's price
                        // times its new quantity. Example: price "120" with the row showing 1
                        // becomes 2, tvQty holds "2" and total is 240.0.
                        tvPlus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tvRate.setText(""+menu_price);
                                // The row's own counter is parsed back each tap, so that view must
                                // always hold an integer; it and menu_list are the only places the
                                // per-menu quantity lives.
                                int qty=Integer.parseInt(tvQuantity.getText().toString());
                                qty++;
                                tvQty.setText(""+qty);
                                double total=calculateTotal();
                                tvQuantity.setText(""+qty);

                                // A linear search by menu_id keeps one entry per menu: a match
                                // gets the new quantity and total, otherwise a new entry is
                                // appended.
                                boolean item_found=false;
                                for(int i=0;i<menu_list.size();i++){
                                    MenuItem item=menu_list.get(i);
                                    if(menu_id.equals(""+item.getMenu_id())){
                                        item_found=true;
                                        item.setMenu_qty(""+qty);
                                        item.setMenu_total(""+total);
                                        break;
                                    }
                                }
                                if(item_found==false){
                                    // The total is stored as "" + a double, so 240 becomes the
                                    // text "240.0".
                                    menu_list.add(new MenuItem(menu_id,category_id,menu_name,menu_price,""+qty,""+total));
                                }
                            }
                        });
                        // The quantity stops at 0: tapping minus at 0 keeps it 0, and since that
                        // entry was already removed the loop finds nothing to change.
                        tvMinus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tvRate.setText(""+menu_price);
                                int qty=Integer.parseInt(tvQuantity.getText().toString());
                                if(qty>0){
                                    qty--;
                                }

                                tvQty.setText(""+qty);
                                double total=calculateTotal();
                                tvQuantity.setText(""+qty);

                                for(int i=0;i<menu_list.size();i++){
                                    MenuItem item=menu_list.get(i);
                                    if(menu_id.equals(""+item.getMenu_id())){
                                        item.setMenu_qty(""+qty);
                                        item.setMenu_total(""+total);

                                        // Removal depends on the quantity, so a menu priced 0
                                        // stays while it is picked.
                                        if(qty==0){
                                            // The loop breaks right after this removal, so the
                                            // shifted indices are never read.
                                            menu_list.remove(item);
                                        }
                                        break;
                                    }
                                }
                            }
                        });
                    }while (res_menu.moveToNext());
                }
                res_menu.close();

                // Switches only between VISIBLE and GONE, with the +/- text mirroring the state; a
                // container in any other state ignores the tap.
                tvCategoryName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(llMenus.getVisibility()==View.VISIBLE){
                            llMenus.setVisibility(View.GONE);
                            tvExpand.setText("+");
                        }else if(llMenus.getVisibility()==View.GONE){
                            llMenus.setVisibility(View.VISIBLE);
                            tvExpand.setText("-");
                        }
                    }
                });
                llCategories.addView(view_category);
            }while (res_category.moveToNext());
        }else{
            // With no stored categories the menu can only come from the server, so without a
            // connection the screen closes.
            if(cd.isConnectingToInternet()){
                // The query begins right after Config.get_url, so that prefix must end where a
                // parameter can follow.
                String get_url=Config.get_url+"action=get_all_categories&franchise_id="+db.getId();
                getAllCategories_Async=new GetAllCategories_Async();
                getAllCategories_Async.execute(get_url);
            }else {
                Toast.makeText(MenuCardActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        res_category.close();


        // The dialog is built after the rows, yet the plus and minus handlers can still use tvQty
        // and tvRate, because those handlers only run on taps after onCreate has returned.
        quantityOptionDialog=new Dialog(MenuCardActivity.this);
        quantityOptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        quantityOptionDialog.setContentView(R.layout.menu_quantity_dialog);
        tvQty=quantityOptionDialog.findViewById(R.id.tvQty);
        tvRate=quantityOptionDialog.findViewById(R.id.tvRate);


        tvSave.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes or is recreated is cancelled, so it does
        // not dismiss its progress dialog on a window that is gone.
        if (getAllCategories_Async != null) getAllCategories_Async.cancel(true);
        if (saveOrder_Async != null) saveOrder_Async.cancel(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_reload) {
            // Reload fetches even when categories are cached; only a true result makes the task
            // wipe the stored tables, the views and the current order before rebuilding.
            if(cd.isConnectingToInternet()){
                String get_url=Config.get_url+"action=get_all_categories&franchise_id="+db.getId();
                getAllCategories_Async=new GetAllCategories_Async();
                getAllCategories_Async.execute(get_url);
            }else {
                Toast.makeText(MenuCardActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                // Being offline here closes the whole screen, so an order in progress is dropped.
                finish();
            }
            return true;
        }else if(id==R.id.action_logout){
            // The stored login is cleared through DBHelper before restarting at SplashActivity;
            // with CLEAR_TOP an existing splash in the task comes forward and the activities above
            // it close.
            db.logout();
            Intent intent=new Intent(MenuCardActivity.this,SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        // Logout does not return here itself, so its result comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if(v==tvSave){
            // Each menu_list entry becomes one object with the five values held by MenuItem, in
            // list order.
            JSONArray dataArray=new JSONArray();
            for (int i=0;i<menu_list.size();i++){
               MenuItem item= menu_list.get(i);
                try {
                    JSONObject dataObj=new JSONObject();
                    dataObj.put("menu_id",item.getMenu_id());
                    dataObj.put("menu_category_id",item.getMenu_category_id());
                    dataObj.put("menu_price",item.getMenu_price());
                    dataObj.put("menu_qty",item.getMenu_qty());
                    dataObj.put("menu_total",item.getMenu_total());

                    dataArray.put(dataObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The check follows the loop, so an empty order builds an empty array and stops here
            // without any request.
            if(menu_list.size()==0){
                Toast.makeText(MenuCardActivity.this,"Please select at least one menu",Toast.LENGTH_SHORT).show();
                return;
            }
            if(cd.isConnectingToInternet()){
                try {
                    // Every value is UTF-8 URL-encoded, so the JSON array's quotes, braces and
                    // commas travel as one query value; table_id passes through "" + first, so a
                    // null id is sent as the text null.
                    String save_url=Config.get_url+"action=save_order&franchise_id="+ URLEncoder.encode(db.getId(),"utf-8")+"&table_id="+URLEncoder.encode(""+table_id,"utf-8")+"&data="+URLEncoder.encode(""+dataArray.toString(),"utf-8");
                    saveOrder_Async=new SaveOrder_Async();
                    saveOrder_Async.execute(save_url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else {
                // Unlike a failed reload, being offline on save keeps the screen and the order, so
                // it can be sent again.
                Toast.makeText(MenuCardActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Multiplies the numbers in tvQty and tvRate; if either view is empty the result is 0. Both
     * must parse as numbers, otherwise Double.parseDouble throws NumberFormatException into the
     * tap handler. Example: tvQty "3" and tvRate "45.5" give 136.5.
     */
    double calculateTotal(){
        double total=0;
        String rate=tvRate.getText().toString();
        String qty=tvQty.getText().toString();

        if(qty.length()>0&&rate.length()>0){
            double quantity=Double.parseDouble(qty);
            double price=Double.parseDouble(rate);
            total=quantity*price;
        }

        return total;
    }

    /**
     * Fetches categories with their nested menus, then replaces both stored tables and every
     * category view with what the server returned.
     */
    class GetAllCategories_Async extends AsyncTask<String,Void,String>{

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog=new Dialog(MenuCardActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            TextView tvTextMessage=dialog.findViewById(R.id.tvTextMessage);
            tvTextMessage.setText("Getting all categories");
            // Touching outside does not cancel the dialog, so only the back key can; that cancels
            // the request and closes the screen.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getAllCategories_Async.cancel(true);
                    finish();
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String responseStr) {
            super.onPostExecute(responseStr);
            // The dialog is dismissed before any branch, so a failed or empty response never
            // leaves it on screen.
            dialog.dismiss();

            if(responseStr!=null&&responseStr.trim().length()>0){
                try {
                    JSONObject responseObj=new JSONObject(responseStr);
                    // A result other than the string "true" leaves the stored menu and the views
                    // untouched with no message; a missing result key throws JSONException and is
                    // only printed.
                    if(responseObj.getString("result").equals("true")){
                        JSONArray dataArray=responseObj.getJSONArray("data");
                        // Tables, views and the current order are cleared together, so no
                        // menu_list entry survives for a menu that is no longer drawn.
                        db.deleteCategories();
                        db.deleteMenus();
                        llCategories.removeAllViews();
                        menu_list.clear();

                        for(int i=0;i<dataArray.length();i++){
                            JSONObject categoryObj=dataArray.getJSONObject(i);

                            final String category_id=categoryObj.getString("category_id");
                            final String category_name=categoryObj.getString("category_name");

                            View view_category=LayoutInflater.from(MenuCardActivity.this).inflate(R.layout.category_item_layout,null);
                            final TextView tvCategoryName=view_category.findViewById(R.id.tvCategoryName);
                            tvCategoryName.setText(""+category_name);
                            final TextView tvExpand=view_category.findViewById(R.id.tvExpand);
                            final LinearLayout llMenus=view_category.findViewById(R.id.llMenus);

                            // Each category and menu is stored as it is drawn, so the next
                            // onCreate finds them and skips the fetch.
                            db.insertCategory(category_id,category_name);

                            // Every category object needs a menus array; a missing one throws
                            // JSONException and stops the rebuild at that category.
                            JSONArray menuArray=categoryObj.getJSONArray("menus");
                            for(int j=0;j<menuArray.length();j++){
                                JSONObject menuObj=menuArray.getJSONObject(j);

                                final String menu_id=menuObj.getString("menu_id");
                                final String menu_name=menuObj.getString("menu_name");
                                final String menu_price=menuObj.getString("menu_price");

                                db.insertMenu(menu_id,category_id,menu_name,menu_price);

                                View view_menu=getLayoutInflater().inflate(R.layout.menu_item_layout,null);
                                TextView tvMenuName=view_menu.findViewById(R.id.tvMenuName);
                                TextView tvMenuPrice=view_menu.findViewById(R.id.tvMenuPrice);
                                TextView tvPlus=view_menu.findViewById(R.id.tvPlus);
                                TextView tvMinus=view_menu.findViewById(R.id.tvMinus);
                                final TextView tvQuantity=view_menu.findViewById(R.id.tvQuantity);
                                tvMenuName.setText(""+menu_name);
                                tvMenuPrice.setText(menu_price+"/-");
                                llMenus.addView(view_menu);

                                // These handlers repeat the ones built in onCreate; any change to
                                // one copy must be made to the other.
                                tvPlus.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tvRate.setText(""+menu_price);
                                        int qty=Integer.parseInt(tvQuantity.getText().toString());
                                        qty++;
                                        tvQty.setText(""+qty);
                                        double total=calculateTotal();
                                        tvQuantity.setText(""+qty);

                                        boolean item_found=false;
                                        for(int i=0;i<menu_list.size();i++){
                                            MenuItem item=menu_list.get(i);
                                            if(menu_id.equals(""+item.getMenu_id())){
                                                item_found=true;
                                                item.setMenu_qty(""+qty);
                                                item.setMenu_total(""+total);
                                                break;
                                            }
                                        }
                                        if(item_found==false){
                                            menu_list.add(new MenuItem(menu_id,category_id,menu_name,menu_price,""+qty,""+total));
                                        }
                                    }
                                });
                                tvMinus.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tvRate.setText(""+menu_price);
                                        int qty=Integer.parseInt(tvQuantity.getText().toString());
                                        if(qty>0){
                                            qty--;
                                        }

                                        tvQty.setText(""+qty);
                                        double total=calculateTotal();
                                        tvQuantity.setText(""+qty);

                                        for(int i=0;i<menu_list.size();i++){
                                            MenuItem item=menu_list.get(i);
                                            if(menu_id.equals(""+item.getMenu_id())){
                                                item.setMenu_qty(""+qty);
                                                item.setMenu_total(""+total);

                                                if(qty==0){
                                                    menu_list.remove(item);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                });
                            }

                            // Same VISIBLE/GONE toggle as for rows built from the database.
                            tvCategoryName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(llMenus.getVisibility()==View.VISIBLE){
                                        llMenus.setVisibility(View.GONE);
                                        tvExpand.setText("+");
                                    }else if(llMenus.getVisibility()==View.GONE){
                                        llMenus.setVisibility(View.VISIBLE);
                                        tvExpand.setText("-");
                                    }
                                }
                            });
                            llCategories.addView(view_category);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                // A null or blank body, as from a failed request, gives only this message and
                // keeps the current views.
                Toast.makeText(MenuCardActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the order request and closes the screen once the server reports success.
     */
    class SaveOrder_Async extends AsyncTask<String,Void,String>{

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog=new Dialog(MenuCardActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            TextView tvTextMessage=dialog.findViewById(R.id.tvTextMessage);
            tvTextMessage.setText("Saving order");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Backing out of the progress dialog cancels the request and closes the
                    // screen.
                    saveOrder_Async.cancel(true);
                    finish();
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String responseStr) {
            super.onPostExecute(responseStr);
            dialog.dismiss();

            if(responseStr!=null&&responseStr.trim().length()>0){
                try {
                    JSONObject responseObj=new JSONObject(responseStr);
                    if(responseObj.getString("result").equals("true")){
                        // On success the screen closes, and with it the local order.
                        Toast.makeText(MenuCardActivity.this,"Order successfully saved",Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        // A failed save keeps the screen and menu_list as they were, so the same
                        // order can be sent again.
                        Toast.makeText(MenuCardActivity.this,"Failed to save order",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON or lacks result is only printed, with no message
                    // shown.
                    e.printStackTrace();
                }
            }else {
                Toast.makeText(MenuCardActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
