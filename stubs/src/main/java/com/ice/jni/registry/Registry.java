/*
 * Stand-in for the Windows registry library: the two root keys the program opens,
 * each an empty in-memory tree (see RegistryKey).
 */
package com.ice.jni.registry;

public class Registry {

	public static final RegistryKey HKEY_LOCAL_MACHINE = new RegistryKey("HKEY_LOCAL_MACHINE");

	public static final RegistryKey HKEY_CURRENT_USER = new RegistryKey("HKEY_CURRENT_USER");
}
