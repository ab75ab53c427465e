package com.dorrador.browser.dao;

import org.jdom.Element;

public class DaoUtil {

	/**
	 * Sets the attribute, or nothing when the value is null.
	 */
	public static void saveAttribute(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		}
	}

	/**
	 * The int is stored as its decimal text, so this overload never skips the attribute.
	 */
	public static void saveAttribute(Element element, String name, int value) {
		saveAttribute(element, name, String.valueOf(value));
	}
}
