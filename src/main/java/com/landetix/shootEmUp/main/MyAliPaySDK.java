/*
 * Starts an Alipay app payment: payV2 builds the order string on a background AsyncTask, logs it
 * and hands it to PayTask with MainActivity, which must be set first. Back on the UI thread, the
 * result status and trade id go to the game's PaymentCallbackManager. CreateOrderInfo puts the
 * trade in a JSON biz_content and joins the URL-encoded parameters in key order.
 */
package com.landetix.shootEmUp.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class MyAliPaySDK {

	public Activity MainActivity;

	public void payV2(final String tradeId, final String totalFee, final String description)
	{
		//PayTask waits for the payment: call it off the UI thread
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... params) {
				try {
					String orderInfo = CreateOrderInfo(tradeId, totalFee, description);
					Log.d(PaymentActivity.Tag, orderInfo);
					return new PayTask(MainActivity).payV2(orderInfo, true);
				} catch (Exception e) {
					Log.e(PaymentActivity.Tag, "error" + e.getMessage());
					// A failure gives null, and onPostExecute then sends nothing, so the game
					// hears no result for this trade.
					return null;
				}
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				if (result != null)
					UnityPlayer.UnitySendMessage("PaymentCallbackManager", "PaymentResultCallback",
							result.get("resultStatus") + ":" + tradeId);
			}
		}.execute();
	}

	//Alipay's app-pay order string, unsigned: no key is held here
	private String CreateOrderInfo(String tradeId, String totalFee, String description) throws Exception
	{
		JSONObject biz = new JSONObject();
		biz.put("out_trade_no", tradeId);
		biz.put("total_amount", totalFee);
		biz.put("subject", description);
		biz.put("product_code", "QUICK_MSECURITY_PAY");

		// TreeMap keeps keys sorted, so the string always runs app_id, biz_content, charset,
		// method, timestamp, version.
		TreeMap<String, String> param = new TreeMap<String, String>();
		param.put("app_id", "YOUR_ALIPAY_APP_ID");
		param.put("biz_content", biz.toString());
		param.put("charset", "utf-8");
		param.put("method", "alipay.trade.app.pay");
		param.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		param.put("version", "1.0");

		StringBuilder order = new StringBuilder();
		for (Map.Entry<String, String> entry : param.entrySet()) {
			order.append("&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		// Each pair was prefixed with &, and dropping the first char leaves e.g.
		// app_id=...&biz_content=%7B%22out_trade_no...
		return order.substring(1);
	}
}
