package com.elravo.fzmobile.http;

/**
 * Status code and body of an answer.
 */
public class HttpResponseData {
	public final int returnCode;
	public final String body;

	public HttpResponseData(int returnCode, String body) {
		this.returnCode = returnCode;
		this.body = body;
	}
}
