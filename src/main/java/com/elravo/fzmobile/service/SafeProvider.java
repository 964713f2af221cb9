/*
 * Copies every value of another GameValuesProviderBase into final fields once, at construction,
 * and returns those copies from its getters. Later changes in the source provider are not seen.
 * toString prints every value except the consumer secret.
 */
package com.elravo.fzmobile.service;

import java.net.URI;

/**
 * A plain copy of a provider's values, so it can be saved whatever the game's class holds,
 * and logged without the consumer secret.
 */
public class SafeProvider extends GameValuesProviderBase {
	private static final long serialVersionUID = 1L;

	private final String consumerKey;
	private final String consumerSecret;
	private final String gameVersion;
	private final String playerLevel;
	private final boolean gcmEnabled;
	private final String customGcmSenderID;
	/**
	 * URI is Serializable, so every field can be written out with this object.
	 */
	private final URI host;

	/**
	 * Calls each getter of provider once; a null provider throws NullPointerException here.
	 */
	public SafeProvider(GameValuesProviderBase provider) {
		consumerKey = provider.getConsumerKey();
		consumerSecret = provider.getConsumerSecret();
		gameVersion = provider.getGameVersion();
		playerLevel = provider.getPlayerLevel();
		gcmEnabled = provider.isGcmEnabled();
		customGcmSenderID = provider.getCustomGcmSenderID();
		host = provider.getHost();
	}

	@Override
	public String getConsumerKey() {
		return consumerKey;
	}

	@Override
	public String getConsumerSecret() {
		return consumerSecret;
	}

	@Override
	public String getGameVersion() {
		return gameVersion;
	}

	@Override
	public String getPlayerLevel() {
		return playerLevel;
	}

	@Override
	public boolean isGcmEnabled() {
		return gcmEnabled;
	}

	@Override
	public String getCustomGcmSenderID() {
		return customGcmSenderID;
	}

	@Override
	public URI getHost() {
		return host;
	}

	@Override
	public String toString() {
		// The secret is left out on purpose, since this text may end up in logs.
		return "SafeProvider[consumerKey=" + consumerKey + ", gameVersion=" + gameVersion
				+ ", playerLevel=" + playerLevel + ", gcmEnabled=" + gcmEnabled
				+ ", customGcmSenderID=" + customGcmSenderID + ", host=" + host + "]";
	}
}
