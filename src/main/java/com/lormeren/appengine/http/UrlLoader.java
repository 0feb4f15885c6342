/*
 * Performs one HTTP request described by a Request and reports a Response through a callback.
 * execute stores the callback and starts a thread. That thread runs call() on a single-thread
 * executor and waits at most the read plus connect timeout for the result, then passes either the
 * loaded response or one carrying only an error message to onResponse. call() opens the
 * connection, applies timeouts and headers, writes any POST payload, then reads the body, status
 * and headers in that order. When hasDataEncrypted is set, the body is decrypted with the
 * application key before it is stored.
 */
package com.lormeren.appengine.http;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lormeren.appengine.configuration.EnvironmentManager;
import com.lormeren.appengine.configuration.IAGCipher;
import com.lormeren.appengine.http.streamreader.StreamReaderFactory;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class UrlLoader implements Callable<Response> {
	private static final String TAG = "UrlLoader";

	private static final String X_GZ_PLATFORM = "X-GZ-PLATFORM";
	private static final String X_GZ_DEVICE_MODEL = "X-GZ-DEVICE-MODEL";
	private static final String X_GZ_OS_VERSION = "X-GZ-OS-VERSION";
	private static final String X_GZ_APP_BUILD = "X-GZ-APP-BUILD";
	private static final String X_GZ_APP_VERSION = "X-GZ-APP-VERSION";
	private static final String X_GZ_APP_IDENTIFIER = "X-GZ-APP-IDENTIFIER";
	private static final String X_GZ_APPENGINE_VERSION = "X-GZ-APPENGINE-VERSION";
	private static final String X_GZ_APPENGINE_PLUGINS = "X-GZ-APPENGINE-PLUGINS";

	/**
	 * Must be set before execute: writeResponseBody reads it on the worker thread to decide
	 * whether to decrypt.
	 */
	public boolean hasDataEncrypted;

	/** The logger. */
	private Logger logger = Logger.getLogger("AppEngine", getClass().getName());

	/**
	 * Assigned by execute and used when the request finishes, so onResponse runs on the background
	 * thread, not on the caller's.
	 */
	private IRequestCallback requestCallback;
	private Request request;
	private Runnable runnable;

	/**
	 * Creates a loader for the given request.
	 * 
	 * @param request
	 *            the client request.
	 */
	public UrlLoader(Request request) {
        this.request = request;

		this.runnable = new Runnable() {
		    @Override
            public void run() {
                // A new executor per run. Calling shutdown right after submitting lets its thread
                // end when the task finishes without blocking here.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                FutureTask<Response> futureTask = new FutureTask<>(UrlLoader.this);
                executorService.execute(futureTask);
                executorService.shutdown();

                doRequest(executorService, futureTask);
			}

            private void doRequest(ExecutorService executorService, FutureTask<Response> futureTask) {
                //Default response
                Response response = new Response();
                // Waits for the sum of the raw timeouts, while configTimeouts adds 1000 ms to each
                // socket timeout. For example, read 5000 plus connect 3000 gives an 8000 ms wait
                // against socket limits of 6000 and 4000, so this outer wait can expire before the
                // socket timeouts do.
                long sum = request.getReadTimeout() + request.getConnectTimeout();
                try {
                    response = futureTask.get(sum, TimeUnit.MILLISECONDS);

                    logger.debug("After response");
                } catch (InterruptedException e) {
                    logger.error("Loading interrupted - %s", e.getMessage());
                    response.setError(e.getMessage());
                } catch (ExecutionException e) {
                    logger.error("Execution exception - %s", e.getMessage());
                    response.setError(e.getMessage());
                } catch (TimeoutException e) {
                    logger.error("Request timeout - %s", e.getMessage());
                    // cancel(true) interrupts the worker thread so that a blocked call() is asked
                    // to stop.
                    futureTask.cancel(true);
                    executorService.shutdown();
                    response.setError(e.getMessage());
                } catch (Exception e) {
                    logger.error("Error loading configuration - %s", e.getMessage());
                    response.setError(e.getMessage());
                }

                //Callback
                requestCallback.onResponse(response);
            }
		};
	}

	public void execute(IRequestCallback callback) {
		this.requestCallback = callback;

		// Returns at once; both the request and the callback run on this new thread.
		Thread t = new Thread(runnable);

		t.start();
	}

	/**
	 * Runs on the executor's worker thread. Only IOException is turned into an error Response
	 * here; any other exception escapes and reaches doRequest as an ExecutionException.
	 */
	@Override
	public Response call() throws Exception {
		HttpURLConnection conn ;
		final Response response = new Response();
        String url;

		try {
			url = this.request.getUrl();
			conn = this.generateUrlConnection(url);

			if (EnvironmentManager.currentEnvironment().equals(EnvironmentManager.Environment.EnvironmentDevelopment)) {
				TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
					public void checkClientTrusted(X509Certificate[] certs, String authType) {
					}
					public void checkServerTrusted(X509Certificate[] certs, String authType) {
					}
				} };
 
				try {
					SSLContext sc = SSLContext.getInstance("SSL");
					sc.init(null, trustAllCerts, new SecureRandom());
					((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
					((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
						public boolean verify(String hostname, SSLSession session) {
							return true;
						}
					});
				} catch (Exception e) {
					logger.error(e, "HTTP SSL DUMMY CONNECTION FAILED: %s", e.getMessage());
				}
			}

			// Timeouts and headers are set before any payload is written, because an
			// HttpURLConnection rejects request properties once it has connected.
			this.configTimeouts(this.request, conn);
            this.writeDefaultHeaders(conn);
            this.writeCustomHeaders(conn);

			final HttpMethod httpMethod = this.request.getHttpMethod();
			switch (httpMethod) { //TODO - implement more Http Methods
			case POST:

				// Form data takes precedence: when both form and body data are present, only the
				// URL-encoded form is sent.
				if (request.getFormData().size() > 0) {
					final String formParams = this.writeFormParams(this.request.getFormData());
					final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");

					wr.write(formParams);
					wr.flush();
					wr.close();

					break;
				}

				// These JSON headers are set after writeCustomHeaders, so they replace any Accept
				// or Content-Type the request supplied.
				if (!TextUtils.isEmpty(this.request.getBodyData())) {
					conn.setRequestProperty("Accept", "application/json");
					conn.setRequestProperty("Content-Type", "application/json");
					final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
					wr.write(this.request.getBodyData());
					wr.flush();
					wr.close();
					break;
				}

				// With neither form nor body data, output is still enabled but nothing is written.
				this.logger.info("Your POST request is sending without body or form data!");

				break;
            case GET:
                break;
			default:
				// Other methods go out with no payload; only a warning is logged.
				this.logger.warn(TAG, String.format("Http method %s not implemented!", httpMethod.toString()));
			}

			// If reading the body fails, the status and headers are skipped and the catch below
			// records the error.
			this.writeResponseBody(response, conn);
			this.writeHttpStatus(response, conn);
			this.writeResponseHeaders(response, conn);
		} catch (IOException ioe) {
			logger.error(ioe, "%s", ioe.getMessage());
			response.setError(ioe.getMessage());
		}

		return response;
	}

	private void configTimeouts(final Request request, final HttpURLConnection conn) {

		final Integer connectTimeout = request.getConnectTimeout();

		if (connectTimeout != null) {
			// Each timeout gets 1000 ms added, so a connect timeout of 3000 becomes 4000 on the
			// connection. A null timeout leaves the connection's default.
			conn.setConnectTimeout(connectTimeout + 1000);
		}

		final Integer readTimeout = request.getReadTimeout();

		if (readTimeout != null) {
			conn.setReadTimeout(readTimeout + 1000);
		}
	}
	
	private void writeDefaultHeaders(final HttpURLConnection conn) {
		ApplicationInfo appInfo = ApplicationInfo.getInstance();
        conn.setRequestProperty(X_GZ_APP_IDENTIFIER, appInfo.getAppIdentifier());
        conn.setRequestProperty(X_GZ_PLATFORM, "ANDROID");
        conn.setRequestProperty(X_GZ_DEVICE_MODEL, appInfo.getDeviceModel());
        conn.setRequestProperty(X_GZ_OS_VERSION, String.valueOf(appInfo.getAndroidApiVersion()));
        conn.setRequestProperty(X_GZ_APP_VERSION, appInfo.getAppVersion());
        conn.setRequestProperty(X_GZ_APP_BUILD, String.valueOf(appInfo.getAppVersionCode()));

        // Plugins are joined as key:value pairs separated by semicolons, e.g. {a=1, b=2} gives
        // "a:1;b:2". Order follows the map's key iteration, and an empty map sends an empty
        // header.
        StringBuilder pluginsInfo = new StringBuilder();
        Map<String, String> plugins = appInfo.getRegisteredPlugins();
        Set<String> keys = plugins.keySet();
        for(String key : keys) {
            String pluginInfo = key + ":" + plugins.get(key);

            if(pluginsInfo.length() == 0) {
                pluginsInfo.append(pluginInfo);
            } else {
                pluginsInfo.append(";").append(pluginInfo);
            }
        }
        conn.setRequestProperty(X_GZ_APPENGINE_PLUGINS, pluginsInfo.toString());

        conn.setRequestProperty(X_GZ_APPENGINE_VERSION, appInfo.getAppEngineVersion());
	}

    private void writeCustomHeaders(final HttpURLConnection conn) {
        // Custom headers are written after the defaults, so a request header with the same name
        // replaces the default value.
        for (final String key : this.request.getHeaders().keySet()) {
            conn.setRequestProperty(key, this.request.getHeaders().get(key));
        }
    }

    private String writeFormParams(final Map<String, String> formData) throws UnsupportedEncodingException {
        StringBuilder sbParams = new StringBuilder();

        boolean first = true;

        // Keys and values are each URL-encoded in UTF-8, and the pairs are joined with &. For
        // example, {q="a b", r="1"} gives "q=a+b&r=1" in iteration order.
        for (String k : formData.keySet()) {

            if (first) {

                first = false;

            } else {

                sbParams.append("&");
            }

            sbParams.append(URLEncoder.encode(k, "UTF-8"));
            sbParams.append("=");
            sbParams.append(URLEncoder.encode(formData.get(k), "UTF-8"));
        }

        return sbParams.toString();
    }

    @NonNull
	private HttpURLConnection generateUrlConnection(String url) throws IOException {
		final HttpURLConnection conn;
		final URL finalUrl = new URL(url);
		conn = (HttpURLConnection) finalUrl.openConnection();
		// The enum constant's name becomes the HTTP verb. A name the connection does not accept
		// throws a ProtocolException, which is an IOException.
		conn.setRequestMethod(this.request.getHttpMethod().name());

		if (HttpMethod.POST.equals(this.request.getHttpMethod())) {
			// Only POST enables output, so no other method writes a payload in call().
			conn.setDoOutput(true);
		}

		return conn;
	}

	private void writeResponseBody(final Response dto, final HttpURLConnection conn) throws IOException {
		String body = this.readResponseBody(conn);

		if (this.hasDataEncrypted) {
			final byte[] appKey = ApplicationInfo.getInstance().getAppKey();

			// A missing or empty key fails the whole load as an IOException, which call() records
			// as the response error.
			if (appKey == null || appKey.length == 0) {
				throw new IOException("Cannot find the application key. Please setup the application key in your app client");
			}

			// The second input to decrypt is the app identifier and version joined by an
			// underscore, e.g. "app" and "1.2" give "app_1.2". It is encoded in the platform
			// default charset.
			final byte[] ad = (ApplicationInfo.getInstance().getAppIdentifier() + "_" + ApplicationInfo.getInstance().getAppVersion()).getBytes(Charset.defaultCharset());

			try {
				body = IAGCipher.decrypt(appKey, ad, body);
			} catch (Exception e) {
				// Decryption failures are wrapped so that they follow the same IOException path as
				// read errors.
				throw new IOException(e);
			}
		}

		dto.setBody(body);
	}

	private void writeHttpStatus(final Response dto, final HttpURLConnection conn) throws IOException {
		dto.setHttpStatus(conn.getResponseCode());
	}

	private void writeResponseHeaders(final Response dto, final HttpURLConnection conn) {
		final Map<String, List<String>> cHeaders = conn.getHeaderFields();
		final Map<String, String> sHeaders = new HashMap<>(cHeaders.size());

		for (String k : cHeaders.keySet()) {
			// Multiple values of one header are concatenated with no separator, so two values
			// "a=1" and "b=2" become "a=1b=2".
			sHeaders.put(k, TextUtils.join("", cHeaders.get(k)));
		}

		dto.setHeaders(sHeaders);
	}

	private String readResponseBody(HttpURLConnection con) throws IOException {
		String toRead = "";

		InputStream in = StreamReaderFactory.create(con).read();
		ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();

		try {
			// Copies the stream one byte at a time until -1, then decodes all the bytes at once in
			// the platform default charset.
			int data = in.read();

			while (data != -1) {
				bOutputStream.write(data);
				data = in.read();
			}

			toRead = bOutputStream.toString();

		} catch (IOException ioe) {
			logger.error(ioe, "%s", ioe.getMessage());
			throw ioe;
		} finally {
			// The stream is closed whether or not reading fails; a read error is logged and
			// rethrown to writeResponseBody.
			in.close();
		}

		return toRead;
	}

}
