/*
 * Tests the rules that the browser jobs rest on, calling the singletons directly: the order and
 * size limit of the location history, the encoding of search terms into an engine's address, the
 * open-all limit and the colour cache. Work on widgets runs on the UI thread through UI.run and
 * UI.get. Each test changing shared state restores it in a finally block.
 */
package com.dorrador.browser.tests;

import static com.dorrador.browser.tests.Pages.closeAllTabs;
import static com.dorrador.browser.tests.Pages.page;
import static com.dorrador.browser.tests.Pages.tabNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dorrador.browser.action.GoAction;
import com.dorrador.browser.action.LocationControl;
import com.dorrador.browser.action.SearchControl;
import com.dorrador.browser.model.Factory;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.session.BrowserData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

/**
 * The rules the browser window's jobs rest on.
 */
public class BrowserRulesTest {

	@Test
	public void historyKeepsNewestFirstWithoutDuplicatesUpToItsSize() {
		// The current history and maximum size are copied first, so the finally block can restore
		// them for the other tests.
		LocationControl location = LocationControl.getInstance();
		List<String> saved = new ArrayList<String>(LocationControl.history);
		int max = location.maxHistory;
		try {
			UI.run(() -> {
				LocationControl.history.clear();
				location.maxHistory = 3;
				// Traced with a maximum of 3: a:1 gives [a:1]; b:2 gives [b:2, a:1]; a repeated
				// a:1 moves to the front, giving [a:1, b:2]; c:3 gives [c:3, a:1, b:2]; d:4 pushes
				// out the oldest, giving [d:4, c:3, a:1]; the empty address leaves the list
				// unchanged.
				for (String url : new String[] {"a:1", "b:2", "a:1", "c:3", "d:4", ""}) {
					location.addToHistory(url);
				}
			});
			assertEquals(Arrays.asList("d:4", "c:3", "a:1"), LocationControl.history);
			// Each addition also stores the whole list in the browserHistory preference, in the
			// same order.
			assertEquals(LocationControl.history, Preference.getStringList("com.dorrador.browser", "browserHistory"));
		} finally {
			UI.run(() -> {
				location.maxHistory = max;
				LocationControl.history.clear();
				LocationControl.history.addAll(saved);
			});
		}
	}

	@Test
	public void searchTermsReplaceThePlaceholderEncoded() {
		String[] urls = UI.get(() -> {
			// The engine's address holds the MySearchTerms placeholder twice, and every occurrence
			// must be replaced.
			Folder engine = Factory.getInstance().createFolder("Engine", "http://engine.example/?q=MySearchTerms&again=MySearchTerms");
			SearchControl.getInstance().text.setText("blue sky & \u00e9t\u00e9");
			// Building a BrowserData for the engine puts the current search text into the address
			// that its folder reports. The second BrowserData over the same engine still finds the
			// placeholder.
			String typed = new BrowserData(engine, null, null).folder.getUrl();
			SearchControl.getInstance().text.setText("");
			String empty = new BrowserData(engine, null, null).folder.getUrl();
			return new String[] {typed, empty};
		});
		// Spaces become +, & becomes %26, and é is encoded as its two UTF-8 bytes, %C3%A9.
		assertEquals("http://engine.example/?q=blue+sky+%26+%C3%A9t%C3%A9&again=blue+sky+%26+%C3%A9t%C3%A9", urls[0]);
		// An empty search text falls back to "Lively Browser".
		assertEquals("http://engine.example/?q=Lively+Browser&again=Lively+Browser", urls[1]);
	}

	@Test
	public void openAllOpensAtMostMaxOpenAllSites() {
		// With maxOpenAll at 2, opening a folder of three sites must open only two. The finally
		// block restores 10 and closes the tabs, since this class has no @After.
		Preference.setInt("com.dorrador.browser", "maxOpenAll", 2);
		try {
			Folder folder = Factory.getInstance().createFolder("Many");
			for (String name : new String[] {"one", "two", "three"}) {
				Factory.getInstance().createSite(folder, name, page(name, name), null);
			}
			UI.run(() -> GoAction.getInstance().go(folder));
			UI.waitFor("two tabs", () -> tabNames().size() == 2);
			// The half-second pause before the second check would catch a third tab that opened
			// late.
			UI.sleep(500);
			assertEquals(2, tabNames().size());
		} finally {
			Preference.setInt("com.dorrador.browser", "maxOpenAll", 10);
			closeAllTabs();
		}
	}

	@Test
	public void colorStringsBecomeCachedColors() {
		UI.run(() -> {
			Preference preference = Preference.getInstance();
			// A colour string is read as "red,green,blue". The same string gives back the same
			// cached Color object, and a string that cannot be parsed gives null.
			assertEquals(new RGB(10, 20, 30), preference.getColor("10,20,30").getRGB());
			assertSame(preference.getColor("10,20,30"), preference.getColor("10,20,30"));
			assertNull(preference.getColor("not a color"));
		});
	}
}
