/*
 * Stores Serializable values by key for the whole process. getInstance hands out one instance per
 * application context. readObject answers from a HashMap cache first and only then reads a file of
 * the same name from the app's files directory. writeObject updates the cache first and then
 * serialises the value to that file. Every public method is synchronized, so the cache and the
 * files change under one lock.
 */
package com.utility;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Keeps Serializable objects by key, in memory and in the app's files, so they outlive the
 * process.
 */
public final class PrefStore {
	private static PrefStore instance;
	private final Context context;
	private final HashMap<String, Object> cache = new HashMap<>();

	private PrefStore(Context context) {
		this.context = context;
	}

	public static synchronized PrefStore getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context replaces the instance, and the old cache goes with it.
		if (instance == null || instance.context != app) {
			instance = new PrefStore(app);
		}
		return instance;
	}

	/**
	 * Null when nothing was stored under key or it cannot be read back.
	 */
	public synchronized Object readObject(String key) {
		if (cache.containsKey(key)) {
			return cache.get(key);
		}
		File file = context.getFileStreamPath(key);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			Object value = in.readObject();
			// Later reads of this key get this same object from the cache, not a fresh read of the
			// file.
			cache.put(key, value);
			return value;
		} catch (Exception e) {
			ExceptionLogger.log(e);
			return null;
		}
	}

	public synchronized void writeObject(String key, Serializable value) {
		// The cache is set before the write, so readObject keeps returning value even if the file
		// write below fails.
		cache.put(key, value);
		try (ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(context.getFileStreamPath(key)))) {
			out.writeObject(value);
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}
}
