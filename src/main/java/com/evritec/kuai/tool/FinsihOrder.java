/*
 * Holds one finished order as eight text fields, each null until its setter runs; there is no
 * behaviour beyond storing and returning values.
 */
package com.evritec.kuai.tool;

/** One finished errand order. */
public class FinsihOrder {
	/**
	 * Every field is a String, including ones that look numeric such as money and grade, so
	 * callers parse or format them themselves and nothing here validates them.
	 */
	private String finishTime;
	private String address;
	private String task;
	private String grade;
	private String orderType;
	private String voice;
	private String money;
	private String first;

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}
}
