/*
 * Passes debug messages straight to android.util.Log under the caller's tag.
 */
package ru.belmetix.lightning.utils;

/**
 * Writes debug lines to the Android log
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

}
