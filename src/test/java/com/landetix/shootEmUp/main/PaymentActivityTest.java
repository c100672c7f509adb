/*
 * Tests PaymentActivity under Robolectric with fixed trade extras, varying only the description
 * and default button. Each test captures standard output, where the UnityPlayer stub and the
 * activity print what the game receives, and runs AsyncTask work inline so that idling the main
 * looper finishes a payment. The checks cover the shown item, fee and default button, the AliPay
 * and back results, and the signed WeChat order.
 */
package com.landetix.shootEmUp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import wxpay.UnifiedOrderServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

	private final PrintStream out = System.out;
	private final ByteArrayOutputStream game = new ByteArrayOutputStream();

	@Before
	public void captureGame() {
		// Autoflush lets game.toString() see each line as soon as it is printed; restore puts the
		// real stream back.
		System.setOut(new PrintStream(game, true));
		// doInBackground then runs on the calling thread, leaving only onPostExecute queued on the
		// paused main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void restore() {
		System.setOut(out);
	}

	private PaymentActivity start(String description, String defaultButton) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
				.putExtra("tradeId", "T100").putExtra("totalFee", "12.5").putExtra("description", description)
				.putExtra("number", "1").putExtra("productType", "coin").putExtra("productId", "gold100")
				.putExtra("defaultButton", defaultButton);
		return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
	}

	private int checked(PaymentActivity activity) {
		return ((RadioGroup) activity.findViewById(R.id.RadioGroup)).getCheckedRadioButtonId();
	}

	private String text(PaymentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void pay(PaymentActivity activity) {
		activity.findViewById(R.id.PayButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsItemPriceAndDefaultButton() {
		PaymentActivity activity = start("Gold", "1");
		assertEquals("Gold", text(activity, R.id.Subject));
		// A fee of 12.5 is shown with two decimals after the currency sign.
		assertEquals("\uffe512.50", text(activity, R.id.TotalFee));
		assertEquals(R.id.AliPayRadioButton, checked(activity));
	}

	@Test
	public void emptyOrPastTheLastDefaultButtonChecksFirst() {
		// Both an empty default and 2, past the last button, fall back to the first one.
		assertEquals(R.id.WechatRadioButton, checked(start("Gold", "")));
		assertEquals(R.id.WechatRadioButton, checked(start("Gold", "2")));
	}

	@Test
	public void aliPayTellsTheGame() {
		pay(start("Gold", "1"));
		// AddPayment comes before the callback, and 4000 is the fixed status of the PayTask stub.
		assertTrue(game.toString().contains("PaymentCallbackManager.AddPayment a:T100:1:coin:gold100\n"
				+ "UnitySendMessage PaymentCallbackManager.PaymentResultCallback 4000:T100"));
		assertTrue(ShadowLog.getLogsForTag(PaymentActivity.Tag).get(0).msg
				.contains("biz_content=%7B%22out_trade_no%22%3A%22T100%22%2C%22total_amount%22%3A%2212.5%22"));
	}

	@Test
	public void backCancels() {
		PaymentActivity activity = start("Gold", "0");
		activity.onBackPressed();
		// Exact equality: back sends status -1 with ??? for the trade and prints nothing else.
		assertEquals("UnitySendMessage PaymentCallbackManager.PaymentResultCallback -1:???\n", game.toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void weChatPayPostsASignedOrder() throws Exception {
		UnifiedOrderServer server = new UnifiedOrderServer(0);
		System.setProperty("wxpay.unifiedorder.url", server.url());
		try {
			pay(start("金币", "0"));
		} finally {
			server.stop();
		}
		TreeMap<String, String> order = server.order;
		assertEquals("T100", order.get("out_trade_no"));
		// WeChat fees are in cents, so 12.5 becomes 1250, while AliPay keeps 12.5.
		assertEquals("1250", order.get("total_fee"));
		assertEquals("金币", order.get("body"));
		// Recomputes the sign: the other fields in key order as key=value&, then key=YOUR_API_KEY,
		// MD5 over UTF-8 as 32 upper-case hex digits, with %032X keeping leading zeros.
		String sign = order.remove("sign");
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, String> entry : order.entrySet())
			content.append(entry.getKey() + "=" + entry.getValue() + "&");
		byte[] md5 = MessageDigest.getInstance("MD5").digest((content + "key=YOUR_API_KEY").getBytes("UTF-8"));
		assertEquals(String.format("%032X", new BigInteger(1, md5)), sign);
		// The prepay_id from the server's reply must reach the log.
		assertTrue(ShadowLog.getLogsForTag(PaymentActivity.Tag).stream()
				.anyMatch(log -> log.msg.equals("Tag:prepay_id Content:" + server.prepayId)));
		assertTrue(game.toString().contains("PaymentCallbackManager.AddPayment w:T100:1:coin:gold100"));
	}
}
