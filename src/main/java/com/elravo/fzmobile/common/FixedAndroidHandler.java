/*
 * Sends each java.util.logging record that passes this handler's level and filter to Android's
 * log, tagged with the logger name and given a priority mapped from its level. When built with
 * useFileLog, the record is also appended as one line to a file in external storage. flush and
 * close do nothing because each record is written as soon as it is published.
 */
package com.elravo.fzmobile.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.commons.io.FileUtils;

/**
 * java.util.logging handler writing every level to Android's log (not only what
 * Log.isLoggable lets through), and to a file in external storage when asked.
 */
public class FixedAndroidHandler extends Handler {
	private static final String LOG_FILE_NAME = "fzmobile.log";

	private final boolean useFileLog;

	public FixedAndroidHandler(boolean useFileLog) {
		this.useFileLog = useFileLog;
	}

	@Override
	public synchronized void publish(LogRecord record) {
		if (!isLoggable(record)) return;
		// Records from loggers without a name get the tag "fzmobile".
		String tag = record.getLoggerName() == null ? "fzmobile" : record.getLoggerName();
		String message = record.getMessage();
		if (record.getThrown() != null) {
			// The stack trace goes into the message text, so it reaches both the Android log and
			// the file.
			message += "\n" + Log.getStackTraceString(record.getThrown());
		}
		Log.println(priority(record.getLevel()), tag, message);
		if (useFileLog) {
			File file = new File(Environment.getExternalStorageDirectory(), LOG_FILE_NAME);
			try {
				// The file is opened in append mode for every record, so it keeps growing. A write
				// failure goes only to the Android log and is not rethrown.
				FileUtils.writeStringToFile(file, record.getLevel() + " " + tag + ": " + message + "\n", "UTF-8", true);
			} catch (IOException e) {
				Log.w("FixedAndroidHandler", "Could not write " + file, e);
			}
		}
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}

	/**
	 * Worked example: CONFIG (700) is below INFO (800) but not below FINE (500), so it maps to
	 * DEBUG, while FINER (400) maps to VERBOSE.
	 */
	private static int priority(Level level) {
		int value = level.intValue();
		if (value >= Level.SEVERE.intValue()) return Log.ERROR;
		if (value >= Level.WARNING.intValue()) return Log.WARN;
		if (value >= Level.INFO.intValue()) return Log.INFO;
		if (value >= Level.FINE.intValue()) return Log.DEBUG;
		return Log.VERBOSE;
	}
}
