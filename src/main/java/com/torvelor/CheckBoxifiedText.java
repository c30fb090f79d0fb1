package com.torvelor;

/**
 * One row of a CheckBoxifiedTextListAdapter: a text and whether it is checked.
 */
public class CheckBoxifiedText {
	private String mText;
	private boolean mChecked;

	public CheckBoxifiedText(String text, boolean checked) {
		mText = text;
		mChecked = checked;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public boolean getChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}
}
