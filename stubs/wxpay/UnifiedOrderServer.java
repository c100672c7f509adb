// Stand-in for WeChat Pay's unified-order endpoint (a billing service), on a loopback port:
// it answers a posted order with return_code SUCCESS, a prepay_id and a nonce_str, and takes no payment.
package wxpay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

public class UnifiedOrderServer {

	private final HttpServer server;
	public volatile TreeMap<String, String> order;
	public volatile String prepayId;

	public UnifiedOrderServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/pay/unifiedorder", this::unifiedOrder);
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/pay/unifiedorder";
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Takes any posted order without checking its sign, and replies with no sign or result_code,
	 * unlike WeChat Pay, which rejects a bad sign and signs its reply.
	 */
	private void unifiedOrder(HttpExchange exchange) throws IOException {
		TreeMap<String, String> fields = new TreeMap<String, String>();
		try {
			Node xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getDocumentElement();
			for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
				fields.put(node.getNodeName(), node.getTextContent());
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		String id = "wx" + System.currentTimeMillis() + fields.get("out_trade_no");
		String nonce = UUID.randomUUID().toString().replace("-", "");
		System.out.println("unified order " + fields + " -> prepay_id " + id);
		order = fields;
		prepayId = id;
		byte[] reply = ("<xml><return_code><![CDATA[SUCCESS]]></return_code>\n"
				+ "<prepay_id><![CDATA[" + id + "]]></prepay_id>\n"
				+ "<nonce_str><![CDATA[" + nonce + "]]></nonce_str>\n</xml>").getBytes("UTF-8");
		exchange.sendResponseHeaders(200, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}
}
