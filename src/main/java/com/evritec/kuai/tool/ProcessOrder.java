/*
 * Holds one in-progress order as eighteen text fields set one at a time; no parsing or checking
 * happens here, so each field is null until set and keeps exactly the text it was given.
 */
package com.evritec.kuai.tool;

/** An errand order in progress with its runner, as testOrderList and orderMoniter give it. */
public class ProcessOrder {
	private String name;
	private String image;
	private String num;
	private String grade;
	private String count;
	private String phone;
	private String task;
	private String time;
	/**
	 * first is stored as plain text and never interpreted by this class; any flag meaning is up to
	 * the code that reads it.
	 */
	private String first;
	private String tradeNum;
	private String voice;
	private String status;
	private String online;
	private String payType;
	private String orderType;
	private String orderId;
	/**
	 * totalPrice and buyPrice are both text; adding them needs both parsed, and nothing here turns
	 * a missing or "null" value into zero.
	 */
	private String totalPrice;
	private String buyPrice;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getTradeNum() {
		return tradeNum;
	}

	public void setTradeNum(String tradeNum) {
		this.tradeNum = tradeNum;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(String buyPrice) {
		this.buyPrice = buyPrice;
	}
}
