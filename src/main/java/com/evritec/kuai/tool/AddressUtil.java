/*
 * A plain holder for the values of one delivery address, filled through setters and read through
 * getters; every value is kept as a string.
 */
package com.evritec.kuai.tool;

/** One delivery address of the user. */
public class AddressUtil {
	private String name;
	private String phones;
	private String address;
	private String ids;
	private String status;
	private String type;
	/**
	 * lat and lng are kept as text; code that needs numbers must parse them itself, and nothing
	 * here checks them or any other field.
	 */
	private String lat;
	private String lng;
	private String send;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhones() {
		return phones;
	}

	public void setPhones(String phones) {
		this.phones = phones;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getSend() {
		return send;
	}

	public void setSend(String send) {
		this.send = send;
	}
}
