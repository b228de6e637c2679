/*
 * A NumberPicker whose inner text field is shown at text size 12. Each addView overload passes the
 * new child to applyEditTextStyle, which resizes the child only if it is an EditText. Covering all
 * three overloads catches the field whichever one is used to add it. The size is in scaled pixels
 * (sp), TextView's default unit for setTextSize.
 */
package com.minevan.lyricsengineer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker {

    int childCount=0;
    
	public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        applyEditTextStyle(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyEditTextStyle(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        applyEditTextStyle(child);
    }

    private void applyEditTextStyle(View child)
    {
    	//use a smaller text size in the number field
        if(child instanceof EditText){
            ((EditText) child).setTextSize(12);
        }
    }
}
