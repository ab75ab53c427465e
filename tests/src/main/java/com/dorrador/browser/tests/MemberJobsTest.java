/*
 * Tests the membership jobs: the member preference page, the credentials that the program's
 * Authenticator hands out, the Products menu, the prompt for automatic updates and the member site
 * files. Menu items and actions that open modal dialogs are triggered through UI.async, and the
 * test thread answers each dialog in turn with UI.press. The static Session.register and
 * Session.update credentials are set only inside try blocks and cleared in finally, because every
 * other test expects a Free member with neither set.
 */
package com.dorrador.browser.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrador.browser.Authentication;
import com.dorrador.browser.launcher.ApplicationWorkbenchAdvisor;
import com.dorrador.browser.launcher.preference.MemberPreferencePage;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.SiteFile;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.session.Session;
import com.dorrador.browser.viewers.SitesViewLabelProvider;

import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.update.internal.scheduler.UpdateSchedulerPlugin;
import org.eclipse.update.operations.OperationsManager;
import org.junit.Test;

/**
 * The jobs of membership, the Products menu and member site files; every run starts as a Free member.
 */
public class MemberJobsTest {

	/**
	 * Plug-in id under which the launcher keeps the member level and the sn and id values.
	 */
	private static final String LAUNCHER = "com.dorrador.browser.launcher";

	@Test
	public void theStartLeavesAFreeMemberUnregistered() {
		// Level 0 with sn "free" is the Free member that the suite starts as.
		assertEquals(0, Preference.getInt(LAUNCHER, "member"));
		assertEquals("free", Preference.getString(LAUNCHER, "sn"));
		assertNull(Session.register);
		assertNull(Session.update);
	}

