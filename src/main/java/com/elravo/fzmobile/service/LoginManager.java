/*
 * Builds the login query from the provider's values, the device's FzUDID and the saved in-game
 * player id, signs it with HMAC-SHA1, and sends it as a GET through the shared HttpManager. If the
 * FzUDID is not ready, it syncs once and retries, then logs in with an empty udid rather than
 * failing. Any status other than 200 becomes LoginFailedException, while network errors pass up as
 * IOException.
 */
package com.elravo.fzmobile.service;

import android.content.Context;

import com.elravo.fzmobile.exceptions.FzNotReadyException;
import com.elravo.fzmobile.exceptions.LoginFailedException;
import com.elravo.fzmobile.fzudid.FzUDID_manager;
import com.elravo.fzmobile.helpers.IoHelper;
import com.elravo.fzmobile.http.HttpManager;
import com.elravo.fzmobile.http.HttpResponseData;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Logs in to the host with a signed request; the session cookie lands in HttpManager's cookie store.
 */
public class LoginManager {
	private final Context context;
	private final GameValuesProviderBase provider;
	private final Logger logger = Logger.getLogger("LoginManager");

	public LoginManager(Context context, GameValuesProviderBase provider) {
		this.context = context;
		this.provider = provider;
	}

	public void login(URI host) throws LoginFailedException, IOException {
		String udid = "";
		try {
			udid = FzUDID_manager.getFzUDID();
		} catch (FzNotReadyException e) {
			// Syncing before the second read lets an id fetched now be used; a second miss leaves
			// udid empty.
			FzUDID_manager.sync(context, host);
			try {
				udid = FzUDID_manager.getFzUDID();
			} catch (FzNotReadyException again) {
				logger.log(Level.INFO, "Logging in without FzUDID");
			}
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("consumer_key", provider.getConsumerKey()));
		params.add(new BasicNameValuePair("udid", udid));
		// Empty when the game has not saved a player id.
		params.add(new BasicNameValuePair("player_id", IoHelper.getProperty(context, "inGamePlayerId", "")));
		params.add(new BasicNameValuePair("level", provider.getPlayerLevel()));
		params.add(new BasicNameValuePair("version", provider.getGameVersion()));
		// sig: hex HMAC-SHA1 of the query string so far, keyed with the consumer secret
		String signed = URLEncodedUtils.format(params, "UTF-8");
		// Added after signing, so sig itself is not part of the signed text.
		params.add(new BasicNameValuePair("sig",
				new HmacUtils(HmacAlgorithms.HMAC_SHA_1, provider.getConsumerSecret()).hmacHex(signed)));

		// resolve("/login") replaces the host URI's path, so a host with a path still logs in at
		// /login.
		HttpResponseData response = HttpManager.getInstance().executeHttpGet(
				host.resolve("/login").toString(), params, null);
		if (response.returnCode != 200) {
			throw new LoginFailedException("Login refused with code " + response.returnCode);
		}
	}
}
