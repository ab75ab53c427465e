/*
 * Edits three keys in the configuration scope of com.dorrador.browser: the site file list, kept as
 * one newline-joined string, and two booleans. performOk saves the store, compares snapshots of
 * all three values from before and after, and only on a difference fires a "siteFileList" change
 * on the workbench preference store.
 */
package com.dorrador.browser.preference;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The site files of the sites view: the list, the favorites and one file of a name.
 */
public class SitePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public static final String ID = "com.dorrador.browser.preference.SitePreferencePage";

	/**
	 * Configuration scope, the same node Preference.setString writes, so the page and the rest of
	 * the browser see the same values.
	 */
	private ScopedPreferenceStore preferences = new ScopedPreferenceStore(new ConfigurationScope(), "com.dorrador.browser");

	public SitePreferencePage() {
		super(GRID);

		setPreferenceStore(preferences);
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {
		addField(new ListEditor("siteFileList", Messages.getString("SitePreferencePage.0"), getFieldEditorParent()) {
			@Override
			protected String createList(String[] items) {
				return String.join(Preference.LIST_SEPARATOR, items);
			}

			@Override
			protected String getNewInputObject() {
				// A cancelled or blank entry returns null, which adds nothing to the list; kept
				// entries are trimmed, so " a " is stored as "a".
				InputDialog dialog = new InputDialog(getShell(), Messages.getString("SitePreferencePage.1"), Messages.getString("SitePreferencePage.2"), "", null);
				return dialog.open() == Window.OK && !dialog.getValue().trim().equals("") ? dialog.getValue().trim() : null;
			}

			@Override
			protected String[] parseString(String stringList) {
				// An empty string gives no items rather than one empty entry, the same rule
				// Preference.getStringList follows.
				return stringList.equals("") ? new String[0] : stringList.split(Preference.LIST_SEPARATOR);
			}
		});
		addField(new BooleanFieldEditor("showFavoritesSiteFile", Messages.getString("SitePreferencePage.3"), getFieldEditorParent()));
		addField(new BooleanFieldEditor("singleSiteFile", Messages.getString("SitePreferencePage.4"), getFieldEditorParent()));
	}

	@Override
	public boolean performOk() {
		// Taken before super.performOk, which writes the editors' values into the store.
		String old = getSettings();
		boolean result = super.performOk();
		try {
			preferences.save();
		} catch (IOException e) {
			// When saving fails the page reports false and no change is announced.
			return false;
		}
		// notify listeners of the workbench store so that the sites view reloads its files
		String current = getSettings();
		if (!old.equals(current)) {
			PlatformUI.getPreferenceStore().firePropertyChangeEvent("siteFileList", old, current);
		}
		return result;
	}

	private String getSettings() {
		// Joins the three values with newlines so one string comparison detects a change in any of
		// them.
		return preferences.getString("siteFileList") + "\n" + preferences.getBoolean("showFavoritesSiteFile") + "\n" + preferences.getBoolean("singleSiteFile");
	}
}
