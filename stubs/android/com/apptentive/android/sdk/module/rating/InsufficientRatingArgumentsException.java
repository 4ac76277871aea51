/*
 * Stand-in for the Apptentive SDK's exception for a rating started without the arguments it needs.
 */
package com.apptentive.android.sdk.module.rating;

public class InsufficientRatingArgumentsException extends Exception {
    public InsufficientRatingArgumentsException(String message) {
        super(message);
    }
}
