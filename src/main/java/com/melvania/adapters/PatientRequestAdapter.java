/*
 * Lists incoming patient requests as rows showing patient and referrer names with accept and
 * reject buttons, and sends the chosen answer to the server. A click with the network up starts
 * AsyncAccept or AsyncReject with the row's request, taken from the button tag. The task
 * serializes the request with Gson together with the stored token and posts it to
 * patient/processRequest1. An invalid-token status makes FetchToken refresh the token and start a
 * fresh task of the same kind with the same request. A 200 reply updates or deletes the local copy
 * through WebRequestInCntrl, and a 200 or 403 reply broadcasts the server message and calls the
 * OnRefresh listener, which setOnRefresh must have set beforehand.
 */
package com.melvania.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melvania.controller.WebRequestInCntrl;
import com.melvania.interfaces.OnRefresh;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebPatientRequestsIn.WebPatientRequestIn;
import com.melvania.webservice.pojo.WebPatientRequestsOut;
import com.melvania.webservice.pojo.WebPatientRequestsOut.WebPatientRequestOut;
import com.melvania.webservice.service.WebService;
import com.melvania.webservice.util.AsyncPullDataInsert;
import com.melvania.webservice.util.JsonMarkup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selterel.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps the caller's list reference rather than a copy, so getCount and getView
 * reflect later changes made to that list.
 */
public class PatientRequestAdapter extends BaseAdapter {
	protected static final String TAG = PatientRequestAdapter.class
			.getSimpleName();
	private LayoutInflater mInflator;
	private ArrayList<WebPatientRequestIn> mWebPatientReqlist;
	public View mViewReuest;
	private View view;
	private Context mContext;
	private RequestViewHolder mRequestViewHolder;

	private OnRefresh mListner;

	/**
	 * Operation codes handed to FetchToken so it knows which kind of task to rerun after the token
	 * refresh.
	 */
	private final int REJECT = 1, ACCEPT = 2;

	/**
	 * Values compared with the reply's status field; either one makes a finishing task broadcast
	 * the message and refresh.
	 */
	private final int RESPOSE_ACCEPT_REJECT = 200, RESPOSE_UNABLE_UPDATE = 403;

	/**
	 * Holds the last request clicked in any row and is overwritten by each click, but each task
	 * receives the request as its argument, so a task already running keeps its own.
	 */
	protected WebPatientRequestIn mWebPatietnReqIN;

	public PatientRequestAdapter(Context context,
			ArrayList<WebPatientRequestIn> webPatientReqlist) {
		super();
		mWebPatientReqlist = webPatientReqlist;
		mContext = context;
		mInflator = LayoutInflater.from(mContext);
		view = mInflator.inflate(R.layout.pms_v_requesthandle, null);
	}

	@Override
	public int getCount() {
		return mWebPatientReqlist.size();
	}

	/**
	 * Returns null for every position; the request behind a row reaches the click handlers through
	 * the button tags instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WebPatientRequestIn webPatientRequestIn = mWebPatientReqlist
				.get(position);
		// Only a fresh row is inflated and has its views looked up; a recycled convertView brings
		// its holder along in its tag.
		if (convertView == null) {
			view = mInflator.inflate(R.layout.pms_v_requesthandle, null);
			mRequestViewHolder = new RequestViewHolder();
			mRequestViewHolder.TXTPatietnName = (TextView) view
					.findViewById(R.id.pms_v_rh_patient_name);
			mRequestViewHolder.TXTRefferenceName = (TextView) view
					.findViewById(R.id.pms_v_rh_reference_name);

			mRequestViewHolder.BtnReject = (Button) view
					.findViewById(R.id.pms_v_rh_btn_reject);
			mRequestViewHolder.BtnAccept = (Button) view
					.findViewById(R.id.pms_v_rh_btn_Accept);
			convertView = view;
			convertView.setTag(mRequestViewHolder);
		}
		// The holder is read back from the tag on both paths, so a recycled row uses its own
		// holder rather than the one created last.
		mRequestViewHolder = (RequestViewHolder) convertView.getTag();
		mRequestViewHolder.TXTPatietnName.setText(webPatientRequestIn
				.getPatientFName() + " " + webPatientRequestIn.getPatientLName());
		mRequestViewHolder.TXTRefferenceName.setText(webPatientRequestIn
				.getUserFName() + " " + webPatientRequestIn.getUserLName());

		// Tags are reset on every bind because a recycled row's buttons would otherwise still
		// carry the request of the position they showed before, e.g. a row moved from position 0
		// to position 5 must send position 5's request.
		mRequestViewHolder.BtnAccept.setTag(webPatientRequestIn);
		mRequestViewHolder.BtnReject.setTag(webPatientRequestIn);

		mRequestViewHolder.BtnAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network no task starts and the user only sees the connection error
				// dialog.
				if (Helper.isNetworkAvailable(mContext)) {
					mWebPatietnReqIN = (WebPatientRequestIn) v.getTag();
					AsyncAccept asyncAccept = new AsyncAccept();
					asyncAccept.execute(mWebPatietnReqIN);
				} else
					Helper.alertDialogCancelButton(mContext.getResources()
							.getString(R.string.msg_error_connection), mContext);
			}
		});
		mRequestViewHolder.BtnReject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Helper.isNetworkAvailable(mContext)) {
					mWebPatietnReqIN = (WebPatientRequestIn) v.getTag();
					AsyncReject asyncReject = new AsyncReject();
					asyncReject.execute(mWebPatietnReqIN);
				} else
					Helper.alertDialogCancelButton(mContext.getResources()
							.getString(R.string.msg_error_connection), mContext);

			}
		});
		return convertView;
	}

	/**
	 * Posts a reject for one request; the fields set by the response handler are read in
	 * onPostExecute on the UI thread.
	 */
	class AsyncReject extends AsyncTask<Object, Integer, Integer> {

