/*
 * Stand-in for the Windows registry library: there is no Windows registry here.
 * A key is a node of an in-memory tree, empty unless filled; a missing key or value throws.
 */
package com.ice.jni.registry;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class RegistryKey {

	private final String name;
	private final Map<String, RegistryKey> subKeys = new HashMap<String, RegistryKey>();
	private final Map<String, String> values = new HashMap<String, String>();

	RegistryKey(String name) {
		this.name = name;
	}

	public RegistryKey openSubKey(String path) {
		RegistryKey key = this;
		for (String part : path.split("\\\\")) {
			key = key.subKeys.get(part);
			if (key == null) {
				// The library throws NoSuchKeyException here; this stub throws
				// NoSuchElementException.
				throw new NoSuchElementException(name + "\\" + path);
			}
		}
		return key;
	}

	public String getStringValue(String valueName) {
		String value = values.get(valueName);
		if (value == null) {
			throw new NoSuchElementException(name + ":" + valueName);
		}
		return value;
	}
}
