package com.dorrador.browser.preference;

import com.dorrador.browser.Authentication;
import com.dorrador.browser.session.Session;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Reads and writes the preferences, keeps the colors they name, checks the member
 * numbers and decrypts the entries encrypted for the registered member.
 */
public class Preference {

	/**
	 * Lists are stored one item per line, so an item that contains a newline splits into two on
	 * reading.
	 */
	public static final String LIST_SEPARATOR = "\n"; //$NON-NLS-1$

	/**
	 * The vendor's public key: a member number is the vendor's signature of the
	 * member level and id, so only the vendor can issue one.
	 */
	private static final String VENDOR_KEY = "MCowBQYDK2VwAyEAw1J0XZXy9rP2ZAZMYIbmPdrEOvrMKHzWdUmXgHyP8Bc="; //$NON-NLS-1$

	private static Preference INSTANCE = new Preference();

	private final Map<String, Color> colors = new HashMap<String, Color>();
	private Cipher cipher;

	private Preference() {
	}

	public static Preference getInstance() {
		return INSTANCE;
	}

	public static String getString(String pluginId, String key) {
		return Platform.getPreferencesService().getString(pluginId, key, "", null); //$NON-NLS-1$
	}

	public static int getInt(String pluginId, String key) {
		return Platform.getPreferencesService().getInt(pluginId, key, 0, null);
	}

	public static boolean getBoolean(String pluginId, String key) {
		return Platform.getPreferencesService().getBoolean(pluginId, key, false, null);
	}

	public static List<String> getStringList(String pluginId, String key) {
		String value = getString(pluginId, key);
		List<String> result = new ArrayList<String>();
		// Splitting "" would give one empty item, so an empty value gives an empty list.
		if (!value.equals("")) { //$NON-NLS-1$
			result.addAll(Arrays.asList(value.split(LIST_SEPARATOR)));
		}
		return result;
	}

	public static void setString(String pluginId, String key, String value) {
		Preferences node = ConfigurationScope.INSTANCE.getNode(pluginId);
		node.put(key, value);
		// Each setter writes to disk at once. A failed flush is only printed, and the value stays
		// in the node.
		flush(node);
	}

	public static void setInt(String pluginId, String key, int value) {
		Preferences node = ConfigurationScope.INSTANCE.getNode(pluginId);
		node.putInt(key, value);
		flush(node);
	}

	public static void setStringList(String pluginId, String key, List<String> value) {
		// An empty list is stored as "", which getStringList reads back as an empty list.
		setString(pluginId, key, String.join(LIST_SEPARATOR, value));
	}

	private static void flush(Preferences node) {
		try {
			node.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the color of a "R,G,B" string, null for any other string.
	 */
	public Color getColor(String rgb) {
		// One Color is kept per distinct string and reused for every later call.
		Color color = colors.get(rgb);
		if (color == null) {
			// With a null default, any string that is not "R,G,B" gives null.
			RGB value = StringConverter.asRGB(rgb, null);
			if (value == null) {
				return null;
			}
			color = new Color(Display.getDefault(), value);
			colors.put(rgb, color);
		}
		return color;
	}

	/**
	 * A paid member level is valid only with the number the vendor issued for it and the id.
	 */
	public static boolean isValidMember(int member, String id, String sn) {
		// Level 0 is the free level and needs no number.
		if (member == 0) {
			return true;
		}
		// Missing values and numbers under 8 characters are rejected before the key is built.
		if (id == null || sn == null || sn.length() < 8) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(VENDOR_KEY))); //$NON-NLS-1$
			Signature signature = Signature.getInstance("Ed25519"); //$NON-NLS-1$
			signature.initVerify(key);
			// The signed text is "level:id", for example "2:abc", and sn is the URL-safe Base64 of
			// the signature. Any decoding or key error counts as invalid.
			signature.update((member + ":" + id).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			return signature.verify(Base64.getUrlDecoder().decode(sn));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Whether the number is valid for one of the paid member levels.
	 */
	public static boolean verify(String id, String sn) {
		// Only levels 1 to 3 are tried. A number issued for any of them is accepted.
		for (int member = 1; member <= 3; member++) {
			if (isValidMember(member, id, sn)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prepares the cipher of the registered member, none without a registration.
	 */
	public synchronized void initCipher() {
		// The cipher is cleared first, so a missing registration or a failed setup leaves no
		// cipher from an earlier member.
		cipher = null;
		Authentication register = Session.register;
		if (register == null) {
			return;
		}
		try {
			// The key is the first 16 bytes of the SHA-256 of "user:password", which gives
			// AES-128. Entries must be standard Base64 of AES/ECB with PKCS5 padding.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((register.getUser() + ":" + register.getPassword()).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); //$NON-NLS-1$
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES")); //$NON-NLS-1$
		} catch (Exception e) {
			cipher = null;
		}
	}

	/**
	 * Returns the text decrypted when it is encrypted for the registered member, else the text as it is.
	 */
	public synchronized String decrypt(String text, String user) {
		// Text passes through unchanged unless it belongs to the registered user and a cipher
		// exists. Methods are synchronized so that initCipher and decrypt never interleave on the
		// one Cipher.
		if (text == null || user == null || cipher == null || Session.register == null || !user.equals(Session.register.getUser())) {
			return text;
		}
		try {
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Text that is not Base64 or does not decrypt is taken as plain.
			return text;
		}
	}
}