		/**
		 * Stays null unless onSuccess parsed a JSON object reply; while it is null, onPostExecute
		 * does nothing.
		 */
		Integer responseCode;
		String message;

		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected Integer doInBackground(Object... params) {
			final WebPatientRequestIn webPatietnReqIN = (WebPatientRequestIn) params[0];
			WebPatientRequestOut webPatientRequestOut = new WebPatientRequestsOut().new WebPatientRequestOut();
			// A reject is sent as request type 5 and an accept as type 4; the request is
			// identified only by its server patient id and sender user id.
			webPatientRequestOut.setRequestType(5);
			webPatientRequestOut.setServerPatientId(webPatietnReqIN
					.getServerPatientId());
			webPatientRequestOut
					.setFromUserId(webPatietnReqIN.getFromUserId());

			ArrayList<WebPatientRequestOut> WebPatientRequestOutlist = new ArrayList<WebPatientRequestOut>();
			WebPatientRequestOutlist.add(webPatientRequestOut);

			WebPatientRequestsOut webPatientRequestsOut = new WebPatientRequestsOut();
			webPatientRequestsOut.setPatientRequests(WebPatientRequestOutlist);
			// - add Token

			String token = new AppCredentialPreferences(mContext).getToken();
			// The token is read on every run, so a task started by FetchToken sends whatever token
			// is stored after the refresh.
			webPatientRequestsOut.setToken(token);
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(webPatientRequestsOut);
			Log.d(TAG, "REJECT JSON SEND");
			final RequestParams requestParams = new RequestParams();
			// The whole payload travels as a single form field named requestJson.
			requestParams.add("requestJson", json);
			WebService.postSynchronous("patient/processRequest1",
					requestParams, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.d(TAG, "reject on succes " + response.toString());
							try {
								responseCode = response.getInt("status");
								message = response.getString("msg");
								// An invalid-token status starts FetchToken, which reruns a new
								// AsyncReject. This task's onPostExecute then sees neither 200 nor
								// 403, so it neither broadcasts nor refreshes and leaves that to
								// the retry.
								if (responseCode == JsonMarkup.TOKEN_INVALID) {
									new FetchToken(webPatietnReqIN, REJECT).execute();
								} else if (responseCode == RESPOSE_ACCEPT_REJECT) {
									// On 200 the request is removed from local storage through
									// WebRequestInCntrl.
									WebRequestInCntrl webRequestInCntrl = new WebRequestInCntrl();
									webRequestInCntrl.delete(mContext,
											webPatietnReqIN);

									Log.d(TAG, "web request deleted");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						// These failure overrides only defer to the library, so responseCode stays
						// null and onPostExecute neither broadcasts nor refreshes.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					}, false);

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The null check is needed because responseCode is an Integer; comparing a null
			// Integer with an int would throw when it is unboxed.
			if (responseCode != null && (responseCode == RESPOSE_ACCEPT_REJECT
					|| responseCode == RESPOSE_UNABLE_UPDATE)) {
				// - sending error broadcast
				Helper.sendErrorBroadCast(mContext, this.message);
				refresh();
			}

		}

	}

	public void setOnRefresh(OnRefresh lstnr) {
		mListner = lstnr;
	}

	/**
	 * The listener is not checked for null, so setOnRefresh must run before any task gets a 200 or
	 * 403 reply.
	 */
	void refresh() {
		mListner.onRefresh();
	}

	class AsyncAccept extends AsyncTask<Object, Integer, Integer> {

		Integer responseCode;
		String message;

		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected Integer doInBackground(Object... params) {
			final WebPatientRequestIn webPatietnReqIN = (WebPatientRequestIn) params[0];
			WebPatientRequestOut webPatientRequestOut = new WebPatientRequestsOut().new WebPatientRequestOut();
			webPatientRequestOut.setRequestType(4);
			webPatientRequestOut.setServerPatientId(webPatietnReqIN
					.getServerPatientId());
			webPatientRequestOut
					.setFromUserId(webPatietnReqIN.getFromUserId());

			ArrayList<WebPatientRequestOut> WebPatientRequestOutlist = new ArrayList<WebPatientRequestOut>();
			WebPatientRequestOutlist.add(webPatientRequestOut);

			WebPatientRequestsOut webPatientRequestsOut = new WebPatientRequestsOut();
			webPatientRequestsOut.setPatientRequests(WebPatientRequestOutlist);
			// - add Token

			String token = new AppCredentialPreferences(mContext).getToken();
			webPatientRequestsOut.setToken(token);
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(webPatientRequestsOut);
			Log.d(TAG, "ACCEPT JSON SEND");

			final RequestParams requestParams = new RequestParams();
			requestParams.add("requestJson", json);
			WebService.postSynchronous("patient/processRequest1",
					requestParams, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.d(TAG, " ono succes " + response.toString());
							try {
								responseCode = response.getInt("status");
								message = response.getString("msg");
								// This follows the same token-retry path as reject, but reruns
								// AsyncAccept with the same request.
								if (responseCode == JsonMarkup.TOKEN_INVALID) {
									new FetchToken(webPatietnReqIN, ACCEPT).execute();
								} else if (responseCode == RESPOSE_ACCEPT_REJECT) {
									// pullAcceptedPatient reuses the same requestParams, so the
									// pull endpoint receives the identical requestJson payload.
									// After that, the request's local status is set to 4 and
									// saved.
									pullAcceptedPatient(requestParams,
											webPatietnReqIN);

									webPatietnReqIN.setRequestStatus(4);
									WebRequestInCntrl webRequestInCntrl = new WebRequestInCntrl();
									webRequestInCntrl.update(mContext,
											webPatietnReqIN);

									Log.d(TAG, "web request upadated");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					}, false);

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (responseCode != null && (responseCode == RESPOSE_ACCEPT_REJECT
					|| responseCode == RESPOSE_UNABLE_UPDATE)) {
				// - sending error broadcast
				Helper.sendErrorBroadCast(mContext, this.message);
				refresh();
			}
		}

	}

	/**
	 * Refreshes the stored token, then resends the operation and request given to it.
	 */
	private class FetchToken extends AsyncTask<Void, Void, Void> {

		/**
		 * The request and operation are captured at creation so the retry resends exactly what hit
		 * the invalid token.
		 */
		private final WebPatientRequestIn mRequest;
		private final int mOperation;

		FetchToken(WebPatientRequestIn request, int operation) {
			mRequest = request;
			mOperation = operation;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This runs on the background thread, and onPostExecute starts the retry only after it
			// returns, so the new task reads the token stored by this call.
			Helper.fetchToken(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			super.onPostExecute(result);
			Log.d(TAG, "FetchToken Post Execut");
			// Each token fetch repeats the operation that hit the 401.
			switch (mOperation) {
			case REJECT:
				// The retry sends the request held by the task that got the 401.
				new AsyncReject().execute(mRequest);
				break;
			case ACCEPT:
				Log.d(TAG, "again trying to send");
				new AsyncAccept().execute(mRequest);
				break;
			// Any other operation code starts no retry.
			default:
				break;
			}
		}

	}

	/**
	 * Holds a row's looked-up views and is kept in the row's tag, so findViewById runs once per
	 * inflated row.
	 */
	class RequestViewHolder {
		TextView TXTPatietnName, TXTRefferenceName;
		Button BtnAccept, BtnReject;
	}
	/**
	 * Posts the same requestJson to patient/pullPatient1. A JSON array reply is only logged. A
	 * JSON object reply deletes the local request and passes the reply text, with the application
	 * context, to AsyncPullDataInsert.
	 */
	void pullAcceptedPatient(final RequestParams requestparams , final WebPatientRequestIn webPatientRequestIn){
		WebService.postSynchronous("patient/pullPatient1",
				requestparams, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						super.onSuccess(statusCode, headers, response);
						Log.d(TAG, "REQ ACCEPT REPLY PATIENT received");
					}

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.d(TAG, "REQ ACCEPT REPLY PATIENT received");

                        WebRequestInCntrl webRequestInCntrl = new WebRequestInCntrl();
                        webRequestInCntrl.delete(mContext, webPatientRequestIn);
                        new AsyncPullDataInsert().execute(response.toString(),mContext.getApplicationContext());
                    }
				}, false);

	}
}
