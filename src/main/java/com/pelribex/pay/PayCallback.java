package com.pelribex.pay;

/**
 * Outcome of a bank-card payment taken through a {@link PaymentChannel}.
 */
public interface PayCallback {

	/** The card was charged: the terminal's order number and its reference (trace) number. */
	void onSuccess(String orderNo, String referenceNo);

	void onFailure(String msg);

	/** This device has no card payment. */
	void onUnavailable();
}
