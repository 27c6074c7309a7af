/*
 * Process-wide order state: a shared list of garment items, summary text fields, and helpers that
 * total or scan the list. The shop and user getters each read one key from the private "user"
 * SharedPreferences file, returning an empty string when the key is missing.
 */
package com.dravevel.net.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravevel.net.entity.ClothingInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderCommonBen {
	public static boolean isRunning = true;
	/**
	 * Static and mutable, so every caller sees and alters the same list until it is cleared or
	 * replaced.
	 */
	public static List<ClothingInfo> lists = new ArrayList<ClothingInfo>(); //衣物详情

	public static String commonDiscount_amount;
	public static String commonOrderFavourable;
	public static String commonOrderFavourableNumber;
	public static String commonOrderNumber;
	public static String commonOrderPrice;
	public static String commonOrderTime;
	public static String commonOrderSendTime;
	public static String commonOrderCollectTime;
	public static String commonOrderPayTime;

	public static String commonOrderAddress;
	public static String commonOrderPayWay;
	public static String commonOrderPeople;
	public static String commonOrderPhone;
	public static String commonClientId;
	/**
	 * Adds price plus add-on price for each item; items (20.0, 5.0) and (30.0, 0.0) give 55.0, and
	 * an empty list gives 0.0. Either value being null throws NullPointerException on unboxing.
	 */
	public static Double getOrderPrice(){
		Double orderprice = 0.0;
		for (int i = 0; i < lists.size(); i++) {
			orderprice = orderprice + (lists.get(i).getClothingPrice()+ lists.get(i).getClothingAddServicePrice());
		}
		return orderprice;
	}
	/**
	 * Returns the largest clothingMaxDay; days 3, 7, 5 give 7, while an empty list, or one whose
	 * values are all zero or below, gives 0.
	 */
	public static int getOrderMaxDay(){
		int maxDay = 0;
		for (int i = 0; i < lists.size(); i++) {
			int m = lists.get(i).getClothingMaxDay();
			if(maxDay < m){
				maxDay = m;
			}
		}
		return maxDay;
	}
	/**
	 * Looks the preferences up on each call, with no caching in this class, so the latest saved
	 * value is returned.
	 */
	public static String getShopId(Context context){
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return sp.getString("shop_id", "");
	}
	public static String getShopName(Context context){
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return sp.getString("shop_name", "");
	}
	public static String getShopBrand(Context context){
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return sp.getString("shop_brand", "");
	}
	
	public static String getUserId(Context context){
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return sp.getString("userid", "");
	}
	public static String getUserPhone(Context context){
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return sp.getString("phone", "");
	}
	public static String getUserName(Context context){
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return sp.getString("name", "");
	}
	public static String getShopAddress(Context context){
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return sp.getString("shop_address", "");
	}
	public static String getShopTel(Context context){
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return sp.getString("shop_tel", "");
	}
	public static String getShopUserMac(Context context){
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return sp.getString("mac", "");
	}
	public static String commonOrderShopId;
	public static String commonOrderShopName;
	public static String commonOrderShopBrand;
	public static String commonOrdersurePrice;
	public static String commonOrderShouldPay;
	public static String commonOrderFactPay;
	
}
