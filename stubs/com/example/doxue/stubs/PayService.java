// Stand-in for the payment provider's SDK (its pay call), written from its caller DoAlipay. The
// real provider cannot be had here, so no money moves and no key exists: it answers UNPAID, unless a
// test's own call to setPaidForTest(true) says otherwise. JDK only (loaded outside Robolectric).
package com.example.doxue.stubs;

/**
 * Pays an order and answers the payment's result status.
 */
public class PayService {

	/** The order was paid. */
	public static final String PAID = "paid";
	/** The order was not paid. */
	public static final String UNPAID = "unpaid";

	private static volatile boolean paid = false;

	/** For tests only: what the following pay calls answer. */
	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	/** Pays the order rechargeid of the given price; answers PAID or UNPAID. */
	public static String pay(String rechargeid, String price) {
		return paid ? PAID : UNPAID;
	}
}
