/*
 * A text field that shows a clear icon at its right end while it holds text, and empties itself
 * when that icon is tapped; a text watcher keeps the icon in step with every edit.
 */
package com.evritec.kuai.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An input with a clear icon on its right while it holds text; tapping the icon empties it.
 */
public class ClearEditText extends EditText {
	private Drawable clearDrawable;

	@SuppressWarnings("deprecation")
	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = getResources().getDrawable(
				android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is sized to the text: a 32px text size gives a 48px square icon.
		int size = (int) (getTextSize() * 1.5f);
		clearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(length() > 0);
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Only the right slot changes; left, top and bottom drawables set elsewhere are kept.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null,
				drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tap counts when it ends inside the right drawable's strip, which lies between the
		// total right padding and the plain right padding.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
		}
		// Normal touch handling still runs, so focus and the cursor work as usual.
		return super.onTouchEvent(event);
	}
}
