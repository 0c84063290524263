package com.torrazo.ibolt.commons.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;

/**
 * Test helper: a JDK HttpServer on 127.0.0.1 that answers every request with an XML echo of its
 * method, raw query, headers (names in lower case) and body, read in the charset its Content-Type
 * names. The path picks the answer's form: /status/N answers with status N, /auth first asks for
 * Basic authentication, /text answers as text/plain, /soap wraps the echo in a pretty-printed SOAP
 * envelope and /soapfault answers with a SOAP fault whose fault string is the SOAPAction received.
 * As a rule it runs for each test.
 */
class EchoServer extends ExternalResource {

	/**
	 * The indented layout is part of the answer that callers receive.
	 */
	private static final String ENVELOPE = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">\n  <S:Body>\n    %s\n  </S:Body>\n</S:Envelope>";

	private HttpServer mServer;

	@Override
	protected void before() throws IOException {
		// Port 0 takes any free port; url() reads back the one chosen.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::answer);
		mServer.start();
	}

	@Override
	protected void after() {
		// Zero means stop without waiting for open exchanges.
		mServer.stop(0);
	}

	String url(String pathAndQuery) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + pathAndQuery;
	}

	private static String escape(String text) {
		// A missing query gives ""; escaping keeps the echo well-formed XML.
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// The body is read first, so the request is consumed even when the answer is a 401.
		byte[] body = exchange.getRequestBody().readAllBytes();
		// Only the header's presence is checked, not its value.
		if (path.startsWith("/auth") && exchange.getRequestHeaders().getFirst("Authorization") == null) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"echo\"");
			// -1 sends no body.
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}

		StringBuilder echo = new StringBuilder("<echo method=\"").append(exchange.getRequestMethod()).append("\" query=\"")
				.append(escape(exchange.getRequestURI().getRawQuery())).append("\">");
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			for (String value : header.getValue()) {
				// Lower case gives the echo stable names whatever case the server keeps them in.
				echo.append("<header name=\"").append(header.getKey().toLowerCase()).append("\">").append(escape(value)).append("</header>");
			}
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		// Everything after "charset=" is taken as the name, so charset must be the last parameter.
		Charset charset = type != null && type.contains("charset=") ? Charset.forName(type.substring(type.indexOf("charset=") + 8)) : StandardCharsets.UTF_8;
		echo.append("<body>").append(escape(new String(body, charset))).append("</body></echo>");

		// "/status/" is 8 characters: "/status/404" answers 404; a non-number throws.
		int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
		String reply = echo.toString();
		// Checked before "/soap", which it also starts with; a fault always answers 500.
		if (path.startsWith("/soapfault")) {
			status = 500;
			reply = String.format(ENVELOPE, "<S:Fault><faultcode>S:Server</faultcode><faultstring>"
					+ escape(exchange.getRequestHeaders().getFirst("SOAPAction")) + "</faultstring></S:Fault>");
		} else if (path.startsWith("/soap")) {
			reply = String.format(ENVELOPE, reply);
		}
		// Every path but /text answers as UTF-8 XML.
		exchange.getResponseHeaders().set("Content-Type", path.startsWith("/text") ? "text/plain" : "text/xml; charset=UTF-8");
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		// The length is known, so a fixed Content-Length is sent.
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}
}