	@Test
	public void memberPageRefusesAPaidLevelWithoutItsNumberAndSavesFree() {
		UI.run(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, MemberPreferencePage.ID, null, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			// choose simulates picking a radio button. Basic without an id and number must show
			// the error and disable Apply and Close, and switching back to Free enables it again.
			choose("Basic");
			assertEquals("Enter the id and number of a Basic member.", ((org.eclipse.jface.dialogs.IDialogPage) dialog.getSelectedPage()).getErrorMessage());
			assertFalse(UI.widget(Button.class, "Apply and Close").isEnabled());
			choose("Free");
			assertTrue(UI.widget(Button.class, "Apply and Close").isEnabled());
		});
		// Applying with Free selected keeps the stored level at 0.
		UI.press("Preferences", "Apply and Close");
		assertEquals(0, Preference.getInt(LAUNCHER, "member"));
	}

	@Test
	public void memberServiceSendsNothingForAFreeMemberAndTheCredentialsOfARegisteredOne() throws Exception {
		// A one-element array lets the request thread hand its answer back out of the lambda.
		PasswordAuthentication[] answer = new PasswordAuthentication[1];
		// requestPasswordAuthentication blocks while the program, for a Free member, shows the
		// Member Service message and then the preferences. It therefore runs on its own thread,
		// while the test thread closes both dialogs.
		Thread request = new Thread(() -> answer[0] = Authenticator.requestPasswordAuthentication("www.updates.example", null, 80, "http", "Members", "basic"));
		request.start();
		assertTrue(UI.press("Member Service", "OK").contains("registered members only"));
		UI.press("Preferences", "Cancel");
		// After waiting up to 10 seconds, the thread must have ended with a null answer, so no
		// credentials were sent.
		request.join(10000);
		assertFalse(request.isAlive());
		assertNull(answer[0]);
		// With update credentials set, the request is answered at once with that user and number,
		// without a dialog.
		Session.update = new Authentication("someone", "12345678");
		try {
			PasswordAuthentication sent = Authenticator.requestPasswordAuthentication("www.updates.example", null, 80, "http", "Members", "basic");
			assertEquals("someone", sent.getUserName());
			assertEquals("12345678", new String(sent.getPassword()));
		} finally {
			Session.update = null;
		}
	}

	@Test
	public void productsMenuIntroducesAndUninstallReportsAFeatureItCannotDisable() {
		// Introduce only shows a message. Uninstall first asks for confirmation and then reports
		// that the feature could not be uninstalled.
		run("Introduce", "Top Sites Explorer");
		assertTrue(UI.press("Top Sites Explorer", "OK").contains("most visited sites"));
		run("Uninstall", "Premier Sites");
		assertTrue(UI.press("Uninstall", "OK").contains("Uninstall \"Premier Sites\"?"));
		assertTrue(UI.press("Uninstall", "OK").contains("Could not uninstall \"Premier Sites\"."));
	}

	@Test
	public void productsMenuInstallSearchesTheVendorSiteOverHttps() {
		// Install uses the update credentials. The vendor site logs a request with credentials for
		// site.xml and refuses it, after which the program shows Problem Occurred.
		Session.update = new Authentication("someone", "12345678");
		try {
			run("Install", "Top Sites Explorer");
			UI.waitFor("the vendor site", () -> vendorSite().contains("GET /products/sites/site.xml with credentials: refused"));
			UI.press("Problem Occurred", "OK");
		} finally {
			Session.update = null;
		}
	}

	/**
	 * What the vendor site stand-in that run.sh starts beside the tests has answered.
	 */
	private static String vendorSite() {
		// The whole log is read on every poll, since it only grows as the site answers.
		try {
			return new String(Files.readAllBytes(Paths.get("vendor-site.log")));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void run(String menu, String product) {
		// Runs later because a product's action can open a modal dialog. The item is found by the
		// path Products, then the menu, then the product.
		UI.async(() -> UI.menuItem(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar(), "Products", menu, product)
				.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event()));
	}

	@Test
	public void startPromptTurnsAutomaticUpdatesOnOnce() {
		// The scheduler's enabled preference is set to false so that postStartup asks. Answering
		// OK must turn it on, and a second postStartup must not ask again, which is checked after
		// half a second by looking for a visible shell with that title.
		Preferences scheduler = UpdateSchedulerPlugin.getDefault().getPluginPreferences();
		scheduler.setValue("enabled", false);
		UI.run(() -> new ApplicationWorkbenchAdvisor().postStartup());
		assertTrue(UI.press("Automatic Updates", "OK").contains("Turn automatic updates on?"));
		assertTrue(scheduler.getBoolean("enabled"));
		UI.run(() -> new ApplicationWorkbenchAdvisor().postStartup());
		UI.sleep(500);
		assertFalse(UI.get(() -> {
			for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells()) {
				if (shell.isVisible() && "Automatic Updates".equals(shell.getText())) {
					return true;
				}
			}
			return false;
		}));
	}

	@Test
	public void memberSiteFilesLoadTheirVersionAndShowEntriesDecryptedOnlyForTheirUser() {
		// The Free level's file loads as a folder named "Test Sites". For a Free member, the Basic
		// level's file gives null.
		Folder free = Session.getInstance().loadFolder(new SiteFile("Test Sites(Free)"), null);
		assertEquals("Test Sites", free.getName());
		assertNull(Session.getInstance().loadFolder(new SiteFile("Test Sites(Basic)"), null));
		SitesViewLabelProvider labels = new SitesViewLabelProvider();
		// Labels read "index.name". Without a registered user, the second site's name is shown as
		// stored.
		assertEquals("2.vBvadhvAJXgZz7kc7Q3EDw==", labels.getText(free.getSiteList().get(1)));
		Session.register = new Authentication("alice", "secret");
		try {
			// initCipher is re-run after each change to Session.register, so that decryption uses
			// the current credentials. The finally block clears the user and re-runs it.
			Preference.getInstance().initCipher();
			assertEquals("2.Secret Garden", labels.getText(free.getSiteList().get(1)));
			assertEquals("1.Open", labels.getText(free.getSiteList().get(0)));
			UI.run(() -> {
				// Opens the property page of the second site. After Restore Defaults, a text field
				// shows the decrypted name.
				PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(null, (IAdaptable) free.getSiteList().get(1), "com.dorrador.browser.property.SiteProperty", null, null);
				dialog.setBlockOnOpen(false);
				dialog.open();
				UI.widget(Button.class, "Restore Defaults").notifyListeners(SWT.Selection, null);
				assertNotNull(UI.widget(Text.class, "Secret Garden"));
				dialog.close();
			});
		} finally {
			Session.register = null;
			Preference.getInstance().initCipher();
		}
		// both versions of another level's file refused by the vendor site, each after two prompts: Home goes on with the next file
		String plain = Sites.siteFile("plain.sites", "<Folder name=\"Plain\"><Site name=\"One\" url=\"about:blank\"/></Folder>");
		// Lists the Standard level's file before a writable plain file. Firing the property change
		// makes the sites view load the new list.
		Preference.setStringList("com.dorrador.browser", "siteFileList", Arrays.asList("Test Sites(Standard)", plain));
		UI.run(() -> PlatformUI.getPreferenceStore().firePropertyChangeEvent("siteFileList", "", plain));
		// Two versions times two prompts each gives four rounds of the Member Service message
		// followed by the preferences dialog.
		for (int prompt = 0; prompt < 4; prompt++) {
			UI.press("Member Service", "OK");
			UI.press("Preferences", "Cancel");
		}
		// The load job must finish with an OK status, and the plain file's folder must be in the
		// view's input.
		UI.waitFor("the load", () -> Sites.view().getCurrentJob().getResult() != null);
		assertTrue(Sites.view().getCurrentJob().getResult().isOK());
		assertTrue(UI.get(() -> Sites.input().getFolderList().stream().anyMatch(folder -> "Plain".equals(folder.getName()))));
		Preference.setStringList("com.dorrador.browser", "siteFileList", new java.util.ArrayList<String>());
	}

	@Test
	public void aChangedUpdateModelSendsTheSitesViewHome() {
		// Opening the file puts "Model" into the sites view. A change event from the update
		// model's OperationsManager must send the view back to Home.
		String file = Sites.siteFile("model.sites", "<Folder name=\"Model\"/>");
		UI.run(() -> Sites.view().openSiteFile(file));
		Sites.waitForInput("Model");
		UI.run(() -> OperationsManager.fireObjectChanged(this, "feature"));
		Sites.waitForInput("Home");
		Preference.setStringList("com.dorrador.browser", "siteFileList", new java.util.ArrayList<String>());
	}

	/**
	 * Setting the selection by hand does not run the selection listeners, so choose first leaves
	 * only this radio selected among its sibling buttons and then fires Selection itself.
	 */
	private static void choose(String label) {
		Button radio = UI.widget(Button.class, label);
		for (org.eclipse.swt.widgets.Control sibling : radio.getParent().getChildren()) {
			if (sibling instanceof Button) {
				((Button) sibling).setSelection(sibling == radio);
			}
		}
		radio.notifyListeners(SWT.Selection, null);
	}
}
