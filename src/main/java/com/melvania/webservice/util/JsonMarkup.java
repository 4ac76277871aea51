/*
 * Holds the shared vocabulary for talking to the web service: response keys and status codes,
 * request parameter names, relative endpoint paths and a user-facing error message. It also
 * declares two abstract hooks for classes that build and send a JSON body. PullIndividualTable,
 * for example, sends its body under PARAM_JSON to URL_PULL_TABLE and compares the parsed status
 * with TOKEN_INVALID.
 */
package com.melvania.webservice.util;

/**
 * Because the class is abstract it cannot be instantiated itself, but its constants can be read
 * statically. A subclass must implement both creatJson and pushJson.
 */
public abstract class JsonMarkup {
	public static final String KEY_STATUS = "status";
	public static final String KEY_MSG = "msg";
	public static final String KEY_TOKEN = "token";
	/**
	 * These status values are compared with the status field inside a parsed response body, not
	 * with the HTTP code. They reuse HTTP numbers: on 401, PullIndividualTable asks Helper to
	 * fetch a new token instead of merging data.
	 */
	public static final int TOKEN_VALID = 200;
	public static final int TOKEN_INVALID = 401;
	public static final int TOKEN_EMAIL_NOT_VERIFIED = 403;
	
	//parameters
	public static final String PARAM_JSON  = "json";
	public static final String PARAM_EPOCH  = "pullEpoch";
	public static final String PARAM_EMAILID  = "email";
	public static final String PARAM_PWD = "pass";
	public static final String PARAM_SERVER_PATIENT_ID = "serverPatientId";
	public static final String PARAM_REQUEST = "request";
	public static final String PARAM_REQUESTJSON = "requestJson";
	public static final String PARAM_PURCAHSE_TYPE = "purchaseType";
	public static final String PARAM_PURCHASE_TOKEN = "purchaseToken";
	public static final String PARAM_PURCHASE_PRODUCT = "productType";
	public static final String PARAM_PURCHASE_EMAIL = "purchaseEmail";
	public static final String PARAM_SEARCHUSER = "searchUser";
	/**
	 * Same literal as KEY_TOKEN. This one names the token sent in a request, KEY_TOKEN the one
	 * read from a response.
	 */
	public static final String PARAM_OAUTH_TOKEN = "token";
	
	
	
	
	
	
	//Urls
	public static final String URL_ADD_PRESCRIPTION = "medication/addPrescription";
	/**
	 * Relative endpoint paths handed to WebService calls, as getTable does with URL_PULL_TABLE.
	 */
	public static final String URL_ADD_PATIENT = "patient/addPatient1";
	public static final String URL_ADD_SEC_DIAG = "patient/addSecondaryDiagnosis1";
	public static final String URL_ADD_DETAIL_HISTORY = "patient/addDetails1";
	public static final String URL_PULL_DATA = "patient/pull1";
	public static final String URL_PULL_TABLE = "patient/pullTable";
	public static final String URL_FETCH_TOKEN = "authenticate/fetchToken";
	public static final String URL_ADD_NOTES = "Notes/addNotes";
	public static final String URL_ADD_TASK = "patient/addTasks1";
	public static final String URL_ADD_ADMISSION_DISCHARGED_TABLE = "patient/admissionDischarge";
	public static final String URL_ADD_DOSAGES = "medication/addDosagesTaken";
	public static final String URL_PUSH_USER_IMAGES = "user/attachmentsInfo/push";
	public static final String URL_PUSH_PATIENT_IMAGES = "patient/attachmentsInfo/push";
	public static final String URL_PUSH_TASK_COMMENTS = "patient/addTaskComments";
	public static final String URL_PUSH_ALERT_COMMENTS = "patient/addPatientDetailComments";
	public static final String URL_SHARE_PTIENT_WITH_EMAIL = "patient/sendRequest1";
	public static final String URL_LEAVE_TEAM = "team/leave";
	public static final String URL_TEAM_JOIN_SEND = "team/sendJoinRequest";
	public static final String URL_TEAM_JOIN_ACCEPT = "team/join";
	public static final String URL_REQ_PROCESS = "patient/processRequest1";
	public static final String URL_PULL_TEAM_DATA = "team/pullPatients";
	public static final String URL_REQ_PULL_PATIENT = "patient/pullPatient1";
	public static final String URL_ASSIGN_TASK = "patient/task/assign";
	public static final String URL_ACCEPT_TASK = "patient/task/processRequest";
	public static final String URL_USER_UPDATEINFO = "users/updateUserWithoutEmailVerification";
	public static final String URL_PURCHASE_VERIFICATION = "InAppv2/checkInApp";
	public static final String URL_PURCHASE_UPDATE_TOKEN = "InAppv2/updatePurchase";
	public static final String URL_USER = "users/getUsers1";
	/**
	 * A message string kept among the paths although it is not a path itself.
	 */
	public static final String SERVER_ERROR = "Server error. Please try again later. Sorry for the inconvenience";
	public static final String URL_VERIFICATION_EMAIL = "users/isEmailVerified/";
	public static final String URL_RESEND_VERIFICATION_LINK = "users/resendVerificationMail/";
	public static final String URL_FORGOT_PASSWORD = "users/reset/";
	
	/**
	 * Subclasses build their request body as a JSON string here.
	 */
	abstract protected String creatJson();
	/**
	 * Subclasses send a JSON string and report the outcome as a boxed Boolean, so a null result is
	 * possible as well as true or false.
	 */
	abstract protected Boolean pushJson(String jsonString);

}
