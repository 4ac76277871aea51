/*
 * A request body bean that wraps one inner object carrying a device id, registration id, platform
 * code and OAuth token; the outer class only holds and hands out that inner object.
 */
package com.melvania.webservice.pojo;

public class CheckPurchaseStatusREQ {

	private CheckPurchaseStatusREQInapp inApp;

	public CheckPurchaseStatusREQInapp getInApp() {
		return inApp;
	}

	public void setInApp(CheckPurchaseStatusREQInapp inApp) {
		this.inApp = inApp;
	}

	/**
	 * This inner class is non-static, so it is created through an outer instance, for example
	 * outer.new CheckPurchaseStatusREQInapp().
	 */
	public class CheckPurchaseStatusREQInapp {
		/**
		 * The platform field is a primitive int whose default is 0, so an instance whose platform
		 * is never set already reads as PLATFORM_ANDROID.
		 */
		public static final int PLATFORM_ANDROID = 0;

		private String deviceId;

		private String registrationId;

		private int platform;

		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		public String getRegistrationId() {
			return registrationId;
		}

		public void setRegistrationId(String registrationId) {
			this.registrationId = registrationId;
		}

		public int getPlatform() {
			return platform;
		}

		public void setPlatform(int platform) {
			this.platform = platform;
		}

		private String oauthToken;

		public String getOauthToken() {
			return oauthToken;
		}

		public void setOauthToken(String oauthToken) {
			this.oauthToken = oauthToken;
		}

	}

}
