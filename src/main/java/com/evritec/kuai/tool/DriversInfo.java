/*
 * A plain holder for the values of one nearby runner, set and read field by field as strings.
 */
package com.evritec.kuai.tool;

/** A runner near the user, shown as a marker on the map. */
public class DriversInfo {
	private String image;
	private String name;
	private String num;
	private String grade;
	/**
	 * x and y are kept as unparsed text, like every other field, so any numeric use must convert
	 * them first.
	 */
	private String x;
	private String y;
	private String id;
	private String count;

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

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
