/*
 * A workbench preference page where the user picks a membership level from a radio group and
 * enters an id and serial number, kept in a configuration-scope store for the launcher plugin. The
 * constructor reads the saved level through Preference and builds the error text for that level.
 * The id and sn editors sit inside the radio box and re-fire VALUE events on every edit. As a
 * result, propertyChange runs after each keystroke or radio change, checks the level, id and sn
 * with Preference.isValidMember, and enables or disables the page. A valid level above the saved
 * one is written back through Preference, and then the workbench restarts.
 */
package com.dorrador.browser.launcher.preference;

import com.dorrador.browser.IConstants;
import com.dorrador.browser.action.GoAction;
import com.dorrador.browser.preference.Preference;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * 会员信息初始化页面
 */
public class MemberPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	public static final String ID = "com.dorrador.browser.launcher.preference.MemberPreferencePage";
	
	/**
	 * Label and value pairs for the radio group; the values "0" to "3" come back as strings in
	 * propertyChange and are parsed into member.
	 */
	private static final String[][] MEMBER_LABEL_AND_VALUES = {
		{Messages.getString("MemberPreferencePage.1"), String.valueOf(0)}, //$NON-NLS-1$
		{Messages.getString("MemberPreferencePage.2"), String.valueOf(1)}, //$NON-NLS-1$
		{Messages.getString("MemberPreferencePage.3"), String.valueOf(2)}, //$NON-NLS-1$
		{Messages.getString("MemberPreferencePage.4"), String.valueOf(3)}, //$NON-NLS-1$
	};
	/**
	 * The member, id and sn field editors load and store their values here, and performOk writes
	 * the store out.
	 */
	private ScopedPreferenceStore preferences = new ScopedPreferenceStore(new ConfigurationScope(), "com.dorrador.browser.launcher"); //$NON-NLS-1$
	private RadioGroupFieldEditor memberField;
	private StringFieldEditor idField;
	private StringFieldEditor snField;
	/**
	 * Level currently selected on the page, starting at the saved level; it indexes
	 * IConstants.MEMBER_NAMES.
	 */
	private int member;
	/**
	 * Error text tied to the selected level, rebuilt when the radio choice changes and handed to
	 * both text editors.
	 */
	private String message;
	private Font siteFont;
	private Font purchaseFont;
	
	public MemberPreferencePage() {
		super(GRID);
		
		setPreferenceStore(preferences);
		// Saved level, used to seed member and the first message.
		member = Preference.getInt("com.dorrador.browser.launcher", "member"); //$NON-NLS-1$ //$NON-NLS-2$
		message = Messages.getString("MemberPreferencePage.5") + IConstants.MEMBER_NAMES[member] + Messages.getString("MemberPreferencePage.6"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public void init(IWorkbench workbench) {
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only VALUE events lead to validation; any other property is left to the base class.
		if (!event.getProperty().equals(FieldEditor.VALUE)) {
			super.propertyChange(event);
			return;
		}
		// On a radio change, the new level's message replaces the text editors' error text, so
		// their own validation reports the level now chosen.
		if (event.getSource() == memberField) {
			member = Integer.parseInt((String)event.getNewValue());
			message = Messages.getString("MemberPreferencePage.7") + IConstants.MEMBER_NAMES[member] + Messages.getString("MemberPreferencePage.8"); //$NON-NLS-1$ //$NON-NLS-2$
			idField.setErrorMessage(message);
			snField.setErrorMessage(message);
		}
		// Both text values are read on every event, whichever editor fired it, so the check always
		// sees the full level, id and sn triple.
		String id = idField.getStringValue();
		String sn = snField.getStringValue();
		boolean valid = Preference.isValidMember(member, id, sn);
		// A null message clears the page error when the input is valid.
		setErrorMessage(valid ? null : message);
		setValid(valid);
		// Only an upgrade persists and restarts. For example, with saved level 1, choosing 2 with
		// a valid id and sn shows the dialog, saves and restarts, while a valid 0 or 1 only
		// re-enables the page.
		if (valid && member > Preference.getInt("com.dorrador.browser.launcher", "member")) { //$NON-NLS-1$ //$NON-NLS-2$
			MessageDialog.openInformation(getShell(), Messages.getString("MemberPreferencePage.9"), Messages.getString("MemberPreferencePage.10") + IConstants.MEMBER_NAMES[member] + Messages.getString("MemberPreferencePage.11") + Messages.getString("MemberPreferencePage.12") + Messages.getString("MemberPreferencePage.13")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			// Written through Preference before the restart so the new level is read at startup.
			Preference.setInt("com.dorrador.browser.launcher", "member", member); //$NON-NLS-1$ //$NON-NLS-2$
			Preference.setString("com.dorrador.browser.launcher", "id", id); //$NON-NLS-1$ //$NON-NLS-2$
			Preference.setString("com.dorrador.browser.launcher", "sn", sn); //$NON-NLS-1$ //$NON-NLS-2$
			getShell().close();
			PlatformUI.getWorkbench().restart();
		}
	}
	
	@Override
	protected void createFieldEditors() {
		Label memberComment = new Label(getFieldEditorParent(), SWT.NONE);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		memberComment.setLayoutData(data);
		memberComment.setText(Messages.getString("MemberPreferencePage.14") + Messages.getString("MemberPreferencePage.15") + Messages.getString("MemberPreferencePage.16") + Messages.getString("MemberPreferencePage.17")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		memberField = new RadioGroupFieldEditor("member", Messages.getString("MemberPreferencePage.18"), 1, MEMBER_LABEL_AND_VALUES, getFieldEditorParent(), true) { //$NON-NLS-1$ //$NON-NLS-2$
			@Override
			public Composite getRadioBoxControl(Composite parent) {
				Composite radioBox = super.getRadioBoxControl(parent);
				Composite comp = new Composite(radioBox, SWT.NONE);
				comp.setLayoutData(new GridData(GridData.FILL_BOTH));
				// Two columns hold each editor's label and text box side by side.
				comp.setLayout(new GridLayout(2, false));
				idField = new StringFieldEditor("id", Messages.getString("MemberPreferencePage.19"), comp) { //$NON-NLS-1$ //$NON-NLS-2$
					@Override
					protected void valueChanged() {
						super.valueChanged();
						// Old and new values are the same text; the event exists only to make the
						// page's propertyChange revalidate on each edit.
						fireValueChanged(FieldEditor.VALUE, idField.getStringValue(), idField.getStringValue());
					}
				};
				idField.setErrorMessage(message);
				// Registering with the page makes it load and store the "id" key in the store like
				// the other editors.
				addField(idField);
				snField = new StringFieldEditor("sn", Messages.getString("MemberPreferencePage.20"), comp) { //$NON-NLS-1$ //$NON-NLS-2$
					@Override
					protected void valueChanged() {
						super.valueChanged();
						fireValueChanged(FieldEditor.VALUE, snField.getStringValue(), snField.getStringValue());
					}
				};
				snField.setErrorMessage(message);
				addField(snField);
				return radioBox;
			}
		};
		addField(memberField);
		Link label = new Link(getFieldEditorParent(), SWT.NONE);
		label.setText(Messages.getString("MemberPreferencePage.21") + "<a href=\"mailto:orders@vendor.example\">orders@vendor.example</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		label.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// The event text carries the clicked anchor's target, which is passed to
					// explorer.exe as an argument; an IOException is ignored.
					Runtime.getRuntime().exec("explorer.exe " + e.text); //$NON-NLS-1$
				} catch (IOException e1) {
				}
			}
		});
		Link purchase = new Link(getFieldEditorParent(), SWT.NONE);
		purchase.setText(Messages.getString("MemberPreferencePage.24")); //$NON-NLS-1$
		data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.CENTER;
		data.grabExcessHorizontalSpace = true;
		purchase.setLayoutData(data);
		// Created per page and released in dispose.
		purchaseFont = new Font(Display.getDefault(), "Times New Roman", 20, SWT.BOLD);  //$NON-NLS-1$
		purchase.setFont(purchaseFont);
		purchase.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					Runtime.getRuntime().exec("explorer.exe " + e.text); //$NON-NLS-1$
				} catch (IOException e1) {
				}
				// The same link text is also handed to GoAction after the external command.
				GoAction.getInstance().go(e.text);
			}
		});
	}
	
	@Override
	public void dispose() {
		// The fonts are null if the controls were never created, hence the checks.
		if (siteFont != null) {
			siteFont.dispose();
		}
		if (purchaseFont != null) {
			purchaseFont.dispose();
		}
		super.dispose();
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
	}

	@Override
	protected void performApply() {
		super.performApply();
	}

	@Override
	public boolean performOk() {
		try {
			preferences.save();
		} catch (IOException e) {
			// A failed save returns false, so OK does not complete and super.performOk is skipped.
			return false;
		}
		return super.performOk();
	}
}
