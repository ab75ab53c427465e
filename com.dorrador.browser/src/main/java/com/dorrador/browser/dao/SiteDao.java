/*
 * Converts a Folder tree of sites to and from XML with JDOM. saveFolder writes each folder as an
 * element carrying name, url, description, user and a nonzero mode, with nested folder elements
 * followed by site elements; loadFolder rebuilds the tree and sets each child's parent. The public
 * methods wrap these for files, URL strings and UTF-8 byte arrays, returning false or null on
 * failure, and copy duplicates a tree by a round trip through bytes.
 */
package com.dorrador.browser.dao;

import com.dorrador.browser.model.Factory;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.util.SitesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SiteDao {

	// resolves every external entity to empty content so parsed files cannot pull in outside resources
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader("")); //$NON-NLS-1$
		}
	};

	public static boolean save(Folder folder) {
		// A null from getOwnFile means the folder has no backing file, so nothing is written.
		if (folder == null || SitesUtil.getOwnFile(folder) == null) {
			return false;
		}
		try {
			URL url = new URL(SitesUtil.getOwnFile(folder));
			// Going through toURI().getPath() decodes escapes such as %20 into the plain
			// file-system path that File needs.
			String file = url.toURI().getPath();
			return save(new File(file), folder);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean save(File file, Folder folder) {
		if (file == null || folder == null) {
			return false;
		}
		// Missing parent directories are created first; if that fails, opening the stream throws
		// and the method returns false.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Element root = saveFolder(folder);
		Document document = new Document(root);
		Format format = Format.getPrettyFormat();
		format.setEncoding("UTF-8"); //$NON-NLS-1$
		XMLOutputter output = new XMLOutputter(format);
		try (FileOutputStream outputStream = new FileOutputStream(file)) {
			output.output(document, outputStream);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static byte[] saveToBytes(Folder folder) {
		Element root = saveFolder(folder);
		Document document = new Document(root);
		Format format = Format.getPrettyFormat();
		format.setEncoding("UTF-8"); //$NON-NLS-1$
		XMLOutputter output = new XMLOutputter(format);
		try {
			// The string is encoded as UTF-8 so the bytes match the encoding named in the XML
			// declaration.
			return output.outputString(document).getBytes("UTF-8"); //$NON-NLS-1$
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The argument is a URL string such as a file: URL, not a plain path; any parse or read error
	 * returns null.
	 */
	public static Folder load(String file) {
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document doc = builder.build(new URL(file));
			return loadFolder(doc.getRootElement());
		} catch (Exception e) {
			return null;
		}
	}

	public static Folder loadFromBytes(byte[] bytes) {
		try {
			// Decoding to a String and parsing from a Reader fixes the bytes as UTF-8, which is
			// how saveToBytes wrote them.
			String content = new String(bytes, "UTF-8"); //$NON-NLS-1$
			SAXBuilder builder = new SAXBuilder();
			builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document doc = builder.build(new StringReader(content));
			return loadFolder(doc.getRootElement());
		} catch (Exception e) {
			return null;
		}
	}

	private static Element saveFolder(Folder folder) {
		Element element = new Element(Folder.E_FOLDER);
		DaoUtil.saveAttribute(element, Site.A_NAME, folder.getName());
		DaoUtil.saveAttribute(element, Site.A_URL, folder.getUrl());
		DaoUtil.saveAttribute(element, Site.A_DESCRIPTION, folder.getDescription());
		DaoUtil.saveAttribute(element, Site.A_USER, folder.getUser());
		// Mode 0 is not written; on load a missing mode attribute leaves the mode as the factory
		// created it.
		if (folder.getMode() != 0) {
			DaoUtil.saveAttribute(element, Folder.A_MODE, folder.getMode());
		}
		// Subfolders come before sites in the output; loadFolder selects children by element name,
		// so only the order within each kind matters on reload.
		Iterator<Folder> iter = folder.getFolderList().iterator();
		while (iter.hasNext()) {
			element.addContent(saveFolder(iter.next()));
		}
		Iterator<Site> siteIter = folder.getSiteList().iterator();
		while (siteIter.hasNext()) {
			Site site = siteIter.next();
			Element temp = new Element(Site.E_SITE);
			DaoUtil.saveAttribute(temp, Site.A_NAME, site.getName());
			DaoUtil.saveAttribute(temp, Site.A_URL, site.getUrl());
			DaoUtil.saveAttribute(temp, Site.A_DESCRIPTION, site.getDescription());
			DaoUtil.saveAttribute(temp, Site.A_USER, site.getUser());
			element.addContent(temp);
		}
		return element;
	}

	@SuppressWarnings("rawtypes")
	private static Folder loadFolder(Element element) {
		Folder folder = Factory.getInstance().createFolder();
		folder.setName(element.getAttributeValue(Site.A_NAME));
		folder.setUrl(element.getAttributeValue(Site.A_URL));
		folder.setDescription(element.getAttributeValue(Site.A_DESCRIPTION));
		folder.setUser(element.getAttributeValue(Site.A_USER));
		String mode = element.getAttributeValue(Folder.A_MODE);
		if (mode != null) {
			try {
				folder.setMode(Integer.parseInt(mode));
			} catch (Exception e) {
				folder.setMode(0);
			}
		}
		Iterator iter = element.getChildren(Folder.E_FOLDER).iterator();
		while (iter.hasNext()) {
			Element subelement = (Element) iter.next();
			Folder temp = loadFolder(subelement);
			if (temp != null) {
				temp.setParent(folder);
				folder.getFolderList().add(temp);
			}
		}
		Iterator siteIter = element.getChildren(Site.E_SITE).iterator();
		while (siteIter.hasNext()) {
			Element subelement = (Element) siteIter.next();
			Site temp = Factory.getInstance().createSite();
			temp.setName(subelement.getAttributeValue(Site.A_NAME));
			temp.setUrl(subelement.getAttributeValue(Site.A_URL));
			temp.setDescription(subelement.getAttributeValue(Site.A_DESCRIPTION));
			temp.setUser(subelement.getAttributeValue(Site.A_USER));
			temp.setParent(folder);
			folder.getSiteList().add(temp);
		}
		return folder;
	}

	/**
	 * Yields a detached duplicate: only the saved attributes are carried over, the root's parent
	 * is not set, and a failed serialization ends in a caught error and a null result.
	 */
	public static Folder copy(Folder source) {
		return loadFromBytes(saveToBytes(source));
	}
}
