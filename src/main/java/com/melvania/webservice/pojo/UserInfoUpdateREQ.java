/*
 * Wraps one UserUpdate under the update field; the caller fills it through its setters and passes
 * it to setUpdate. Nothing here reads the fields back.
 */
package com.melvania.webservice.pojo;

/**
 * A profile update as sent to the server, with the stored password.
 */
public class UserInfoUpdateREQ {

	private UserUpdate update;

	public void setUpdate(UserUpdate update) {
		this.update = update;
	}

	/**
	 * A non-static inner class, so an instance is made from an enclosing request, as req.new
	 * UserUpdate().
	 */
	public class UserUpdate {

		private String email;
		private String pass;
		private String fname;
		private String lname;
		private String title;
		private String position;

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
	}
}
