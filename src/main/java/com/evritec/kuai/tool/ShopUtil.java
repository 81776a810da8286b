/*
 * Holds one good's display fields as text plus a list of strings, with direct getters and setters
 * and no checks.
 */
package com.evritec.kuai.tool;

import java.util.ArrayList;

/** One good of a shop's category. */
public class ShopUtil {
	private String names;
	private String images;
	private String price;
	private String ids;
	private String solds;
	private String title;
	private String intro;
	/**
	 * setShow keeps the caller's list object itself and getShow hands that same object back, so a
	 * change made through either reference is seen by both; it is null until set.
	 */
	private ArrayList<String> show;

	public String getNames() {
		return names;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getSolds() {
		return solds;
	}

	public void setSolds(String solds) {
		this.solds = solds;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public ArrayList<String> getShow() {
		return show;
	}

	public void setShow(ArrayList<String> show) {
		this.show = show;
	}
}
