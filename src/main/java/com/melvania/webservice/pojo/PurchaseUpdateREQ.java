/*
 * A request body bean around one inner PurchaseUpdate object holding a purchase's platform,
 * purchase token, order id, product type, OAuth token and trial request flag; callers build the
 * inner object, fill it through its setters and attach it with setPurchase.
 */
package com.melvania.webservice.pojo;

public class PurchaseUpdateREQ {

	PurchaseUpdate purchase;

	public PurchaseUpdate getPurchase() {
		return purchase;
	}

	public void setPurchase(PurchaseUpdate purchase) {
		this.purchase = purchase;
	}

	/**
	 * A non-static inner class, so an instance needs an enclosing PurchaseUpdateREQ, as in req.new
	 * PurchaseUpdate().
	 */
	public class PurchaseUpdate {
		public static final int PLATFORM_ANDROID = 0;
		/**
		 * These two values are plain int constants; nothing in this class checks that a field
		 * holds only 1 or 0.
		 */
		public static final int ACTIVE_FLAG_SET = 1;
		public static final int ACTIVE_FLAG_RESET = 0;

		/**
		 * platform and productType are boxed Integer and stay null until set. In contrast,
		 * trialRequestFlag is a primitive int and defaults to 0.
		 */
		Integer platform;

		String purchaseToken;

		String orderId;

		Integer productType;

		String oauthToken;

		public String getOauthToken() {
			return oauthToken;
		}

		public void setOauthToken(String oauthToken) {
			this.oauthToken = oauthToken;
		}

		public String getOrderId() {
			return orderId;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public Integer getPlatform() {
			return platform;
		}

		public void setPlatform(Integer platform) {
			this.platform = platform;
		}

		public Integer getProductType() {
			return productType;
		}

		public void setProductType(Integer productType) {
			this.productType = productType;
		}

		public String getPurchaseToken() {
			return purchaseToken;
		}

		public void setPurchaseToken(String purchaseToken) {
			this.purchaseToken = purchaseToken;
		}

		private int trialRequestFlag;

		public int getTrialRequestFlag() {
			return trialRequestFlag;
		}

		public void setTrialRequestFlag(int trialRequestFlag) {
			this.trialRequestFlag = trialRequestFlag;
		}

	}

}
