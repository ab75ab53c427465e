/*
 * Drag-and-drop and clipboard type for a Folder: on the way out the folder is written as site file
 * bytes by SiteDao, and on the way in those bytes are parsed back into a folder. The native type
 * is registered once under a fixed name when the class loads.
 */
package com.dorrador.browser.dnd;

import com.dorrador.browser.dao.SiteDao;
import com.dorrador.browser.model.Folder;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Carries a folder of sites as the bytes of its site file.
 */
public class SitesTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "com.dorrador.browser.sites"; //$NON-NLS-1$
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static SitesTransfer INSTANCE = new SitesTransfer();

	private SitesTransfer() {
	}

	public static SitesTransfer getInstance() {
		return INSTANCE;
	}

	protected int[] getTypeIds() {
		return new int[] {TYPE_ID};
	}

	protected String[] getTypeNames() {
		return new String[] {TYPE_NAME};
	}

	protected boolean validate(Object object) {
		return object instanceof Folder;
	}

	protected void javaToNative(Object object, TransferData transferData) {
		if (validate(object) && isSupportedType(transferData)) {
			// Anything other than a Folder, or an unsupported data type, is skipped and nothing is
			// written.
			super.javaToNative(SiteDao.saveToBytes((Folder) object), transferData);
		}
	}

	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		// Null bytes from the platform give null rather than a parse attempt.
		return bytes == null ? null : SiteDao.loadFromBytes(bytes);
	}
}
