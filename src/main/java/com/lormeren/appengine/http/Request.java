/*
 * Carries one HTTP request as mutable state. The method and url are fixed at construction. The
 * timeouts default to ten seconds and can be replaced. The header and form maps are filled by
 * callers through their getters.
 */
package com.lormeren.appengine.http;

import java.util.HashMap;
import java.util.Map;

/**
 * What UrlLoader sends: method, url, timeouts in milliseconds, headers and a body given either as
 * form data or as JSON text.
 */
public class Request {
	/**
	 * 10000 ms, used for both connect and read unless a caller sets them, as AdRemoteManager does
	 * with 12000.
	 */
	private static final int DEFAULT_TIMEOUT = 10000;

	private HttpMethod httpMethod;
	private String url;
	private Integer connectTimeout = DEFAULT_TIMEOUT;
	private Integer readTimeout = DEFAULT_TIMEOUT;
	/**
	 * Both maps start empty, never null, and the getters return them live, so callers add entries
	 * directly.
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	private Map<String, String> formData = new HashMap<String, String>();
	private String bodyData;

	public Request(HttpMethod httpMethod, String url) {
		this.httpMethod = httpMethod;
		this.url = url;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public String getUrl() {
		return url;
	}

	public Integer getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(Integer connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public Integer getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(Integer readTimeout) {
		this.readTimeout = readTimeout;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public Map<String, String> getFormData() {
		return formData;
	}

	public String getBodyData() {
		return bodyData;
	}

	public void setBodyData(String bodyData) {
		this.bodyData = bodyData;
	}
}
