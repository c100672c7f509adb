/*
 * Drives PaymentActivity by hand under Robolectric: play starts a loopback WeChat unified-order
 * server, builds the activity with the first seven arguments as extras, prints the subject, fee
 * and checked payment button, then either pays or presses back. Background tasks and the main
 * looper are drained before the server stops, so results reach the game first.
 */
package com.landetix.shootEmUp.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wxpay.UnifiedOrderServer;

//The game's part: starts PaymentActivity under Robolectric with the extras from the arguments, then pay or back
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

	/**
	 * Argument i becomes extra EXTRAS[i], so this order is the order on the command line, and
	 * args[7] is the action, e.g. T1 12.5 Gold 1 coin gold100 0 pay.
	 */
	static final String[] EXTRAS = {"tradeId", "totalFee", "description", "number", "productType", "productId", "defaultButton"};

	public static void main(String[] args) {
		//Robolectric loads this class anew: the arguments go there as system properties
		System.setProperty("example.args", String.join("\n", args));
		//runs play() and exits: Robolectric's main thread would keep the program alive
		JUnitCore.main(PaymentExample.class.getName());
	}

	@Test
	public void play() throws Exception {
		UnifiedOrderServer server = new UnifiedOrderServer(0);
		System.setProperty("wxpay.unifiedorder.url", server.url());
		// split drops trailing empty strings, so fewer than eight arguments, or an empty last one,
		// leave args too short and the indexing below throws.
		String[] args = System.getProperty("example.args").split("\n");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class);
		for (int i = 0; i < EXTRAS.length; i++)
			intent.putExtra(EXTRAS[i], args[i]);
		PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
		int checked = ((RadioGroup) activity.findViewById(R.id.RadioGroup)).getCheckedRadioButtonId();
		System.out.println("Subject: " + ((TextView) activity.findViewById(R.id.Subject)).getText());
		System.out.println("TotalFee: " + ((TextView) activity.findViewById(R.id.TotalFee)).getText());
		System.out.println("Checked: " + ((RadioButton) activity.findViewById(checked)).getText());

		if (args[EXTRAS.length].equals("pay"))
			activity.findViewById(R.id.PayButton).performClick();
		else
			activity.onBackPressed();

		//let background work finish
		ExecutorService background = (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;
		// shutdown then awaitTermination waits for work already queued, such as the AliPay
		// request; idling the looper only after that runs the onPostExecute that work posted.
		background.shutdown();
		background.awaitTermination(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
		System.out.println("Screen closed: " + activity.isFinishing());
	}
}
