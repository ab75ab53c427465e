/*
 * Helpers for slicing marked text out of strings and for fetching text over HTTP. getHtmlString
 * reads a URL's body line by line and repeats the request while the result is null or contains
 * failString, up to retryTimes attempts, or indefinitely with RETRY_UNLIMITED. getGZipResponse
 * decompresses a stream into UTF-8 text, and the two substring methods cut out text between
 * markers, returning an empty string when the markers are not found.
 */
package com.dorrador.browser.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpHelper {
	
	public static final String failString = "Service Not Available"; //$NON-NLS-1$
	
	public static final int RETRY_UNLIMITED = -1;
	
	public static final int RETRY_DEFAULT = 3;
	
	/**
	 * Returns the text between the first startFlag and the next endFlag after it, for example
	 * "a[b]c[d]" with "[" and "]" gives "b".
	 */
	public static String getSubString(String s, String startFlag, String endFlag) {
		if (((s.indexOf(startFlag) >= 0) && s.indexOf(endFlag, s.indexOf(startFlag) + startFlag.length()) >= 0)) {
			return s.substring(s.indexOf(startFlag)
					+ startFlag.length(), s.indexOf(endFlag, s
					.indexOf(startFlag)
					+ startFlag.length()));
		} else {
			return ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * Finds the first endFlag, then looks back to the last startFlag before it; for "x<a<b>c" with
	 * "<" and ">" the prefix is "x<a<b" and the result is "b".
	 */
	public static String getReverseSubString(String s, String startFlag, String endFlag) {
		if (((s.indexOf(startFlag) >= 0) && s.indexOf(endFlag) >= s.indexOf(startFlag) + startFlag.length())) {
			String temp = s.substring(0, s.indexOf(endFlag));
			return temp.substring(temp.lastIndexOf(startFlag)
					+ startFlag.length());
		} else {
			return ""; //$NON-NLS-1$
		}
	}
	
	public static String getHtmlString(String urlString, int retryTimes) {
		return getHtmlString(urlString, retryTimes, "UTF-8");
	}
	
	public static String getHtmlString(String urlString, int retryTimes, String charset) {
		String ret = null;
		URL url = null;
		HttpURLConnection conn = null;
		StringBuffer sb = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader in = null;
		String inputLine = null;
		int i = 0;
		do{
			try{
				url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setInstanceFollowRedirects(true);
				// Waits up to 20 seconds to connect and 60 seconds between reads before the
				// attempt fails and the loop may retry.
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(60 * 1000);
				conn.connect();
				is = conn.getInputStream();
				isr = new InputStreamReader(is, charset);
				in = new BufferedReader(isr);
				sb = new StringBuffer();
				while ((inputLine = in.readLine()) != null) {
					// Each line gets a "\n" appended, including the last, so the original line
					// endings are replaced.
					sb.append(inputLine + "\n");
				}
				ret = sb.toString();
			}catch(Exception e) {
				// failed attempts are retried by the loop
			}finally{
				try {
					if(is != null)
						is.close();
					if(isr != null)
						isr.close();
					if(in != null)
						in.close();
					if(conn != null)
						conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			i++;
		}while((ret == null || ret.indexOf(failString) >= 0) && (retryTimes == RETRY_UNLIMITED || i < retryTimes));
		
		return ret;
	}
	
	public static String getGZipResponse(InputStream is) {
		// Naming is as a resource closes the caller's stream too; any error yields null after
		// printing the stack trace.
		try(is; GZIPInputStream gi = new GZIPInputStream(is)) {
			InputStreamReader isr = new InputStreamReader(gi, "UTF-8"); //$NON-NLS-1$
			BufferedReader in = new BufferedReader(isr);
			String inputLine;
			StringBuffer sb = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				sb.append(inputLine + "\n"); //$NON-NLS-1$
			}
			isr.close();
			in.close();
			
			return sb.toString();
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
