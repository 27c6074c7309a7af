/*
 * Server roots: BASE_URL comes from the base.url system property, else a default.
 */
package com.dravevel.net.util;

public class Url {

	/**
	 * 正式
	 */
	public static final String BASE_URL = System.getProperty("base.url", "https://api.shop.example");
	public static final String PAY_URL = "https://pay.shop.example";

}
