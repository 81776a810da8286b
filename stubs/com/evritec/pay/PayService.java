package com.evritec.pay;

/**
 * A stand-in for the payment service, which can't be had: no money moves and nothing is asked
 * of any payment server. It always answers unpaid, unless a test's own call to setPaid sets it.
 */
public class PayService {
	private static boolean paid = false;

	/** for a test's own call only */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/** hands the order and its amount to the payment service; true when it was paid */
	public static boolean pay(String orderId, double amount) {
		return paid;
	}
}
