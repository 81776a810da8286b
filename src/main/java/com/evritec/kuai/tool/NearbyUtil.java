/*
 * Carries one nearby shop's display data as seven String fields with plain getters and setters;
 * nothing is computed or checked, and each field is null until set.
 */
package com.evritec.kuai.tool;

/** One shop near the user. */
public class NearbyUtil {
	private String name;
	private String images;
	private String location;
	/**
	 * Distance is stored as text, so sorting shops by it needs parsing first; a plain string
	 * comparison would put "10" before "9".
	 */
	private String distance;
	private String send;
	private String id;
	private String open;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getSend() {
		return send;
	}

	public void setSend(String send) {
		this.send = send;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}
}
