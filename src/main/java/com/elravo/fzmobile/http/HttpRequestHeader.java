package com.elravo.fzmobile.http;

/**
 * One header to send with a request.
 */
public class HttpRequestHeader {
	private final String name;
	private final String value;

	public HttpRequestHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
