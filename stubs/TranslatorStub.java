/*
 * Stand-in for the two translation services that the translators call, which can't be had here:
 * Google Translate v2 (www.googleapis.com), and the Microsoft translator with its OAuth token
 * service (datamarket.accesscontrol.windows.net, api.microsofttranslator.com). It is no
 * translator: each text comes back tagged with the target language, e.g. "[fr] Hello".
 *
 * It is an HTTP proxy on this machine: start the programs with the JVM properties
 * http.proxyHost/http.proxyPort and https.proxyHost/https.proxyPort pointing at it. https calls
 * come as CONNECT tunnels, served with the certificate of the given key store, which the programs
 * must trust (javax.net.ssl.trustStore). The README says how keytool makes both.
 *
 * Usage: java stubs/TranslatorStub.java <port> <keystore.p12> <password>
 */

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TranslatorStub {

	private static final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

	private static SSLSocketFactory sslSocketFactory;

	public static void main(String[] args) throws Exception {
		char[] password = args[2].toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[1])) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagers.getKeyManagers(), null, null);
		sslSocketFactory = sslContext.getSocketFactory();

		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("Translator stand-in listening on " + server.getLocalSocketAddress());
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> handle(socket)).start();
		}
	}

	private static void handle(Socket socket) {
		try (Socket client = socket) {
			String[] request = readLine(client.getInputStream()).split(" ");
			Map<String, String> headers = readHeaders(client.getInputStream());
			if ("CONNECT".equals(request[0])) {
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				String host = request[1].split(":")[0];
				try (SSLSocket tunnel = (SSLSocket) sslSocketFactory.createSocket(client, host, 443, true)) {
					tunnel.setUseClientMode(false);
					request = readLine(tunnel.getInputStream()).split(" ");
					headers = readHeaders(tunnel.getInputStream());
					serve(request, headers, tunnel.getInputStream(), tunnel.getOutputStream());
				}
			} else {
				serve(request, headers, client.getInputStream(), client.getOutputStream());
			}
		} catch (Exception e) {
			System.out.println("Failed: " + e);
		}
	}

	private static void serve(String[] request, Map<String, String> headers, InputStream in, OutputStream out)
			throws IOException {
		URI uri = URI.create(request[1]);
		System.out.println(request[0] + " " + uri);
		Map<String, String> params = parseForm(uri.getRawQuery());
		if (headers.containsKey("content-length")) {
			params.putAll(parseForm(new String(in.readNBytes(Integer.parseInt(headers.get("content-length"))),
					StandardCharsets.UTF_8)));
		}
		String path = uri.getPath();
		// Unlike the Google Translate v2 service, this branch asks for no API key and reads only
		// target and q. If q is repeated, only the last value is kept and a single translation
		// comes back, where the real service returns one per q.
		if (path.equals("/language/translate/v2")) {
			respond(out, 200, "{\"data\":{\"translations\":[{\"translatedText\":"
					+ json(tag(params.get("target"), params.get("q"))) + "}]}}");
		} else if (path.equals("/v2/OAuth2-13") && params.containsKey("client_id")) {
			String token = UUID.randomUUID().toString();
			issuedTokens.add(token);
			respond(out, 200, "{\"token_type\":\"bearer\",\"access_token\":" + json(token)
					+ ",\"expires_in\":\"600\",\"scope\":" + json(params.get("scope")) + "}");
		} else if (path.equals("/V2/Ajax.svc/Translate")) {
			String authorization = headers.getOrDefault("authorization", "");
			if (issuedTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
				respond(out, 200, json(tag(params.get("to"), params.get("text"))));
			} else {
				respond(out, 401, json("The token is missing or was not issued here"));
			}
		} else {
			respond(out, 404, json("Unknown address: " + uri));
		}
	}

	private static String tag(String language, String text) {
		return "[" + language + "] " + text;
	}

	private static String json(String text) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : String.valueOf(text).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < ' ') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static void respond(OutputStream out, int status, String body) throws IOException {
		byte[] content = body.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error")
				+ "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: " + content.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(content);
		out.flush();
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> result = new HashMap<String, String>();
		if (form != null) {
			for (String pair : form.split("&")) {
				String[] nameValue = pair.split("=", 2);
				result.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return result;
	}

	private static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> headers = new HashMap<String, String>();
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			String[] header = line.split(":", 2);
			headers.put(header[0].trim().toLowerCase(), header.length > 1 ? header[1].trim() : "");
		}
		return headers;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0)
				throw new IOException("Connection closed");
			if (b != '\r')
				line.write(b);
		}
		return line.toString(StandardCharsets.UTF_8);
	}
}
