/*
 * Keeps a local SQLite store named DBOrderMgmt with four tables: the signed-in franchise, menu
 * categories, menus linked to a category by category_id, and transactions. A session counts as
 * active whenever tbl_login has any row, and the single-value getters read only that first row.
 * Insert methods report success as a boolean. Queries that hand back a Cursor leave closing it to
 * the caller, while the boolean and String lookups close their own cursors. Logout clears session,
 * category and menu data but keeps transactions.
 */
package com.pp.smartorder.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
	public DBHelper(Context context)
	{
		// Schema version 2. Raising this number makes SQLiteOpenHelper call onUpgrade on devices
		// that hold an older store.
		super(context, "DBOrderMgmt", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Every column is varchar with no key or unique constraint, so repeated inserts store
		// duplicate rows and prices stay text.
		db.execSQL("create table if not exists tbl_login (franchise_id varchar, franchise_name varchar, franchise_address varchar, franchise_username varchar, franchise_password varchar, franchise_login_type varchar)");
		db.execSQL("create table if not exists tbl_categories (category_id varchar, category_name varchar)");
		db.execSQL("create table if not exists tbl_menus (menu_id varchar, category_id varchar, menu_name varchar, menu_price varchar)");
		db.execSQL("create table if not exists tbl_transactions (transaction_id varchar, package_id varchar, transaction_amount varchar, transaction_purpose varchar)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// tbl_transactions is not dropped here, and because onCreate uses "if not exists" its rows
		// survive an upgrade.
		db.execSQL("drop table if exists tbl_login");
		db.execSQL("drop table if exists tbl_categories");
		db.execSQL("drop table if exists tbl_menus");
		onCreate(db);
	}
	
	public boolean insertLogin(String franchise_id, String franchise_name, String franchise_address, String franchise_username, String franchise_password, String login_type)
	{
		SQLiteDatabase database=getWritableDatabase();
		ContentValues contentValues=new ContentValues();
		contentValues.put("franchise_id", franchise_id);
		contentValues.put("franchise_name", franchise_name);
		contentValues.put("franchise_address", franchise_address);
		contentValues.put("franchise_username", franchise_username);
		contentValues.put("franchise_password", franchise_password);
		contentValues.put("franchise_login_type", login_type);
		
		// SQLiteDatabase.insert returns -1 on error, which becomes false here.
		if(database.insert("tbl_login", null, contentValues)!=-1)
			return true;
		return false;
	}
	
	public boolean isLoggedIn()
	{
		SQLiteDatabase database=getReadableDatabase();
		// Try-with-resources closes the cursor before returning; any row at all means logged in.
		try(Cursor data=database.rawQuery("select * from tbl_login", null))
		{
			if(data.moveToFirst())
				return true;
			return false;
		}
	}
	
	public String getId()
	{
		SQLiteDatabase database=getReadableDatabase();
		try(Cursor data=database.rawQuery("select * from tbl_login", null))
		{
			// Only the first row is read, so extra login rows are ignored; an empty table yields
			// an empty string rather than null.
			if(data.moveToFirst())
				return data.getString(data.getColumnIndex("franchise_id"));
			return "";
		}
	}
	
	public String getCustomerName()
	{
		SQLiteDatabase database=getReadableDatabase();
		try(Cursor data=database.rawQuery("select * from tbl_login", null))
		{
			if(data.moveToFirst())
				return data.getString(data.getColumnIndex("franchise_name"));
			return "";
		}
	}
	
	public String getLoginType()
	{
		SQLiteDatabase database=getReadableDatabase();
		try(Cursor data=database.rawQuery("select * from tbl_login", null))
		{
			if(data.moveToFirst())
				return data.getString(data.getColumnIndex("franchise_login_type"));
			return "";
		}
	}
	
	public Cursor getProfile()
	{
		SQLiteDatabase database=getReadableDatabase();
		// The returned cursor stays open and must be closed by the caller.
		return database.rawQuery("select * from tbl_login", null);
	}
	
	public void logout()
	{
		SQLiteDatabase database=getWritableDatabase();
		// tbl_transactions is left untouched, so isTransactionPending can still be true after
		// logout.
		database.delete("tbl_login", null, null);
		database.delete("tbl_categories", null, null);
		database.delete("tbl_menus", null, null);
	}
	
	public boolean insertCategory(String category_id, String category_name)
	{
		SQLiteDatabase database=getWritableDatabase();
		ContentValues contentValues=new ContentValues();
		contentValues.put("category_id", category_id);
		contentValues.put("category_name", category_name);
		
		if(database.insert("tbl_categories", null, contentValues)!=-1)
			return true;
		return false;
	}
	
	public Cursor getAllCategories()
	{
		SQLiteDatabase database=getReadableDatabase();
		return database.rawQuery("select * from tbl_categories", null);
	}
	
	public boolean insertMenu(String menu_id, String category_id, String menu_name, String menu_price)
	{
		SQLiteDatabase database=getWritableDatabase();
		ContentValues contentValues=new ContentValues();
		contentValues.put("menu_id", menu_id);
		contentValues.put("category_id", category_id);
		contentValues.put("menu_name", menu_name);
		contentValues.put("menu_price", menu_price);
		
		if(database.insert("tbl_menus", null, contentValues)!=-1)
			return true;
		return false;
	}
	
	public Cursor getAllMenus(String category_id)
	{
		SQLiteDatabase database=getReadableDatabase();
		// The category id is bound as a query parameter, not spliced into the SQL text.
		return database.rawQuery("select * from tbl_menus where category_id=?", new String[]{category_id});
	}
	
	public void deleteCategories()
	{
		SQLiteDatabase database=getWritableDatabase();
		// Only categories are cleared; menus pointing at removed categories remain until
		// deleteMenus or logout runs.
		database.delete("tbl_categories", null, null);
	}
	
	public void deleteMenus()
	{
		SQLiteDatabase database=getWritableDatabase();
		database.delete("tbl_menus", null, null);
	}
	
	public boolean insertTransaction(String transaction_id, String package_id, String transaction_amount, String transaction_purpose)
	{
		SQLiteDatabase database=getWritableDatabase();
		ContentValues contentValues=new ContentValues();
		contentValues.put("transaction_id", transaction_id);
		contentValues.put("package_id", package_id);
		contentValues.put("transaction_amount", transaction_amount);
		contentValues.put("transaction_purpose", transaction_purpose);
		
		if(database.insert("tbl_transactions", null, contentValues)!=-1)
			return true;
		return false;
	}
	
	public Cursor getTransactions()
	{
		SQLiteDatabase database=getReadableDatabase();
		return database.rawQuery("select * from tbl_transactions", null);
	}
	
	public boolean isTransactionPending()
	{
		SQLiteDatabase database=getReadableDatabase();
		// Pending means the table holds at least one row, whatever its contents.
		try(Cursor data=database.rawQuery("select * from tbl_transactions", null))
		{
			if(data.moveToFirst())
				return true;
			return false;
		}
	}

	public void deleteTransaction(String transaction_id)
	{
		SQLiteDatabase database=getWritableDatabase();
		// String concatenation turns a null id into the text "null", so the bound argument is
		// never null. Every row with a matching id is removed, since ids are not unique.
		database.delete("tbl_transactions", "transaction_id=?", new String[]{""+transaction_id});
	}
}
