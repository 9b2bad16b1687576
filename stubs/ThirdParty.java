// Stand-in for the third party that CallThird talks to; not the real service. JDK only.
// It answers each POST /CODE with the XML fields it was sent plus TxnCod (the code) and ThdSeq
// (its own running count). Runs alone: java stubs/ThirdParty.java PORT
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ThirdParty {

	private static final AtomicInteger seq = new AtomicInteger();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ThirdParty::answer);
		server.start();
		return server;
	}

	private static void answer(HttpExchange x) throws IOException {
		try {
			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(x.getRequestBody());
			add(d, "TxnCod", x.getRequestURI().getPath().substring(1));
			add(d, "ThdSeq", String.valueOf(seq.incrementAndGet()));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(out));
			x.sendResponseHeaders(200, out.size());
			x.getResponseBody().write(out.toByteArray());
		} catch (Exception e) {
			x.sendResponseHeaders(400, -1);
		}
		x.close();
	}

	private static void add(Document d, String name, String value) {
		d.getDocumentElement().appendChild(d.createElement(name)).setTextContent(value);
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("third party on 127.0.0.1:" + args[0]);
	}
}
