// Stand-in for the SDK layer that hosts the channel plug-in: an order the game asks to pay.
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

public class OrderInfo {
	private String orderId, productId, currency;
	private double price;
	private int count;
	private int status;
	private Map<String, String> sdkPids = new HashMap<String, String>();

	public OrderInfo(String orderId, String productId, double price, int count, String currency) {
		this.orderId = orderId;
		this.productId = productId;
		this.price = price;
		this.count = count;
		this.currency = currency;
	}

	public String getOrderId() { return orderId; }
	public String getProductId() { return productId; }
	/** Product ids by channel; a caller puts a channel's own id here. */
	public Map<String, String> getSdkPids() { return sdkPids; }
	public double getProductPrice() { return price; }
	public int getCount() { return count; }
	public String getOrderCurrency() { return currency; }
	public int getOrderStatus() { return status; }
	public void setOrderStatus(int status) { this.status = status; }
}
