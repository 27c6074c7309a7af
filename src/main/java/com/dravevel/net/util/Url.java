package com.dravevel.net.util;

public class Url {

	/**
	 * 正式
	 */
	public static final String BASE_URL = System.getProperty("base.url", "http://api.shop.example");
	public static final String PAY_URL = "http://pay.shop.example";

}
