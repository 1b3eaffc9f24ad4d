/*
 * One news item: ids, category, title, page url and several picture urls (img, thumb, list_pic and
 * focus_pic). It is Serializable so screens can pass it as the "news" intent extra. Only flag has
 * a setter, and _id and catid have no accessors.
 */
package com.talledor.zswf.obj;

import java.io.Serializable;

public class News implements Serializable {
	private int _id;
	private int id;
	private int catid;
	private String title;
	private String url;
	private String img;
	private String thumb;
	private String list_pic;
	private String focus_pic;
	private String flag;

	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}
	public String getImg() {
		return img;
	}
	public String getThumb() {
		return thumb;
	}
	public String getList_pic() {
		return list_pic;
	}
	public String getFocus_pic() {
		return focus_pic;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
}
