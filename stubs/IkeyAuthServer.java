// Stand-in for the ikey token authentication server, not that server: it answers
// TtokenAuthReq and TtokenVerifyTimeReq from the accounts named on its command line.
// Start: java stubs/IkeyAuthServer.java PORT NAME=PASSWORD...   (PORT 0 picks a free port)
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IkeyAuthServer {

	public static void main(String[] args) throws Exception {
		Map<String, String> accounts = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			String[] account = args[i].split("=", 2);
			accounts.put(account[0], account[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			Element request;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
				request = child(child(envelope, "Body"), null);
			} catch (Exception e) {
				throw new IOException(e);
			}
			String name = request.getLocalName();
			String[] fields = "TtokenAuthReq".equals(name) ? new String[]{"msAuthName", "msAuthPasswd"}
					: "TtokenVerifyTimeReq".equals(name) ? new String[]{"msVerifyName", "msPasswd2"} : null;
			String user = fields == null ? null : text(request, fields[0]);
			int ret = accounts.containsKey(user) && accounts.get(user).equals(text(request, fields[1])) ? 0 : -1;
			String res = "ns3:" + name.replaceFirst("Req$", "Res");
			byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
					+ "<" + res + " xmlns:ns3=\"http://auth.vendor.example\"><i32Ret>" + ret + "</i32Ret></" + res + ">"
					+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	// the first child element with this local name, or the first child element when name is null
	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent();
	}
}
