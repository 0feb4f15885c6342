/*
 * The two request methods a Request can carry to UrlLoader.
 */
package com.lormeren.appengine.http;

public enum HttpMethod {
	GET,
	POST
}
