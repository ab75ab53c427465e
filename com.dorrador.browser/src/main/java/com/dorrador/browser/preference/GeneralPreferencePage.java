/*
 * A preference page whose field editors read and write a configuration-scope store for the
 * "com.dorrador.browser" node. Two radio group editors override getRadioBoxControl to nest more
 * editors and a clear-history button inside their group boxes. That override runs while each group
 * editor is being built, which also fills scale, history, visible and oldBrowsingHistory.
 * performOk keeps the old stored values, saves, and then on the UI thread fires change events on
 * the workbench store for each key whose value changed.
 */
package com.dorrador.browser.preference;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.ScaleFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class GeneralPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public static final String ID = "org.eclipse.ui.preferencePages.Workbench";
	
	/**
	 * The second column is the stored value, so mode is saved as "1" or "2" and start option as
	 * "0", "1" or "2".
	 */
	private static final String[][] MODE_LABEL_AND_VALUES ={
			{Messages.getString("GeneralPreferencePage.1"), String.valueOf(1)},
			{Messages.getString("GeneralPreferencePage.2"), String.valueOf(2)}
		};
	
	private static final String[][] START_LABEL_AND_VALUES ={
		{Messages.getString("GeneralPreferencePage.3"), String.valueOf(0)},
		{Messages.getString("GeneralPreferencePage.4"), String.valueOf(1)},
		{Messages.getString("GeneralPreferencePage.5"), String.valueOf(2)}};
	
	/**
	 * With no entries, the location group shows no radio buttons; its group box only holds the
	 * nested history editors and button.
	 */
	private static final String[][] LOCATION_LABEL_AND_VALUES = new String[][]{};
	
	private ScopedPreferenceStore preferences = new ScopedPreferenceStore(new ConfigurationScope(), "com.dorrador.browser");

	public GeneralPreferencePage() {
		// FLAT puts the editors' controls into a grid on the field editor parent.
		super(FLAT);
		
		// Set in the constructor, so the field editors load and store against this
		// configuration-scope store.
		setPreferenceStore(preferences);
	}
	
	/**
	 * These fields are assigned only inside the getRadioBoxControl overrides, so performDefaults
	 * and performOk rely on the page's editors having been created.
	 */
	private Scale scale;
	private IntegerFieldEditor history;
	private IntegerFieldEditor visible;
	private String oldBrowsingHistory;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	protected void createFieldEditors() {
		
		addField(new StringFieldEditor("homePage", Messages.getString("GeneralPreferencePage.6"), getFieldEditorParent()));
		addField(new RadioGroupFieldEditor("startOption", Messages.getString("GeneralPreferencePage.7"), 1, 
				START_LABEL_AND_VALUES, getFieldEditorParent(), true));
		// Two columns inside a group box, so the composites added below sit in the same group as
		// the radio buttons.
		RadioGroupFieldEditor mode = new RadioGroupFieldEditor(
				"mode", Messages.getString("GeneralPreferencePage.8"), 2, 
				MODE_LABEL_AND_VALUES, getFieldEditorParent(), true){
			@Override
			public Composite getRadioBoxControl(Composite parent) {

				// The group and its radio buttons are built first, so the added rows follow them.
				Composite mode = super.getRadioBoxControl(parent);

				Composite comp = new Composite(mode, SWT.NULL);

				GridData data = new GridData(GridData.FILL_HORIZONTAL);
				// Spans both columns of the group's grid, so the scale row covers the full width.
				data.horizontalSpan = 2;
				comp.setLayoutData(data);
				comp.setLayout(new GridLayout(2, false));

				// The scale runs from 1 to 60 in steps of 1, with a page step of 5.
				ScaleFieldEditor editor = new ScaleFieldEditor("titleLength",
						Messages.getString("GeneralPreferencePage.9"), comp, 1, 60, 1, 5);
				scale = editor.getScaleControl();
				// The tooltip starts at the stored length and follows each move; dragging to 25
				// shows "25".
				scale.setToolTipText(String.valueOf(preferences.getInt("titleLength")));
				scale.addSelectionListener(new SelectionListener() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						widgetDefaultSelected(e);
					}
					
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						scale.setToolTipText(String.valueOf(scale.getSelection()));
					}
				});
				
				// The group editor's constructor calls this override, so the nested editors are
				// added to the page before the mode editor itself, and they are loaded and stored
				// along with it.
				addField(editor);
				
				comp = new Composite(mode, SWT.NULL);

				comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				comp.setLayout(new GridLayout(2, false));

				addField(new ColorFieldEditor("selectTabBackgroundColor",
						Messages.getString("GeneralPreferencePage.10"), comp));
				addField(new ColorFieldEditor("selectTabForegroundColor",
						Messages.getString("GeneralPreferencePage.11"), comp));
				
				comp = new Composite(mode, SWT.NULL);

				comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				comp.setLayout(new GridLayout(2, false));

				addField(new ColorFieldEditor("currentTabBackgroundColor",
						Messages.getString("GeneralPreferencePage.12"), comp));
				addField(new ColorFieldEditor("currentTabForegroundColor",
						Messages.getString("GeneralPreferencePage.13"), comp));
				
				return mode;
			}
		};
		addField(mode);
		RadioGroupFieldEditor location = new RadioGroupFieldEditor(
				"location", Messages.getString("GeneralPreferencePage.14"), 1, 
				LOCATION_LABEL_AND_VALUES, getFieldEditorParent(), true){
			@Override
			public Composite getRadioBoxControl(Composite parent) {
				Composite location = super.getRadioBoxControl(parent);
				Composite comp = new Composite(location, SWT.NULL);
				comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				comp.setLayout(new GridLayout(2, false));
				
				// The field is 5 characters wide; setValidRange then limits input to 1 through
				// 10000, and an entry out of range marks the editor invalid.
				history = new IntegerFieldEditor("maxHistory",
						Messages.getString("GeneralPreferencePage.15"), comp, 5);
				addField(history);
				history.setValidRange(1, 10000);
				comp = new Composite(location, SWT.NULL);
				comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				comp.setLayout(new GridLayout(2, false));
				visible = new IntegerFieldEditor("maxVisible",
						Messages.getString("GeneralPreferencePage.16"), comp, 2);
				addField(visible);
				visible.setValidRange(1, 30);
				
				comp = new Composite(location, SWT.NULL);
				comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				comp.setLayout(new GridLayout(2, false));
				Button button = new Button(comp, SWT.NULL);
				button.setText(Messages.getString("GeneralPreferencePage.17"));
				GridData data = new GridData();
				data.horizontalSpan = 2;
				data.horizontalAlignment = GridData.CENTER;
				button.setLayoutData(data);
				
				// clears the stored browsing history after confirmation
				button.addSelectionListener(new SelectionListener() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						widgetDefaultSelected(e);
					}
					
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						// Only on confirmation; the store is changed at once, not when OK is
						// pressed.
						if(MessageDialog.openConfirm(button.getShell(), 
								Messages.getString("GeneralPreferencePage.18"), 
								Messages.getString("GeneralPreferencePage.19")))
							preferences.setValue("browserHistory", "");
					}
				});
				
				// Keeps the history as it was when the controls were built, so performOk can tell
				// whether the button cleared it.
				oldBrowsingHistory = preferences.getString("browserHistory");
				
				return location;
			}
		};
		addField(location);
		
		IntegerFieldEditor maxOpenAll = new IntegerFieldEditor("maxOpenAll", Messages.getString("GeneralPreferencePage.21") , getFieldEditorParent(), 2);
		// The field is 2 characters wide and accepts 1 through 20.
		maxOpenAll.setValidRange(1,  20);
		addField(maxOpenAll);
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		super.performDefaults();
		
		// Reset by hand because the scale listener fires only on user selection, not when defaults
		// are loaded.
		scale.setToolTipText(String.valueOf(preferences.getDefaultInt("titleLength")));
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performApply()
	 */
	@Override
	protected void performApply() {
		
		// PreferencePage.performApply calls performOk, so Apply takes the same save and notify
		// path.
		super.performApply();
		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		
		final int oldTitle;
		final int newTitle;
		try {
			
			// Read before super.performOk stores the editors' values, so these are the previously
			// stored values; the new title length comes straight from the scale widget.
			oldTitle = preferences.getInt("titleLength");
			newTitle = scale.getSelection();
			
			// Only the old colors are captured here; the new ones are read inside the deferred
			// runnable.
			final String oldSelectBackColor = preferences.getString("selectTabBackgroundColor");
			final String oldSelectForeColor = preferences.getString("selectTabForegroundColor");
			final String oldCurrentBackColor = preferences.getString("currentTabBackgroundColor");
			final String oldCurrentForeColor = preferences.getString("currentTabForegroundColor");
			
			final int oldHistory = preferences.getInt("maxHistory");
			final int newHistory = history.getIntValue();
			final int oldVisible = preferences.getInt("maxVisible");
			final int newVisible = visible.getIntValue();
			// Read now because the clear button writes to the store directly, not through an
			// editor.
			final String newBrowsingHistory = preferences.getString("browserHistory");
			
			// Flushes the store as it stands, including any cleared history, before
			// super.performOk stores the editors' values.
			preferences.save();
			
			// notify listeners of the workbench store about changed values
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					fireUpdate("titleLength", oldTitle, newTitle);
					fireUpdate("selectTabBackgroundColor", oldSelectBackColor, preferences.getString("selectTabBackgroundColor"));
					fireUpdate("selectTabForegroundColor", oldSelectForeColor, preferences.getString("selectTabForegroundColor"));
					fireUpdate("currentTabBackgroundColor", oldCurrentBackColor, preferences.getString("currentTabBackgroundColor"));
					fireUpdate("currentTabForegroundColor", oldCurrentForeColor, preferences.getString("currentTabForegroundColor"));
					fireUpdate("maxHistory", oldHistory, newHistory);
					fireUpdate("maxVisible", oldVisible, newVisible);
					fireUpdate("browserHistory", oldBrowsingHistory, newBrowsingHistory);
				}
			});
		} catch (IOException e) {
			// A failed save returns false, so super.performOk is skipped and no events are fired.
			return false;
		}
	
		return super.performOk();
		
	}
	
	private void fireUpdate(String id, Object oldValue, Object newValue) {
		// Int arguments arrive boxed and are compared with equals, so 30 to 30 fires nothing while
		// 30 to 40 fires one event.
		if(oldValue == newValue || oldValue.equals(newValue)) return;

		// The event goes to the workbench's own preference store, so listeners on that store learn
		// of this page's changes.
		PlatformUI.getPreferenceStore().firePropertyChangeEvent(id, oldValue, newValue);
	}
	
}
