/*
 * A standalone main that loads a sites file and writes, for every even-indexed site in its top
 * folder, the URL text before the first dot, one per line with CRLF endings.
 */
package com.dorrador.browser.dao;

import com.dorrador.browser.model.Folder;

import java.io.FileOutputStream;

public class Test {

	public static void main(String[] args) {
		Folder folder = SiteDao.load("file:/D:/sites/new/top1000_japan.sites"); //$NON-NLS-1$
		try{
			FileOutputStream fo = new FileOutputStream("D:/sites/new/top1000_japan_domain_example2.txt"); //$NON-NLS-1$
			for(int i = 0; i < folder.getSiteList().size(); i++) {
				if(i % 2 == 0) {
					fo.write(folder.getSiteList().get(i).getUrl().split("\\.")[0].getBytes()); //$NON-NLS-1$
					fo.write("\r\n".getBytes()); //$NON-NLS-1$
				}
			}
			fo.flush();
			fo.close();
		}catch(Exception e) {
			e.printStackTrace();
		}

	}

}
