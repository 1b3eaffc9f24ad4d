/*
 * Plain data for a category: its catid, name and parent catid, each with a getter and setter; _id
 * has no accessor.
 */
package com.talledor.zswf.obj;

public class Category {
	private int _id;
	private int catid;
	private String catname;
	private int parentcatid;

	public int getCatid() {
		return catid;
	}
	public void setCatid(int catid) {
		this.catid = catid;
	}
	public String getCatname() {
		return catname;
	}
	public void setCatname(String catname) {
		this.catname = catname;
	}
	public int getParentcatid() {
		return parentcatid;
	}
	public void setParentcatid(int parentcatid) {
		this.parentcatid = parentcatid;
	}
}
