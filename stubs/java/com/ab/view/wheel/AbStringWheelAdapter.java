package com.ab.view.wheel;

import java.util.List;

/** Stand-in for the com.ab library's AbStringWheelAdapter: the strings an AbWheelView shows. */
public class AbStringWheelAdapter {
	private final List<String> items;

	public AbStringWheelAdapter(List<String> items) {
		this.items = items;
	}

	public String getItem(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	public int getItemsCount() {
		return items.size();
	}
}
