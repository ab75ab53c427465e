package com.dorrador.browser;

import com.dorrador.browser.model.SiteFile;

/**
 * Levels run 0 to 3, from free to premier, in the order of MEMBER_NAMES.
 */
public interface IConstants {

	/**
	 * The names of the member levels, the index is the level.
	 */
	public static final String[] MEMBER_NAMES = {SiteFile.FREE_STRING, SiteFile.BASIC_STRING, SiteFile.STANDARD_STRING, SiteFile.PREMIER_STRING};
}
