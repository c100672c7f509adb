// Stand-in for Alipay's SDK (a billing service): the one class that MyAliPaySDK calls.
// There is no Alipay app nor cashier here, so no order is ever paid: payV2 answers
// resultStatus 4000 (payment failed), never 9000.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		return Collections.singletonMap("resultStatus", "4000");
	}
}
