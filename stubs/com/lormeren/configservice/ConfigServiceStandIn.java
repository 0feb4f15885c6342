// Stand-in for the remote config service (app-engine-api.example, config-service.example,
// services-test.example): an HTTPS server on 127.0.0.1:443 that answers
// GET /client-service/mobile/config/{TYPE}/v1/{id}?version={v} from {folder}/{TYPE}/{id}.json.
// Its key store is the file named by javax.net.ssl.trustStore (stubs/configservice.p12).
package com.lormeren.configservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ConfigServiceStandIn
{
	private static final String PATH = "/client-service/mobile/config/";

	private final File folder;
	private final HttpsServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private ConfigServiceStandIn(File folder) throws Exception
	{
		this.folder = folder;
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore")))
		{
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagers.getKeyManagers(), null, null);
		// Sets up the JDK's TLS classes now: once a Robolectric sandbox has put Conscrypt first, they
		// fail to set up.
		sslContext.createSSLEngine();

		this.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		this.server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		this.server.createContext(PATH, this::answer);
		this.server.setExecutor(this.executor);
	}

	public static ConfigServiceStandIn start(File folder) throws Exception
	{
		ConfigServiceStandIn standIn = new ConfigServiceStandIn(folder);
		standIn.server.start();
		return standIn;
	}

	public void stop()
	{
		this.server.stop(0);
		this.executor.shutdownNow();
	}

	private void answer(HttpExchange exchange) throws IOException
	{
		// {TYPE}/v1/{id}
		String[] parts = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
		if (parts.length != 3 || !"v1".equals(parts[1]))
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}

		File file = new File(new File(this.folder, parts[0]), parts[2] + ".json");
		String body;
		if (!file.isFile())
		{
			body = "{\"callStatus\":{\"status\":\"SUCCESS_WITHOUT_CONTENT\"}}";
		}
		else
		{
			String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			// REMOTE_CONFIG carries the file's array as JSON; APP_ENGINE and SMARTADS carry it as a string.
			String data = "REMOTE_CONFIG".equals(parts[0]) ? content : JSONObject.quote(content);
			body = "{\"callStatus\":{\"status\":\"SUCCESS_WITH_CONTENT\"},\"data\":" + data + "}";
		}

		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
