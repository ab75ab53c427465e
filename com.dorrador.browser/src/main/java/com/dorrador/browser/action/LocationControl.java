/*
 * Location bar for every caller through one instance: its combo shows the static history list,
 * loaded from the "browserHistory" preference when the class loads. addToHistory edits that list
 * in place, writes it back as one newline-joined preference and refreshes the combo, while getUrl
 * and setCurrentUrl read and write the combo's text. Each method that touches the widget checks
 * isCreated first, so it is a no-op before createControl or after the combo is disposed.
 */
package com.dorrador.browser.action;

import com.dorrador.browser.preference.Preference;

import java.util.List;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The location bar: an editable combo of the browsing history, newest first.
 */
public class LocationControl extends ControlContribution {
	private static LocationControl INSTANCE = new LocationControl();

	/**
	 * The combo's input is this very list, so changes to it show after a refresh of the viewer.
	 */
	public static List<String> history = Preference.getStringList("com.dorrador.browser", "browserHistory"); //$NON-NLS-1$ //$NON-NLS-2$

	public ComboViewer comboViewer;
	/**
	 * Both limits are read once, when the instance is made; an unset preference gives 0.
	 */
	public int maxVisible = Preference.getInt("com.dorrador.browser", "maxVisible"); //$NON-NLS-1$ //$NON-NLS-2$
	public int maxHistory = Preference.getInt("com.dorrador.browser", "maxHistory"); //$NON-NLS-1$ //$NON-NLS-2$

	private LocationControl() {
		super(Messages.getString("LocationControl.0")); //$NON-NLS-1$
	}

	public static LocationControl getInstance() {
		return INSTANCE;
	}

	@Override
	protected Control createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 1;
		layout.marginWidth = 0;
		comp.setLayout(layout);
		comboViewer = new ComboViewer(comp, SWT.DROP_DOWN | SWT.BORDER);
		comboViewer.getCombo().setLayoutData(new GridData(GridData.FILL_BOTH));
		comboViewer.setContentProvider(ArrayContentProvider.getInstance());
		comboViewer.setInput(history);
		comboViewer.getCombo().setVisibleItemCount(getVisibleCount());
		comboViewer.getCombo().addSelectionListener(new SelectionAdapter() {
			// widgetDefaultSelected fires on Enter in the combo's text and runs the same GoAction
			// as the Go button.
			public void widgetDefaultSelected(SelectionEvent e) {
				GoAction.getInstance().run();
			}
		});
		return comp;
	}

	protected int computeWidth(Control control) {
		Rectangle area = control.getShell().getDisplay().getClientArea();
		// A third of the display's client area, for example 640 pixels on a screen 1920 wide.
		return area.width / 3;
	}

	/**
	 * The rows the drop-down shows: the history, at most maxVisible.
	 */
	public int getVisibleCount() {
		// With 0 history entries the drop-down still shows 1 row; with 30 entries and maxVisible
		// 10 it shows 10.
		return Math.max(1, Math.min(maxVisible, history.size()));
	}

	public String getUrl() {
		return isCreated() ? comboViewer.getCombo().getText() : ""; //$NON-NLS-1$
	}

	/**
	 * Puts the url first in the history, without duplicates and at most maxHistory urls, and saves it.
	 */
	public void addToHistory(String url) {
		if (url == null || url.equals("")) { //$NON-NLS-1$
			return;
		}
		// Removing before inserting at 0 moves a repeated url to the front instead of adding it
		// twice: history [b, a] plus a gives [a, b].
		history.remove(url);
		history.add(0, url);
		// Drops the oldest entries from the end; with maxHistory 0 the loop empties the list,
		// including the url just added.
		while (history.size() > maxHistory) {
			history.remove(history.size() - 1);
		}
		Preference.setStringList("com.dorrador.browser", "browserHistory", history); //$NON-NLS-1$ //$NON-NLS-2$
		if (isCreated()) {
			Combo combo = comboViewer.getCombo();
			// The text is kept across refresh so the url in the field stays as it was while the
			// items change.
			String text = combo.getText();
			comboViewer.refresh();
			combo.setText(text);
			combo.setVisibleItemCount(getVisibleCount());
		}
	}

	public void setCurrentUrl(String url) {
		if (isCreated()) {
			comboViewer.getCombo().setText(url == null ? "" : url); //$NON-NLS-1$
		}
	}

	private boolean isCreated() {
		return comboViewer != null && !comboViewer.getCombo().isDisposed();
	}
}
