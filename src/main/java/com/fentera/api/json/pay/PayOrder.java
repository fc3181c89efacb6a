/*
 * Serializable bean that carries the prices, discount and voucher amounts, voucher counts and
 * order number of a payment order, with one getter and one setter per field. Money values are
 * float and counts are int. Nothing here computes or checks how these values relate to one
 * another, so the prices, discounts and voucher totals agree only if whoever fills the object
 * makes them agree. Every field keeps its default until it is set: 0 for the numbers and null for
 * orderNo and usedVoucherList.
 */
package com.fentera.api.json.pay;

import java.io.Serializable;
import java.util.ArrayList;

public class PayOrder implements Serializable {
	
	/**
	 * Stored as given, with no check that it is at least discountPrice or ctuallyMoney.
	 */
	private float sourcePrice;
	private float discountPrice;
	private float ctuallyMoney;
	private int useVoucher;
	private int useVoucherCount;
	private float voucherMoney;
	private String orderNo;
	private float totalDiscountMoney;
	private int usableVoucherCount;
	private float maxVoucherMoney;

	public float getSourcePrice() {
		return sourcePrice;
	}

	public void setSourcePrice(float sourcePrice) {
		this.sourcePrice = sourcePrice;
	}

	public float getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(float discountPrice) {
		this.discountPrice = discountPrice;
	}

	public float getCtuallyMoney() {
		return ctuallyMoney;
	}

	public void setCtuallyMoney(float ctuallyMoney) {
		this.ctuallyMoney = ctuallyMoney;
	}

	public int getUseVoucher() {
		return useVoucher;
	}

	public void setUseVoucher(int useVoucher) {
		this.useVoucher = useVoucher;
	}

	public int getUseVoucherCount() {
		return useVoucherCount;
	}

	public void setUseVoucherCount(int useVoucherCount) {
		this.useVoucherCount = useVoucherCount;
	}

	public float getVoucherMoney() {
		return voucherMoney;
	}

	public void setVoucherMoney(float voucherMoney) {
		this.voucherMoney = voucherMoney;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public float getTotalDiscountMoney() {
		return totalDiscountMoney;
	}

	public void setTotalDiscountMoney(float totalDiscountMoney) {
		this.totalDiscountMoney = totalDiscountMoney;
	}

	public int getUsableVoucherCount() {
		return usableVoucherCount;
	}

	public void setUsableVoucherCount(int usableVoucherCount) {
		this.usableVoucherCount = usableVoucherCount;
	}

	/**
	 * @return the usedVoucherList
	 */
	public ArrayList<Integer> getUsedVoucherList() {
		return usedVoucherList;
	}

	/**
	 * @param usedVoucherList the usedVoucherList to set
	 */
	public void setUsedVoucherList(ArrayList<Integer> usedVoucherList) {
		this.usedVoucherList = usedVoucherList;
	}

	/**
	 * It is declared below its accessors, but field order in the class body has no effect on the
	 * getters and setters above it.
	 */
	private ArrayList<Integer> usedVoucherList;

	public float getMaxVoucherMoney() {
		return maxVoucherMoney;
	}

	public void setMaxVoucherMoney(float maxVoucherMoney) {
		this.maxVoucherMoney = maxVoucherMoney;
	}
}
