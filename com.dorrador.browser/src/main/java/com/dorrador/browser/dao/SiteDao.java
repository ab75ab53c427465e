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
		if (folder == null || SitesUtil.getOwnFile(folder) == null) {
			return false;
		}
		try {
			URL url = new URL(SitesUtil.getOwnFile(folder));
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
			return output.outputString(document).getBytes("UTF-8"); //$NON-NLS-1$
		} catch (Exception e) {
			return null;
		}
	}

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
		Element element = new Element("Folder"); //$NON-NLS-1$
		DaoUtil.saveAttribute(element, "name", folder.getName()); //$NON-NLS-1$
		DaoUtil.saveAttribute(element, "url", folder.getUrl()); //$NON-NLS-1$
		DaoUtil.saveAttribute(element, "description", folder.getDescription()); //$NON-NLS-1$
		DaoUtil.saveAttribute(element, "user", folder.getUser()); //$NON-NLS-1$
		if (folder.getMode() != 0) {
			DaoUtil.saveAttribute(element, "mode", folder.getMode()); //$NON-NLS-1$
		}
		Iterator<Folder> iter = folder.getFolderList().iterator();
		while (iter.hasNext()) {
			element.addContent(saveFolder(iter.next()));
		}
		Iterator<Site> siteIter = folder.getSiteList().iterator();
		while (siteIter.hasNext()) {
			Site site = siteIter.next();
			Element temp = new Element("Site"); //$NON-NLS-1$
			DaoUtil.saveAttribute(temp, "name", site.getName()); //$NON-NLS-1$
			DaoUtil.saveAttribute(temp, "url", site.getUrl()); //$NON-NLS-1$
			DaoUtil.saveAttribute(temp, "description", site.getDescription()); //$NON-NLS-1$
			DaoUtil.saveAttribute(temp, "user", site.getUser()); //$NON-NLS-1$
			element.addContent(temp);
		}
		return element;
	}

	@SuppressWarnings("rawtypes")
	private static Folder loadFolder(Element element) {
		Folder folder = Factory.getInstance().createFolder();
		folder.setName(element.getAttributeValue("name")); //$NON-NLS-1$
		folder.setUrl(element.getAttributeValue("url")); //$NON-NLS-1$
		folder.setDescription(element.getAttributeValue("description")); //$NON-NLS-1$
		folder.setUser(element.getAttributeValue("user")); //$NON-NLS-1$
		String mode = element.getAttributeValue("mode"); //$NON-NLS-1$
		if (mode != null) {
			try {
				folder.setMode(Integer.parseInt(mode));
			} catch (Exception e) {
				folder.setMode(0);
			}
		}
		Iterator iter = element.getChildren("Folder").iterator(); //$NON-NLS-1$
		while (iter.hasNext()) {
			Element subelement = (Element) iter.next();
			Folder temp = loadFolder(subelement);
			if (temp != null) {
				temp.setParent(folder);
				folder.getFolderList().add(temp);
			}
		}
		Iterator siteIter = element.getChildren("Site").iterator(); //$NON-NLS-1$
		while (siteIter.hasNext()) {
			Element subelement = (Element) siteIter.next();
			Site temp = Factory.getInstance().createSite();
			temp.setName(subelement.getAttributeValue("name")); //$NON-NLS-1$
			temp.setUrl(subelement.getAttributeValue("url")); //$NON-NLS-1$
			temp.setDescription(subelement.getAttributeValue("description")); //$NON-NLS-1$
			temp.setUser(subelement.getAttributeValue("user")); //$NON-NLS-1$
			temp.setParent(folder);
			folder.getSiteList().add(temp);
		}
		return folder;
	}

	public static Folder copy(Folder source) {
		return loadFromBytes(saveToBytes(source));
	}
}
