/*
 * Read-only holder for a picture's url and its alt text.
 */
package com.talledor.zswf.obj;

public class Image {
	private String url;
	private String alt;

	public String getUrl() {
		return url;
	}
	public String getAlt() {
		return alt;
	}
}
