/*
 * A RadioGroup that checks a child by its position, using that child's id; an index with no child
 * makes getChildAt return null.
 */
package com.landetix.shootEmUp.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

//支払い方法のRadioGroup
public class MyRadioGroup extends RadioGroup {

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//check the button at this index
	public void checkRadioButton(int index) {
		check(getChildAt(index).getId());
	}
}
