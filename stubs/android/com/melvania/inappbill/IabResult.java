/*
 * Stand-in for the in-app billing helper's result: a billing response code and its message.
 */
package com.melvania.inappbill;

public class IabResult {

    private final int mResponse;
    private final String mMessage;

    /**
     * Keeps the message as given, unlike the billing helper's IabResult, which appends the
     * response's description, or uses it alone when the message is empty.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
