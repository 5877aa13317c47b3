package com.vallenor.views;

/**
 * One entry of a quick-action popup.
 */
public class QAActionItem {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
