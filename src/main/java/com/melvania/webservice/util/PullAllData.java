/*
 * Runs a full pull from the server through one PullData: locally stored requests in status 4 go
 * first, then the general pull.
 */
package com.melvania.webservice.util;

import android.content.Context;

import com.melvania.controller.WebRequestInCntrl;
import com.melvania.webservice.pojo.WebPatientRequestsIn;

import java.util.ArrayList;

public class PullAllData {

	private Context mContext;

	public PullAllData(Context context) {
		super();
		this.mContext = context;
	}

	public void pull() {
		PullData pulldata = new PullData(mContext);
		WebRequestInCntrl webRequestInCntrl = new WebRequestInCntrl();
		// requests with status 4 are still pending and get pulled first
		ArrayList<WebPatientRequestsIn.WebPatientRequestIn> requests = webRequestInCntrl
				.getByReqStatus(mContext, 4);
		// With no such requests the pending step is skipped, but the general pull still runs.
		if (requests.size() > 0) {
			pulldata.pullPendingRequest(requests);
		}
		pulldata.pull();
	}

}
