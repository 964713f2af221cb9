/*
 * Keeps cookies in an in-memory BasicCookieStore and mirrors it to one SharedPreferences string
 * holding the Base64 text of the serialized cookie list. The constructor restores that list once.
 * addCookie, clearExpired and clear each rewrite the whole string while holding the object's lock.
 * A saved value that can't be read is logged and the store starts empty; getCookies reads the
 * memory store without taking the lock.
 */
package com.elravo.fzmobile.httpandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * A cookie store kept in SharedPreferences, so the session survives restarts.
 */
public class PersistantCookieStore implements CookieStore {
	private static final String PREFERENCES = "fzmobile_cookies";
	private static final String KEY_COOKIES = "cookies";

	private final BasicCookieStore store = new BasicCookieStore();
	private final SharedPreferences preferences;
	private final Logger logger = Logger.getLogger("PersistantCookieStore");

	public PersistantCookieStore(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String saved = preferences.getString(KEY_COOKIES, null);
		if (saved != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(
						new ByteArrayInputStream(Base64.decode(saved, Base64.DEFAULT)));
				// Each cookie must be Serializable to have been saved; a wrong element type fails
				// the cast and lands in the catch with the rest.
				for (Object cookie : (List<?>) in.readObject()) {
					store.addCookie((Cookie) cookie);
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Could not load saved cookies", e);
			}
		}
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		store.addCookie(cookie);
		save();
	}

	@Override
	public List<Cookie> getCookies() {
		return store.getCookies();
	}

	/** Removes the cookies expired at date; returns whether any was removed. */
	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean removed = store.clearExpired(date);
		// Saving only when something was removed avoids a preferences write on every check that
		// finds nothing expired.
		if (removed) save();
		return removed;
	}

	@Override
	public synchronized void clear() {
		store.clear();
		save();
	}

	private void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Copying into an ArrayList writes a list type that is known to be serializable.
			out.writeObject(new ArrayList<Cookie>(store.getCookies()));
			out.close();
			// Base64.DEFAULT inserts line breaks, which decode accepts; commit writes before
			// returning.
			preferences.edit().putString(KEY_COOKIES, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not save cookies", e);
		}
	}
}
