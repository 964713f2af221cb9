/*
 * Carries the game's value provider inside the service's start intent as one Serializable extra.
 * getHost asks the provider again on each call.
 */
package com.elravo.fzmobile.common;

import com.elravo.fzmobile.service.GameValuesProviderBase;

import java.io.Serializable;
import java.net.URI;

/**
 * What the game hands to FzService in the intent extra KEY_SETTINGS.
 */
public class Settings implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * This field is serialized with the settings, so the provider object must itself be
	 * serializable.
	 */
	private final GameValuesProviderBase gameValuesProvider;

	public Settings(GameValuesProviderBase gameValuesProvider) {
		this.gameValuesProvider = gameValuesProvider;
	}

	public GameValuesProviderBase getGameValuesProvider() {
		return gameValuesProvider;
	}

	public URI getHost() {
		return gameValuesProvider.getHost();
	}
}
