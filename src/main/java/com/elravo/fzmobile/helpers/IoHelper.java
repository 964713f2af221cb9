/*
 * Stores string properties in two separate private SharedPreferences files, and saves or loads
 * Serializable objects in the app's private files with Java serialization. Every property call
 * opens its store through preferences and writes with commit, so each write is on disk before the
 * call returns. saveObject only logs an IO failure, while loadObject throws its failures, so
 * callers must expect FileNotFoundException before anything has been saved.
 */
package com.elravo.fzmobile.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Properties in two preference stores, and objects saved in private files.
 */
public final class IoHelper {
	private static final String PROPERTIES = "fzmobile_properties";
	/**
	 * A second, separate store, so its keys never clash with those of the first.
	 */
	private static final String PROPERTIES2 = "fzmobile_properties2";
	private static final Logger logger = Logger.getLogger("IoHelper");

	private IoHelper() {
	}

	public static String getProperty(Context context, String key, String defaultValue) {
		return preferences(context, PROPERTIES).getString(key, defaultValue);
	}

	public static void setProperty(Context context, String key, String value) {
		// commit writes synchronously and returns whether it worked; that result is dropped here.
		preferences(context, PROPERTIES).edit().putString(key, value).commit();
	}

	public static void removeProperty(Context context, String key) {
		preferences(context, PROPERTIES).edit().remove(key).commit();
	}

	public static String getProperty2(Context context, String key, String defaultValue) {
		return preferences(context, PROPERTIES2).getString(key, defaultValue);
	}

	public static void setProperty2(Context context, String key, String value) {
		preferences(context, PROPERTIES2).edit().putString(key, value).commit();
	}

	/** Saves the object in the private file name; failures are logged. */
	public static void saveObject(Context context, String name, Serializable object) {
		try {
			// MODE_PRIVATE replaces any earlier file of the same name rather than appending to it.
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
			try {
				out.writeObject(object);
			} finally {
				// Closing in finally releases the file even when writeObject fails; a failing
				// close is logged like a failed write.
				out.close();
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save " + name, e);
		}
	}

	/** @throws java.io.FileNotFoundException when nothing was saved under name */
	public static Object loadObject(Context context, String name) throws IOException, ClassNotFoundException {
		// ClassNotFoundException reaches the caller when the saved object's class no longer exists
		// in the app.
		ObjectInputStream in = new ObjectInputStream(context.openFileInput(name));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	private static SharedPreferences preferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
