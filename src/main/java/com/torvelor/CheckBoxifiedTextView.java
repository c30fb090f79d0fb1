package com.torvelor;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * A row view for a CheckBoxifiedText: a check box with the text; ticking it updates the item.
 */
public class CheckBoxifiedTextView extends LinearLayout {
	private final CheckBox mCheckBox;
	private CheckBoxifiedText mItem;

	public CheckBoxifiedTextView(Context context, CheckBoxifiedText item) {
		super(context);
		setOrientation(HORIZONTAL);
		mCheckBox = new CheckBox(context);
		setItem(item);
		mCheckBox.setOnCheckedChangeListener((button, checked) -> mItem.setChecked(checked));
		addView(mCheckBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setItem(CheckBoxifiedText item) {
		mItem = item;
		mCheckBox.setText(item.getText());
		mCheckBox.setChecked(item.getChecked());
	}
}
