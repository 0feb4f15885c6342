/*
 * Receives the Response once UrlLoader's request finishes or fails.
 */
package com.lormeren.appengine.http;

public interface IRequestCallback {
	void onResponse(Response response);
}
