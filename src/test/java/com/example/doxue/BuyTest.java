/*
 * Drives the purchase flow with Robolectric. An order screen for a course or an album is started
 * with the extras its caller sends, and confirming it must open DoAlipay. The payment screen is
 * then tapped, and PayService's test switch decides whether it succeeds. BackendServer is queried
 * afterwards for the orders it recorded and whether each is paid. The paid switch is static and
 * shared across tests, so unpaid() resets it after each test.
 */
package com.example.doxue;

import static com.example.doxue.CourseTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.example.doxue.stubs.BackendServer;
import com.example.doxue.stubs.PayService;
import com.renraro.version.doxue.activity.BuiedCarLibaoNext;
import com.renraro.version.doxue.activity.BuiedGotoOrder;
import com.renraro.version.doxue.activity.DoAlipay;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Buying a course or an album creates the order at the backend; the payment answers unpaid. */
public class BuyTest extends AppTest {

	/**
	 * PayService keeps the paid flag statically, so without this reset a test that sets it true
	 * would leak success into the tests run after it.
	 */
	@After
	public void unpaid() {
		PayService.setPaidForTest(false);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The order screen of a course, with the extras CourseInfo sends. */
	private static BuiedGotoOrder courseOrder(String vid, String title, String price) {
		// The extras are the same keys CourseInfo puts on its buy intent, as
		// CourseTest.buyNeedsLogin asserts, so the order screen gets the input it gets in the app.
		// The image URL is built from the vid: "101" gives .../uploads/course/101.jpg.
		return start(BuiedGotoOrder.class, new Intent().putExtra("course_vid_data", vid).putExtra("course_title_data", title)
				.putExtra("course_price_data", price).putExtra("course_image_url", "http://m.eduportal.example/uploads/course/" + vid + ".jpg"));
	}

	private static BuiedCarLibaoNext albumOrder(String aid, String price) {
		return start(BuiedCarLibaoNext.class, new Intent().putExtra("aid", aid).putExtra("album_title", "专辑" + aid)
				.putExtra("album_intro", "简介").putExtra("price", price));
	}

	/** Confirms the order; answers the payment screen it opens. */
	private static DoAlipay confirm(Activity order) {
		click(order, "确认购买");
		// The started intent is checked before it is launched, so a click that opens some other
		// screen fails here rather than in a later assertion.
		Intent pay = nextStarted(order);
		assertEquals(DoAlipay.class.getName(), screen(pay));
		return start(DoAlipay.class, pay);
	}

	private static void payUnpaid(DoAlipay pay) {
		click(pay, "确认支付");
		// The payment answer arrives asynchronously, so the state text is polled instead of read
		// right after the click. An unpaid answer must leave the payment screen open.
		waitFor(() -> "支付失败".equals(text(pay, R.id.pay_state)));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
	}

	@Test
	public void courseOrderCreatedAndPaymentAnswersUnpaid() {
		signIn();
		BuiedGotoOrder order = courseOrder("101", "联考数学精讲", "199");
		assertEquals("联考数学精讲", text(order, R.id.order_title));
		assertEquals("￥199", text(order, R.id.order_price));

		DoAlipay pay = confirm(order);
		// orders("1001") lists the order ids the backend recorded under that uid, the one these
		// tests expect after signIn. With a single purchase in the test, index 0 is the rechargeid
		// the payment screen must show.
		String rechargeid = BackendServer.orders("1001").get(0);
		assertEquals("订单号：" + rechargeid, text(pay, R.id.order_id));
		// The amount is the price extra passed through unchanged: "199" in, "金额：199" out.
		assertEquals("金额：199", text(pay, R.id.order_price));
		payUnpaid(pay);
		assertEquals(Boolean.FALSE, BackendServer.orderPaid(rechargeid));
	}

	@Test
	public void albumOrderCreatedAtItsPriceAndStaysUnpaid() {
		signIn();
		DoAlipay pay = confirm(albumOrder("9001", "449"));
		assertEquals("金额：449", text(pay, R.id.order_price));
		payUnpaid(pay);
		assertEquals(Boolean.FALSE, BackendServer.orderPaid(BackendServer.orders("1001").get(0)));
	}

	@Test
	public void paidOrderIsReportedAndClosesPayment() {
		signIn();
		PayService.setPaidForTest(true);
		DoAlipay pay = confirm(courseOrder("104", "英语二阅读精讲", "129"));
		click(pay, "确认支付");
		// On success the payment screen finishes itself, so finishing is the condition waited for.
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Boolean.TRUE, BackendServer.orderPaid(BackendServer.orders("1001").get(0)));
	}

	@Test
	public void albumSignedOutIsRefusedByBackendAndSaysWhy() {
		// LibaoIntroduce opens the album order without a login check
		BuiedCarLibaoNext order = albumOrder("9002", "549");
		click(order, "确认购买");
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(order).getNextStartedActivity());
		// No uid, no order: the signed-out purchase must not reach the backend's order list.
		assertEquals(0, BackendServer.orders("").size());
		assertFalse(order.isFinishing());
	}
}
