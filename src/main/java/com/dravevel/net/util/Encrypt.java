/*
 * Builds signed requests: the parameters are sorted, joined with trailing ampersands, the app
 * secret appended and the whole hashed into a token. GetUrl and GetPayUrl prefix a base and path
 * and append the joined query plus the token; PostParam returns only the hash.
 */
package com.dravevel.net.util;

import java.util.Arrays;

public class Encrypt {

	/**
	 * 正式地址
	 */
	public static final String AppId = "YOUR_APP_ID";
	public static final String AppSecret = "app_secret=YOUR_APP_SECRET";
	public static final String Channel = "epu_android";
	
	private static String GetToken(String str){
		return MD5.string2MD5(str);
	}
	
	public static String GetUrl(String[] params,String url){
		// Sorts the caller's array in place, in String order; {"b=2","a=1"} becomes "a=1&b=2&"
		// before the secret is added.
		Arrays.sort(params);
		String tmp = "";
		for (String param : params) {
			tmp += param+"&";
		}
		String signText =  tmp+AppSecret;
		String token =  "token="+GetToken(signText);
		String rurl = Url.BASE_URL + url +tmp+token;
		System.out.println(rurl);
		
		return rurl;
	}
	
	/**
	 * 支付
	 */
	public static String GetPayUrl(String[] params,String url){
		Arrays.sort(params);
		String tmp = "";
		for (String param : params) {
			tmp += param+"&";
		}
		String signText =  tmp+AppSecret;
		String token =  "token="+GetToken(signText);
		return Url.PAY_URL + url +tmp+token;
	}

	/**
	 * Post方式获取Token值
	 */
	public static String PostParam(String[] params){
		Arrays.sort(params);
		String tmp = "";
		for (String param : params) {
			tmp += param+"&";
		}
		String signText =  tmp+AppSecret;
		return GetToken(signText);
	}
}
