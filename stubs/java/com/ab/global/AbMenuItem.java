package com.ab.global;

/** Stand-in for the com.ab library's AbMenuItem: the text and icon of a popup menu entry. */
public class AbMenuItem {
	private final String text;
	private int iconId;

	public AbMenuItem(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
}
