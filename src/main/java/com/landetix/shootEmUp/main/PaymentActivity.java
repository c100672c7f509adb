/*
 * Shows a purchase passed in through Intent extras and lets the player pay with WeChat Pay or
 * Alipay, picked from a radio group. Pressing pay starts the chosen channel, sends Unity an
 * "AddPayment" record and closes the screen. For WeChat, a signed XML order is posted on an
 * AsyncTask and its XML reply is parsed; on a SUCCESS return_code, a second signed request is
 * built and sent through IWXAPI. Both signatures come from MakeSign over a TreeMap. Pressing back
 * sends Unity a "-1" result.
 */
package com.landetix.shootEmUp.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PaymentActivity extends Activity {
	
	public static final String Tag = "PaymentActivity";
	private TextView subject;
	private TextView fee;
	private Button payButton;
	private RadioButton selectedButton;
	private MyRadioGroup radioGroup;

	/**
	 * Filled from Intent extras in onCreate; myNumber, myProductType and myProductId are only
	 * forwarded to Unity in the AddPayment message.
	 */
	private String myNumber;
	private String myProductType;
	private String myProductId;
	private String myTradeId;
	private String myTotalFee;
	private String mySubject;
	
	/**
	 * Created in onCreate; the background task later uses it to send the payment request, so it
	 * must exist before pay is pressed.
	 */
	protected IWXAPI WXapi;
	protected MyAliPaySDK aliSDK;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
	
		WXapi = WXAPIFactory.createWXAPI(PaymentActivity.this, "YOUR_WECHAT_APP_ID");
		
		aliSDK = new MyAliPaySDK();
		// Gives the Alipay helper a reference back to this activity.
		aliSDK.MainActivity = this;
		
    	subject = (TextView) findViewById(R.id.Subject);
    	fee = (TextView)findViewById(R.id.TotalFee);
    	payButton = (Button) findViewById(R.id.PayButton);
    	radioGroup = (MyRadioGroup) findViewById(R.id.RadioGroup);
    	
    	Intent intent = getIntent(); 
    	myTradeId = intent.getStringExtra("tradeId");
    	myTotalFee = intent.getStringExtra("totalFee");
    	mySubject = intent.getStringExtra("description");
    	
    	//for callback
    	myNumber = intent.getStringExtra("number");
		myProductType = intent.getStringExtra("productType");
		myProductId = intent.getStringExtra("productId");
		
		String defaultButtonStr = intent.getStringExtra("defaultButton");
		// An empty "defaultButton" extra leaves the selection at index 0.
		int defaultButton = 0;
		if(!defaultButtonStr.isEmpty())
			defaultButton = Integer.parseInt(defaultButtonStr);
		
		// Prefixes the fullwidth yen sign (U+FFE5) to the fee rounded to two decimals, e.g. "12.5"
		// shows as "12.50".
		fee.setText("\uffe5"+String.format("%.2f",Float.parseFloat(myTotalFee)));
		subject.setText(mySubject);
		
		//constrain default select
		if(defaultButton>=radioGroup.getChildCount())
		{
			defaultButton = 0;	
		}
		radioGroup.checkRadioButton(defaultButton);		
		
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获得当前按下RadioButton的ID
				int selectedId = radioGroup.getCheckedRadioButtonId();
				selectedButton = (RadioButton) findViewById(selectedId);

				String PayChannel;
				
				// The channel is chosen by matching the button label exactly; any other label goes
				// to Alipay.
				if(selectedButton.getText().equals("微信支付"))
				{
					//call WechatPay
					PayChannel="w";
					WechatPay(myTradeId, myTotalFee, mySubject);
				}
				else 
				{
					//call AliPay
					PayChannel = "a";
					AliPay(myTradeId, myTotalFee, mySubject);
				}
				
				//Call unity to record this payment
				 UnityPlayer.UnitySendMessage("PaymentCallbackManager", "AddPayment", 
						 PayChannel+":"+myTradeId+":"+myNumber+":"+myProductType+":"+myProductId);

				// The WeChat order request keeps running on its AsyncTask after the activity
				// finishes.
				finish();
			}
		});
	}	
	
	@Override
	 public void onBackPressed() {	 
		// Unity receives "-1:???" as the payment result when the screen is left without paying.
		UnityPlayer.UnitySendMessage("PaymentCallbackManager", "PaymentResultCallback", "-1"+":"+"???");   
	    super.onBackPressed();
	} 

	public void AliPay(String tradeId, String totalFee, String description)
	{		
		aliSDK.payV2(tradeId, totalFee, description);
	}
	
	public void WechatPay(String tradeId, String totalFee, String description)
	{		
		try{
			// The order endpoint can be replaced through the system property
			// "wxpay.unifiedorder.url".
			String url = System.getProperty("wxpay.unifiedorder.url", "https://api.mch.weixin.qq.com/pay/unifiedorder");
			// The fee goes out in hundredths as an integer, e.g. "12.50" becomes "1250"; the int
			// cast drops any remaining fraction.
			String entity =  CreateOrderPostContent(tradeId, 
					String.valueOf((int)(100*Float.parseFloat(totalFee))), 
					description, "127.0.0.1");
           
            WXPayOrderPostHttp getData = new WXPayOrderPostHttp();
            //send request to server for prepay id
            getData.execute(url, entity);

		}catch(Exception e){
			Log.e(Tag, "error" + e.getMessage());
		}		
	}
	
	//Http問い合わせ
  	private class WXPayOrderPostHttp extends AsyncTask<String, Void, String>  
  	{     
  		@Override  
  		protected String doInBackground(String... params) {  

  			String url = params[0];
  			String content = params[1]; 

  			try {
  				// A null or empty reply skips parsing and only logs "Invalid Buff".
  				byte[] entity = Util.httpPost(url, content);

  				if (!(entity == null || entity.length == 0)) {
  					String reply = new String(entity);

  					Log.d(Tag, "get server pay params:" + reply);
  					
  	            	DocumentBuilder builder = DocumentBuilderFactory
  	                        .newInstance().newDocumentBuilder();
  	                InputSource is = new InputSource();
  	                is.setCharacterStream(new StringReader(reply));

  	                Document doc = builder.parse(is);
  	                // Reads the child nodes of the first <xml> element in the reply.
  	                NodeList list = doc.getElementsByTagName("xml").item(0).getChildNodes();   	                
  	                TreeMap<String, String> xml = new TreeMap<String, String>();
  	                
  	                // Only even-indexed child nodes are read, each cast to Element, so positions
  	                // 0, 2, 4 and so on become map entries.
  	                for (int idx = 0; idx < list.getLength(); idx += 2) {
  	                    Element ele = (Element) list.item(idx);
  	                    
  	                    String key = ele.getNodeName();
  	                    String value = ele.getFirstChild().getTextContent();
  	                    
  	                    Log.d(Tag, "Tag:"+key+" Content:"+value);
 	  	              	                    
  	                    xml.put(key, value);
  	                }

  	                // Any exception in this sequence, including a missing return_code, lands in
  	                // the catch below, which only logs.
  	                if(xml.get("return_code").compareTo("SUCCESS") == 0)
  	                {
  	                	String prepayId = xml.get("prepay_id");
  	                	String nonceStr = xml.get("nonce_str");
  	                	  	            	
  	                	//Call WeChat API  
  	    				PayReq payReq = new PayReq();  		    				
  		    	        
  		    	        //create req data  		    	        
  	  	        		CreatePayContent(payReq, prepayId, nonceStr);	
  	  	        				
  		    	        //post data to WeChat
  		    	        WXapi.sendReq(payReq);
  	                }
  	                else
  	                {
  	                	Log.d(Tag, "Failed");
  	                }
  				}
  				else  
  				{  

  					Log.d(Tag, "Invalid Buff");
  				}  

  			} catch (Exception e) {  

  				Log.e(Tag, "error" + e.getMessage());  
  			}

  			// The result is ignored, since onPostExecute is empty.
  			return "some message";  		
  		}

  		@Override
  		protected void onPostExecute(String result)   
  		{  

  		}  
  	}   
  	
  //パラメータを準備
  	private String CreateOrderPostContent(String orderNo, String totalFee, String subject, String ip)  
  	        throws UnsupportedEncodingException {  
  	    StringBuilder xml = new StringBuilder();  
  	    // TreeMap keeps keys in ascending order, so the signed string and the XML share one order:
  	    // appid, body, mch_id, nonce_str, notify_url, out_trade_no, spbill_create_ip, total_fee,
  	    // trade_type.
  	    TreeMap<String, String> param = new TreeMap<String, String>();
  	    //PaymentApp ID
  	    param.put("appid", "YOUR_WECHAT_APP_ID");
  	    //Merchant ID
  	    param.put("mch_id", "YOUR_MCH_ID");
  	    //Random String
  	    param.put("nonce_str", "5K8264ILTKCH16CQ2502SI8ZNMTM67VS");
  	    //Payment Description
  	    param.put("body", subject);
  	    //Merchant Order No
  	    param.put("out_trade_no", orderNo);
  	    //total fee
  	    param.put("total_fee", totalFee);
  	    //client ip address
  	    param.put("spbill_create_ip", ip);
  	    //call back url
  	    param.put("notify_url", "http://www.notify.example");
  	    //payment type
  	    param.put("trade_type", "APP");  	    
  	    
  	    String sign = MakeSign(param);  	    
  	    Log.d(Tag, "Sign:"+sign);  	    
  	    
  	    xml.append("<xml>");
  	    
  	  	for (Map.Entry<String, String> entry : param.entrySet()) 
  	    {
  	        // Each entry becomes <key>value</key>, with the value inserted as given.
  	        xml.append("<"+entry.getKey()+">"+entry.getValue()+"</"+entry.getKey()+">");
  	    }
  	  	
  	    // The sign element comes last and is not itself part of the signed map.
  	    xml.append("<sign>" + sign + "</sign>");
  	    xml.append("</xml>");  	    
  	    
  	    Log.d(Tag, xml.toString());
  	    // Encodes with the default charset, then reads each byte back as one ISO-8859-1 character,
  	    // so a multibyte character in the body becomes several characters.
  	    return new String(xml.toString().getBytes(), "ISO8859-1");  
  	}
  	
  	//支払い画面に直接飛ばすため、支払い内容を準備
  	private void CreatePayContent(PayReq payReq, String prepayId, String nonceStr)
  	{
  		 //create param data
  		TreeMap<String,String> signParams = new TreeMap<String,String>();

		payReq.appId = "YOUR_WECHAT_APP_ID";
		payReq.partnerId = "YOUR_MCH_ID";
		payReq.nonceStr = nonceStr;
		payReq.prepayId = prepayId;
		payReq.packageValue = "Sign=WXPay";
		// Seconds since the epoch, e.g. 1234567890123 ms becomes "1234567890".
		payReq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);		
		
		// These keys are lowercase without underscores and sort as appid, noncestr, package,
		// partnerid, prepayid, timestamp before signing.
		signParams.put("appid", payReq.appId);
		signParams.put("partnerid", payReq.partnerId);
		signParams.put("prepayid", payReq.prepayId);
		signParams.put("package", payReq.packageValue);
		signParams.put("noncestr", payReq.nonceStr);
		signParams.put("timestamp", payReq.timeStamp);
		
		String sign = MakeSign(signParams);
		signParams.put("sign", sign);
		// The request carries the same signature that was computed over the six fields above.
		payReq.sign = sign;
  	}
  	
  	//签名生成
  	private String MakeSign(TreeMap<String, String> param) {  
  	    StringBuilder content = new StringBuilder();  
  	  
  	    // Joins entries as "key=value&" in the map's sorted order, e.g. {a=1, b=2} gives
  	    // "a=1&b=2&"; empty values still appear as "key=&".
  	    for (Map.Entry<String, String> entry : param.entrySet()) {  
  	            content.append(entry.getKey() + "=" + entry.getValue() + "&");  
  	    }  
  	    String stringSign = content + "key=" + "YOUR_API_KEY";  
  	  
  	    // The API key is appended last, and the MD5 digest string is uppercased to form the
  	    // signature.
  	    return MD5.getMessageDigest(stringSign.getBytes()).toUpperCase();
  	}  
	
 }
