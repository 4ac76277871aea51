/*
 * Holds the product list of a purchase check; the list starts empty rather than null.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * The server's purchase check: one status per product type.
 */
public class CheckPurchaseStatuseRESP {

	private ArrayList<WebProduct> products = new ArrayList<WebProduct>();

	public ArrayList<WebProduct> getProducts() {
		return products;
	}

	/**
	 * WebProduct is a non-static inner class, so creating one needs an enclosing
	 * CheckPurchaseStatuseRESP instance.
	 */
	public class WebProduct {

		private int productType;
		private int status;

		public int getProductType() {
			return productType;
		}

		public int getStatus() {
			return status;
		}
	}
}
