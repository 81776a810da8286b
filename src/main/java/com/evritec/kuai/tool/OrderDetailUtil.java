/*
 * Holds one order's detail as twenty-five String fields stored through setters; it computes
 * nothing and checks no value, so every field stays null until its setter is called and holds
 * exactly the text it was given.
 */
package com.evritec.kuai.tool;

/** One errand or shop order as runOrderDetail gives it. */
public class OrderDetailUtil {
	private String name;
	private String image;
	private String jobId;
	private String phone;
	/**
	 * Coordinates are kept as text; numeric use needs Double.parseDouble, which throws
	 * NumberFormatException on non-numeric text and NullPointerException on a field that was never
	 * set.
	 */
	private String lat;
	private String lng;
	private String task;
	private String address;
	private String remark;
	/**
	 * The time fields are stored unparsed in whatever format the setter received, so comparing
	 * them as strings orders them correctly only if that format is fixed-width, for example
	 * zero-padded.
	 */
	private String addTime;
	private String robTime;
	private String upTime;
	private String orderType;
	private String payType;
	/**
	 * Prices are text; arithmetic needs parsing first, and if they are filled with org.json
	 * getString, a JSON null arrives as the literal text "null", which parseDouble rejects, so a
	 * caller has to map it to zero as PayOrder.setMoney does.
	 */
	private String taskPrice;
	private String buyPrice;
	private String voice;
	private String sale;
	private String status;
	private String goodId;
	private String userPhone;
	private String userAdd;
	private String totalPrice;
	private String userName;
	private String goodNum;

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

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getRobTime() {
		return robTime;
	}

	public void setRobTime(String robTime) {
		this.robTime = robTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getTaskPrice() {
		return taskPrice;
	}

	public void setTaskPrice(String taskPrice) {
		this.taskPrice = taskPrice;
	}

	public String getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(String buyPrice) {
		this.buyPrice = buyPrice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public void setSale(String sale) {
		this.sale = sale;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserAdd() {
		return userAdd;
	}

	public void setUserAdd(String userAdd) {
		this.userAdd = userAdd;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(String goodNum) {
		this.goodNum = goodNum;
	}
}
