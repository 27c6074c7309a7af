/*
 * Plain holder for one garment entry with id, name, color, flaw and price, all as strings, each
 * reachable directly or through its getter and setter.
 */
package com.dravevel.net.entity;

public class SheChiInfo {

	public String clothingId;
	public String clothingName;
	public String clothingColor;
	public String clothingFlaw;
	/**
	 * Price is text here, unlike the Double in ClothingInfo, so any total over it needs a parse
	 * first.
	 */
	public String clothingPrice;
	
	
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
	public String getClothingPrice() {
		return clothingPrice;
	}
	public void setClothingPrice(String clothingPrice) {
		this.clothingPrice = clothingPrice;
	}
	
}
