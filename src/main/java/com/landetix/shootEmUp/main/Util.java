package com.landetix.shootEmUp.main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

	//POST the entity and return the reply's bytes, or null when it fails.
	//The entity holds one byte a char (see PaymentActivity.CreateOrderPostContent).
	public static byte[] httpPost(String url, String entity) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(entity.getBytes("ISO-8859-1"));
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1; ) {
					reply.write(buffer, 0, n);
				}
			}
			return reply.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
