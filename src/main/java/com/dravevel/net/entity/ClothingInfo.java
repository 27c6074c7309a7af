/*
 * Holds one garment line of an order: service type, garment, color, flaw, accessory and add-on
 * service, most as display text paired with an id, plus prices and a day count. Fields are public,
 * so the getters and setters are an optional way in; OrderCommonBen sums and scans lists of these
 * objects.
 */
package com.dravevel.net.entity;

public class ClothingInfo {

	public String clothingServiceType;
	public String clothingId;
	public String clothingName;
	public String clothingColor;
	public String clothingColorId;
	public String clothingFlaw;
	public String clothingFlawId;
	/**
	 * Boxed Double, so it may be null; OrderCommonBen.getOrderPrice unboxes it together with
	 * clothingAddServicePrice and throws NullPointerException if either is null.
	 */
	public Double clothingPrice;
	/**
	 * Primitive int, so an unset value reads as 0; getOrderMaxDay takes the largest of these
	 * across the order's items.
	 */
	public int clothingMaxDay;
	public String clothingArea;
	public String clothingGaccessory;
	public String clothingGaccessoryId;
	public String clothingAddService;
	public String clothingAddServiceId;
	/**
	 * Added to clothingPrice for each item in the order total, so an item without an add-on
	 * service needs 0.0 here rather than null.
	 */
	public Double clothingAddServicePrice;
	public String clothingServiceId;

	/**
	 * These three are held as text rather than boolean, and nothing in this class checks their
	 * values.
	 */
	public String Clothingis_area;//是否支持洗护区域定价
	public String Clothingbargain;//是否支持议价
	public String ClothingInputPrice;//手动输入价格

	public String getClothingServiceType() {
		return clothingServiceType;
	}

	public void setClothingServiceType(String clothingServiceType) {
		this.clothingServiceType = clothingServiceType;
	}

	public String getClothingId() {
		return clothingId;
	}

	public void setClothingId(String clothingId) {
		this.clothingId = clothingId;
	}

	public String getClothingName() {
		return clothingName;
	}

	public void setClothingName(String clothingName) {
		this.clothingName = clothingName;
	}

	public String getClothingColor() {
		return clothingColor;
	}

	public void setClothingColor(String clothingColor) {
		this.clothingColor = clothingColor;
	}

	public String getClothingFlaw() {
		return clothingFlaw;
	}

	public void setClothingFlaw(String clothingFlaw) {
		this.clothingFlaw = clothingFlaw;
	}

	public Double getClothingPrice() {
		return clothingPrice;
	}

	public void setClothingPrice(Double clothingPrice) {
		this.clothingPrice = clothingPrice;
	}

	public int getClothingMaxDay() {
		return clothingMaxDay;
	}

	public void setClothingMaxDay(int clothingMaxDay) {
		this.clothingMaxDay = clothingMaxDay;
	}

	public String getClothingArea() {
		return clothingArea;
	}

	public void setClothingArea(String clothingArea) {
		this.clothingArea = clothingArea;
	}

	public String getClothingGaccessory() {
		return clothingGaccessory;
	}

	public void setClothingGaccessory(String clothingGaccessory) {
		this.clothingGaccessory = clothingGaccessory;
	}

	public String getClothingAddService() {
		return clothingAddService;
	}

	public void setClothingAddService(String clothingAddService) {
		this.clothingAddService = clothingAddService;
	}

	public Double getClothingAddServicePrice() {
		return clothingAddServicePrice;
	}

	public void setClothingAddServicePrice(Double clothingAddServicePrice) {
		this.clothingAddServicePrice = clothingAddServicePrice;
	}

	/**
	 * The id accessors mirror the display-text pairs above; nothing here keeps a name and its id
	 * in step.
	 */
	public String getClothingColorId() {
		return clothingColorId;
	}

	public void setClothingColorId(String clothingColorId) {
		this.clothingColorId = clothingColorId;
	}

	public String getClothingFlawId() {
		return clothingFlawId;
	}

	public void setClothingFlawId(String clothingFlawId) {
		this.clothingFlawId = clothingFlawId;
	}

	public String getClothingGaccessoryId() {
		return clothingGaccessoryId;
	}

	public void setClothingGaccessoryId(String clothingGaccessoryId) {
		this.clothingGaccessoryId = clothingGaccessoryId;
	}

	public String getClothingAddServiceId() {
		return clothingAddServiceId;
	}

	public void setClothingAddServiceId(String clothingAddServiceId) {
		this.clothingAddServiceId = clothingAddServiceId;
	}

	public String getClothingServiceId() {
		return clothingServiceId;
	}

	public void setClothingServiceId(String clothingServiceId) {
		this.clothingServiceId = clothingServiceId;
	}

	public String getClothingis_area() {
		return Clothingis_area;
	}

	/**
	 * The capitalised field differs from the parameter only in case, which Java treats as a
	 * different name, so no this qualifier is needed.
	 */
	public void setClothingis_area(String clothingis_area) {
		Clothingis_area = clothingis_area;
	}

	public String getClothingbargain() {
		return Clothingbargain;
	}

	public void setClothingbargain(String clothingbargain) {
		Clothingbargain = clothingbargain;
	}

	public String getClothingInputPrice() {
		return ClothingInputPrice;
	}

	public void setClothingInputPrice(String clothingInputPrice) {
		ClothingInputPrice = clothingInputPrice;
	}
}
