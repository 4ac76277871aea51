/*
 * Stand-in for the in-app billing helper. There is no store here, so it answers unpaid: setup
 * succeeds, the inventory holds nothing, and every purchase flow ends unpurchased with a failure
 * result. Only a test can make an item owned, through ownedForTest(), which no app code calls; the
 * inventory then holds it and a purchase flow for it ends bought.
 */
package com.melvania.inappbill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final List<Purchase> sOwnedForTest = new ArrayList<Purchase>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Context and key are ignored here; the Play billing helper keeps the key to verify purchase
     * signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /**
     * Test hook only: the purchases the store reports from now on (none clears them): the inventory
     * holds them, and a purchase flow for one of their skus ends with it bought.
     */
    public static synchronized void ownedForTest(Purchase... purchases) {
        sOwnedForTest.clear();
        sOwnedForTest.addAll(Arrays.asList(purchases));
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        final Inventory inv = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase p : sOwnedForTest) {
                inv.addPurchase(p);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // The listener is called before this call returns; the real flow opens the store's
        // purchase screen and reports later through handleActivityResult.
        launch(sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        launch(sku, listener);
    }

    private void launch(String sku, OnIabPurchaseFinishedListener listener) {
        // No finished setup is needed first here; the real helper throws IllegalStateException if
        // startSetup has not completed.
        checkNotDisposed();
        Purchase bought = null;
        synchronized (IabHelper.class) {
            for (Purchase p : sOwnedForTest) {
                if (p.getSku().equals(sku)) {
                    bought = p;
                }
            }
        }
        if (bought != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), bought);
            return;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing unavailable: " + sku + " not purchased"), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, so no activity result is taken; the real helper returns true for its own
        // request code and finishes the purchase there.
        return false;
    }

    public void dispose() {
        mDisposed = true;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }
}
