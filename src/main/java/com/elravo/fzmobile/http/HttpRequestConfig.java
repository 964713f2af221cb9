/*
 * Collects headers in insertion order for HttpManager to add to a GET; getHeaders returns the live
 * list itself.
 */
package com.elravo.fzmobile.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Extra headers of a request.
 */
public class HttpRequestConfig {
	private final List<HttpRequestHeader> headers = new ArrayList<HttpRequestHeader>();

	public void addHeader(HttpRequestHeader header) {
		headers.add(header);
	}

	public List<HttpRequestHeader> getHeaders() {
		return headers;
	}
}
