/*
 * Keyword box for the sites view's URL search, contributed to a toolbar. Pressing Enter runs the
 * view's search-URLs action, which reads the widget through getSearchText. A placeholder shows
 * while the box is empty and unfocused. It is cleared when focus arrives and restored if focus
 * leaves with nothing typed.
 */
package com.dorrador.browser.action;

import com.dorrador.browser.view.SitesView;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class SearchUrlsTextControl extends ControlContribution {
	public static final String ID = "com.dorrador.browser.action.SearchUrlsTextControl";
	public static final String DEFAULT = Messages.getString("SearchUrlsTextControl.1");
	/**
	 * Assigned only when createControl runs, so getSearchText returns null before the toolbar
	 * builds the control.
	 */
	public Text text;
	private SitesView view;

	public SearchUrlsTextControl(SitesView view) {
		super(ID);
		this.view = view;
	}

	@Override
	protected Control createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 1;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		comp.setLayout(layout);
		text = new Text(comp, SWT.BORDER);
		text.setText(DEFAULT);
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		text.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (text.getText().equals(""))
					text.setText(DEFAULT);
			}

			// Text other than the placeholder is selected in full through asyncExec, after the
			// focus event has been handled.
			public void focusGained(FocusEvent e) {
				if (text.getText().equals(DEFAULT))
					text.setText("");
				else {
					// select all text in the Text control
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							text.selectAll();
						}
					});
				}
			}
		});
		
		text.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Enter is routed through the view, which supplies the search action that reads
				// this box.
				view.getSearchUrls().run();
			}
		});
		
		return comp;
	}
	
	/**
	 * Widths are fixed by screen width: 120 pixels from 1280 wide, 100 from 1024, and 80 below
	 * that.
	 */
	protected int computeWidth(Control control) {
		Rectangle area = control.getShell().getDisplay().getClientArea();
		if(area.width>=1280)
			return 120;
		else if(area.width>=1024)
			return 100;
		else
			return 80;
	}
	
	public Text getSearchText() {
		return text;
	}

}
