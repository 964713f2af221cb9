/*
 * Wraps one Apache HttpClient, shared through a static singleton, that sends GET requests with
 * optional query parameters and headers and reads the whole body as UTF-8. Each request gets a
 * fresh HttpClientContext bound to the current cookie store, so cookies set by one answer go out
 * with the next. setCookieStore swaps the store for every later request. Timeouts of 15 seconds
 * apply both to connecting and to waiting for data.
 */
package com.elravo.fzmobile.http;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * The service's HTTP client: every request reads and keeps cookies in one cookie store.
 */
public final class HttpManager {
	private static final int TIMEOUT_MS = 15000;
	private static final HttpManager instance = new HttpManager();

	private final CloseableHttpClient client;
	/**
	 * volatile so a store set on one thread is seen by requests on other threads; a request
	 * already running keeps the store it started with.
	 */
	private volatile CookieStore cookieStore = new BasicCookieStore();

	private HttpManager() {
		// STANDARD (RFC 6265) reads Expires in the RFC 1123 form the server sends
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
				.setSocketTimeout(TIMEOUT_MS).setCookieSpec(CookieSpecs.STANDARD).build();
		client = HttpClients.custom().setDefaultRequestConfig(config).build();
	}

	public static HttpManager getInstance() {
		return instance;
	}

	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	/** GET url, with params (if not null) as its query and config's headers (if not null). */
	public HttpResponseData executeHttpGet(String url, List<NameValuePair> params, HttpRequestConfig config)
			throws IOException {
		if (params != null) {
			// Assumes url has no query yet; params [("a","b c")] append "?a=b+c", and an empty
			// list appends a bare "?".
			url += "?" + URLEncodedUtils.format(params, "UTF-8");
		}
		HttpGet get = new HttpGet(url);
		if (config != null) {
			for (HttpRequestHeader header : config.getHeaders()) {
				get.addHeader(header.getName(), header.getValue());
			}
		}
		HttpClientContext context = HttpClientContext.create();
		context.setCookieStore(cookieStore);
		CloseableHttpResponse response = client.execute(get, context);
		try {
			HttpEntity entity = response.getEntity();
			// A response without an entity reads as an empty body; reading the body fully before
			// close lets the connection be reused.
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			return new HttpResponseData(response.getStatusLine().getStatusCode(), body);
		} finally {
			// Runs in finally so the response is released even when reading the body throws.
			response.close();
		}
	}
}
