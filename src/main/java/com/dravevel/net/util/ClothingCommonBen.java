/*
 * Static fields that carry one garment's chosen details between screens; being static, each value
 * lasts for the process and stays until overwritten, since nothing here resets it.
 */
package com.dravevel.net.util;

/**
 * 不能删，用来传值
 */
public class ClothingCommonBen {
	public static String clothingId;
	public static String clothingName;
	public static String clothingColor;
	public static String clothingColorId;
	public static String clothingFlaw;
	public static String clothingFlawId;
	public static Double clothingAddServicePrice;
	/**
	 * Text here, while ClothingInfo holds price as a Double, so copying it across needs a parse.
	 */
	public static String clothingPrice;
	public static int ClothingMaxDay;//返回最大天数
	public static String ClothingArea; //返回区域
	public static String clothingGaccessory; //返回配饰
	public static String clothingGaccessoryId; //返回配饰ID
	public static String clothingService; //返回加急服务
	public static String clothingAddService; //返回加急服务
	public static String clothingAddServiceId; //返回加急服务ID
	public static String clothingServiceId;

	public static String Clothingis_area;//是否支持洗护区域定价
	public static String Clothingbargain;//是否支持议价
	public static String ClothingInputPrice;//手动输入价格
	
}
