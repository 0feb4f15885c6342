/*
 * Collects a request's outcome through setters for UrlLoader to fill. httpStatus starts at 0, and
 * body, headers and error start as null.
 */
package com.lormeren.appengine.http;

import java.util.Map;

/**
 * What UrlLoader hands to its callback. A request that failed before an answer keeps status 0 and
 * carries the error message.
 */
public class Response {
	private String body;
	private int httpStatus;
	private Map<String, String> headers;
	private String error;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * AdRemoteManager treats every status but 200 as failure, 0 included.
	 */
	public int getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public void setError(String error) {
		this.error = error;
	}
}
