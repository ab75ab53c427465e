/*
 * Shared single toolbar text box whose placeholder and tooltip list the engines the search action
 * will use; pressing Enter in it runs that action. The placeholder is cleared when the box gains
 * focus. It is restored when focus leaves with the box empty.
 */
package com.dorrador.browser.action;

import com.dorrador.browser.model.Folder;
import com.dorrador.browser.session.Session;

import java.util.Iterator;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class SearchControl extends ControlContribution {
	private static SearchControl INSTANCE = new SearchControl();
	public Text text;

	private SearchControl() {
		super(Messages.getString("SearchControl.0")); //$NON-NLS-1$
	}
	
	public static SearchControl getInstance() {
		return INSTANCE;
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
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The placeholder is computed when the control is created, so engines added later do not
		// appear in it until the control is built again.
		text.setText(getDefaultText());
		text.setToolTipText(getDefaultText());
		text.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// Only the exact placeholder text is cleared. Any other text is selected through
				// asyncExec, after the focus event has been processed.
				if (text.getText().equals(getDefaultText()))
					text.setText(""); //$NON-NLS-1$
				else {
					// select all text in the Text control
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							text.selectAll();
						}
					});
				}
			}

			public void focusLost(FocusEvent e) {
				if (text.getText().equals("")) { //$NON-NLS-1$
					text.setText(getDefaultText());
				}
			}
		});
		// widgetDefaultSelected fires when Enter is pressed in a single-line Text.
		text.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				SearchAction.getInstance().run();
			}
		});
		
		return comp;
	}

	/**
	 * Joins the names of engine folders with a non-empty URL, in list order, using commas and no
	 * spaces. For engines A (URL), B (no URL) and C (URL) it yields "A,C". With no such engines it
	 * yields the empty string.
	 */
	private String getDefaultText() {
		String result = ""; //$NON-NLS-1$
		Folder engines = Session.getInstance().getEnginesFolder();
		
		Iterator<Folder> iter = engines.getFolderList().iterator();
		while(iter.hasNext()) {
			Folder current = iter.next();
			if(current.getUrl()!=null && !current.getUrl().equals("")) {
				if(result.equals(""))
					result = current.getName();
				else
					result += "," + current.getName();
			}
		}
		
		return result;
	}
	
	/**
	 * Width follows the display's client area: 200 pixels from 1280 wide, 100 from 1024, otherwise
	 * a twelfth of the width, so 800 gives 66.
	 */
	protected int computeWidth(Control control) {
		Rectangle area = control.getShell().getDisplay().getClientArea();
		if(area.width>=1280)
			return 200;
		else if(area.width>=1024)
			return 100;
		else
			return area.width/12;
	}

}
