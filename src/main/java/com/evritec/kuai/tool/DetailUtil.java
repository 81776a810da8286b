/*
 * A plain holder for the display values of one ordered good, all kept as strings.
 */
package com.evritec.kuai.tool;

/** One good of a shop order. */
public class DetailUtil {
	private String image;
	private String name;
	/**
	 * Price and amount are text, so any total must be worked out by parsing them.
	 */
	private String price;
	private String amount;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
