/*
 * Per-tab state for an open browser: a decrypted copy of the folder, its tab item, an optional
 * parent, progress counters and a busy flag. When both folder and tab item exist, the constructor
 * registers the instance in static maps keyed by folder and by tab item, and static image tables
 * hold the mode icons and busy animation frames. setWorking(true) starts a daemon thread that
 * cycles the tab image on the UI thread about once a second; setWorking(false) or resetProgress
 * clears busyThread, which ends that loop and restores the mode icon.
 */
package com.dorrador.browser.session;

import com.dorrador.browser.Activator;
import com.dorrador.browser.action.SearchControl;
import com.dorrador.browser.common.IImageKeys;
import com.dorrador.browser.model.Factory;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.preference.Preference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class BrowserData {
	
	/**
	 * Indexed by folder mode 0 to 2; both setMode methods keep the mode within that range.
	 */
	public static Image[] browserImage = new Image[3];
	public static ImageDescriptor[] browserImageDescriptor = new ImageDescriptor[3];
	/**
	 * Frames icons/busy/1.gif to 13.gif at indices 0 to 12; the animation only ever shows indices
	 * 1 to 12.
	 */
	public static Image[] images  = new Image[13];
	/**
	 * Shared lookups used from the UI and animation threads, hence concurrent maps; the
	 * constructor fills the folder and tab item maps.
	 */
	public static Map<Folder, BrowserData> folderMapData = null;
	public static Map<CTabItem, BrowserData> itemMapData = null;
	public static Map<BrowserData, Browser> dataMapBrowser = null;
	
	static {
		for(int i = 0; i < 13; i++) {
			images[i] = Activator.getImage("icons/busy/" + (i + 1) +  ".gif"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		browserImage[0] = Activator.getImage(IImageKeys.BROWSER);
		browserImage[1] = Activator.getImage(IImageKeys.BROWSERTABBED);
		browserImage[2] = Activator.getImage(IImageKeys.BROWSERTREE);
		
		browserImageDescriptor[0] = Activator.getImageDescriptor(IImageKeys.BROWSER);
		browserImageDescriptor[1] = Activator.getImageDescriptor(IImageKeys.BROWSERTABBED);
		browserImageDescriptor[2] = Activator.getImageDescriptor(IImageKeys.BROWSERTREE);
		
		folderMapData = new ConcurrentHashMap<Folder, BrowserData>();
		itemMapData = new ConcurrentHashMap<CTabItem, BrowserData>();
		dataMapBrowser = new ConcurrentHashMap<BrowserData, Browser>();
	}
	
	/**
	 * Progress counters; resetProgress sets all three to zero together.
	 */
	public int total = 0, workedSoFar = 0, current = 0;
	/**
	 * Volatile because the animation thread compares itself with this field to decide when to
	 * stop.
	 */
	public volatile Thread busyThread;
	
	public final Folder folder;
	public final CTabItem tabItem;
	public final BrowserData parent;
	public static Folder dragging = null;
	
	public BrowserData(Folder folder, final CTabItem tabItem, BrowserData parent) {
		// The copy from Factory.cloneFolder receives the decrypted name and URL, and its user is
		// cleared so later readers see plain text.
		this.folder = Factory.getInstance().cloneFolder(folder);
		this.folder.setName(Preference.getInstance().decrypt(folder.getName(), folder.getUser()));
		String url = Preference.getInstance().decrypt(folder.getUrl(), folder.getUser());
		
		// A URL containing MySearchTerms is a search template: each occurrence is replaced by the
		// search box text, or "Lively Browser" when empty, URL-encoded as UTF-8, e.g. "a b"
		// becomes "a+b".
		if( url != null && url.indexOf("MySearchTerms") >= 0 ) { //$NON-NLS-1$
			String term = SearchControl.getInstance().text.getText();
			
			if( term == null || term.equals("") ) { //$NON-NLS-1$
				term = "Lively Browser"; //$NON-NLS-1$
			}
			
			// UTF-8 is supported on every Java platform, so the catch is not expected to run.
			try {
				term = URLEncoder.encode(term, "UTF-8"); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			url = url.replaceAll("MySearchTerms", term); //$NON-NLS-1$
		}
		
		this.folder.setUrl(url);
		// The description mirrors the decrypted name and becomes the tab tooltip below.
		this.folder.setDescription(this.folder.getName());
		this.folder.setUser(null);
		
		this.tabItem = tabItem;
		this.parent = parent;
		
		if (this.folder != null && this.tabItem != null) {
			this.tabItem.setText(this.folder.getName());
			this.tabItem.setToolTipText(this.folder.getDescription());
			
			// The initial icon uses the mode of the folder passed in.
			setImage(BrowserData.browserImage[folder.getMode()]);
			
			BrowserData.folderMapData.put(this.folder, this);
			BrowserData.itemMapData.put(this.tabItem, this);
		}
	}
	public void resetProgress() {
		total = workedSoFar = current = 0;
		
		setWorking(false);
	}
	
	private Image image;
	protected void createBusyThread() {
		// At most one animation thread per instance; a second call while one is registered does
		// nothing.
		if( busyThread != null ) return;
		
		busyThread = new Thread() { 
			protected int count;
			
			@Override
			public void run() {
				try {
					count = 1;
					// Runs while working and while this thread is still the registered one;
					// setWorking(false) nulls busyThread, so the loop exits after its current
					// sleep.
					while (working && busyThread == this) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								// working is checked again on the UI thread because it may have
								// changed since the loop test.
								if( working ) {
									// count goes 1, 2, ... 12, then the check below resets it to
									// 1, so frames 1 to 12 repeat and frame 0 is skipped.
									if( count < BrowserData.images.length ) {
										setImage(BrowserData.images[count]);
									}
									
									count++;
									
									if(count > BrowserData.images.length - 1) {
										count = 1;
									}
								}
							}
						});
						
						try { sleep(1000); } catch (Exception e) { }
					}
					
					// The mode icon is restored only when stopped through setWorking(false); if a
					// newer thread replaced this one, the icon is left to that thread.
					if( busyThread == null ) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								setImage(BrowserData.browserImage[folder.getMode()]);
							}
						});
					}
				} catch (Exception e) {
				}
			}
		};
		
		// Priority 7 (MAX_PRIORITY 10 minus 3); daemon so the animation never keeps the JVM alive.
		busyThread.setPriority(Thread.MAX_PRIORITY - 3);
		busyThread.setDaemon(true);
		busyThread.start();
	}
	
	public void setMode() {
		// Cycles the mode 0, 1, 2, 0; e.g. mode 2 becomes (2 + 1) % 3 = 0.
		folder.setMode((folder.getMode() + 1) % 3);
		
		setImage(BrowserData.browserImage[folder.getMode()]);
	}
	public void setMode(int mode) {
		// Out-of-range modes are ignored so browserImage is never indexed outside 0 to 2.
		if( mode < 0 || mode > 2 ) return;
		
		folder.setMode(mode);
		
		setImage(BrowserData.browserImage[folder.getMode()]);
	}
	
	public Image getImage() {
		return image;
	}
	public void setImage(Image image) {
		// The identity check skips redundant SWT calls, and a disposed tab is not touched, since
		// the animation thread can still call this after the tab closes.
		if(image != this.image) {
			this.image = image;
			
			if( tabItem != null && tabItem.isDisposed() == false ) {
				tabItem.setImage(image);
			}
		}
	}
	
	private volatile boolean working = false;
	
	public boolean isWorking() {
		return working;
	}
	/**
	 * Turning on starts an animation thread only if none is registered; turning off just drops the
	 * reference and the thread notices on its next loop check.
	 */
	public void setWorking(boolean working) {
		this.working = working;
		
		if( working ) { 
			if( busyThread == null ) { createBusyThread(); }
		} else {
			busyThread = null;
		}
	}
	
}
