/*
 * Tests the membership rules directly, with no dialogs: which level and number pairs Preference
 * accepts, when decrypt turns stored text back into a name, and how SiteFile maps a level to a
 * feature id and an update site. Session.register and the launcher's id are changed only inside
 * try blocks and restored in finally, with initCipher re-run after each change to the user.
 */
package com.dorrador.browser.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrador.browser.Authentication;
import com.dorrador.browser.model.SiteFile;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.session.Session;

import java.util.Base64;

import org.junit.Test;

/**
 * The rules of the licence, the decryption and the member site files.
 */
public class MemberRulesTest {

	@Test
	public void onlyTheFreeLevelIsValidWithoutAVendorNumber() {
		// Level 0 is valid with sn "free", and also with a null id and number.
		assertTrue(Preference.isValidMember(0, "free", "free"));
		assertTrue(Preference.isValidMember(0, null, null));
		// A well-formed Base64url number of 64 bytes, which still must be refused.
		String wrong = Base64.getUrlEncoder().withoutPadding().encodeToString(new byte[64]);
		// Levels 1 to 3 each refuse the free pair, the wrong number, a 7-character number, an
		// empty or null number, a null id, and text that is not Base64.
		for (int member = 1; member <= 3; member++) {
			assertFalse(Preference.isValidMember(member, "free", "free"));
			assertFalse(Preference.isValidMember(member, "someone", wrong));
			assertFalse(Preference.isValidMember(member, "someone", "1234567"));
			assertFalse(Preference.isValidMember(member, "someone", ""));
			assertFalse(Preference.isValidMember(member, "someone", null));
			assertFalse(Preference.isValidMember(member, null, wrong));
			assertFalse(Preference.isValidMember(member, "someone", "not base64 at all!"));
		}
		assertFalse(Preference.verify("free", "free"));
		assertFalse(Preference.verify("someone", wrong));
	}

	@Test
	public void decryptLeavesTextAloneButForTheRegisteredUser() {
		String name = "vBvadhvAJXgZz7kc7Q3EDw==";
		Preference preference = Preference.getInstance();
		// With no registered user, the text comes back unchanged.
		assertEquals(name, preference.decrypt(name, "alice"));
		Session.register = new Authentication("alice", "secret");
		try {
			preference.initCipher();
			// A null user or another user also gets the text unchanged, and null text gives null.
			assertEquals(name, preference.decrypt(name, null));
			assertEquals(name, preference.decrypt(name, "bob"));
			assertNull(preference.decrypt(null, "alice"));
			// Only for the registered user does the stored name decrypt. Text that cannot be
			// decrypted, such as "plain", is returned as it is.
			assertEquals("Secret Garden", preference.decrypt(name, "alice"));
			assertEquals("plain", preference.decrypt("plain", "alice"));
			// The same user with a different number gets the text back unchanged once initCipher
			// has run again.
			Session.register = new Authentication("alice", "another number");
			preference.initCipher();
			assertEquals(name, preference.decrypt(name, "alice"));
		} finally {
			Session.register = null;
			preference.initCipher();
		}
	}

	@Test
	public void memberSiteFilesNameTheirFeatureAndUpdateSiteByLevel() {
		// The Free and Basic levels give fixed names that do not depend on the stored id.
		assertEquals("free", SiteFile.getId(SiteFile.FREE));
		assertEquals("basic", SiteFile.getUpdateSite(SiteFile.BASIC));
		String id = Preference.getString("com.dorrador.browser.launcher", "id");
		try {
			// With the id m42, the Standard level's update site becomes "standard/m42" and the
			// Premier level's feature id becomes "premier.m42".
			Preference.setString("com.dorrador.browser.launcher", "id", "m42"); // as the Member Service page stores it
			assertEquals("standard/m42", SiteFile.getUpdateSite(SiteFile.STANDARD));
			assertEquals("premier.m42", SiteFile.getId(SiteFile.PREMIER));
		} finally {
			Preference.setString("com.dorrador.browser.launcher", "id", id);
		}
		// Level numbers 0 and 5 give null for both the feature id and the update site.
		assertNull(SiteFile.getId(0));
		assertNull(SiteFile.getUpdateSite(5));
	}
}
