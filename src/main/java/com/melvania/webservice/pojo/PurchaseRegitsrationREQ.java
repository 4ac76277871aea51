/*
 * Wraps one PurchaseRegistration under the register field; the caller fills the inner object
 * through its setters and hands it to setRegister. Nothing here reads the fields back.
 */
package com.melvania.webservice.pojo;

/**
 * A new account as sent to the server.
 */
public class PurchaseRegitsrationREQ {

	private PurchaseRegistration register;

	public void setRegister(PurchaseRegistration register) {
		this.register = register;
	}

	/**
	 * A non-static inner class, so an instance is made from an existing request, as req.new
	 * PurchaseRegistration().
	 */
	public class PurchaseRegistration {

		private String email;
		private String pass;
		private String fname;
		private String lname;
		private String title;
		private String position;
		private String deviceId;
		/**
		 * An int, so it is 0 unless set.
		 */
		private int platform;
		/**
		 * An Integer, so unlike platform it stays null unless set.
		 */
		private Integer productType;
		private String oauthToken;

		public void setEmail(String email) {
			this.email = email;
		}

		public void setPass(String pass) {
			this.pass = pass;
		}

		public void setFname(String fname) {
			this.fname = fname;
		}

		public void setLname(String lname) {
			this.lname = lname;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		public void setPlatform(int platform) {
			this.platform = platform;
		}

		public void setProductType(Integer productType) {
			this.productType = productType;
		}

		public void setOauthToken(String oauthToken) {
			this.oauthToken = oauthToken;
		}
	}
}
