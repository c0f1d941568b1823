/*
 * Reports the end of text input once per editing round through OnFinishComposingListener. The
 * wrapped input connection fires it when the input method finishes composing, and the two-argument
 * setter can also fire it on focus loss. The shared callBack flag suppresses repeats until a
 * touch-down or, with that setter, a text change clears it.
 */
package com.quanoro.mobile.print.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class FinishComposingEditText extends EditText {
	private OnFinishComposingListener mFinishComposingListener;
	private boolean callBack = false;

	public FinishComposingEditText(Context context) {
		super(context);
	}

	public FinishComposingEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FinishComposingEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Returns null when the platform gives no connection; otherwise wraps a fresh non-mutable
		// connection from super so finishComposingText passes through MyInputConnection.
		if (super.onCreateInputConnection(outAttrs) == null) {
			return null;
		} else {
			return new MyInputConnection(super.onCreateInputConnection(outAttrs), false);
		}
	}

	public class MyInputConnection extends InputConnectionWrapper {

		public MyInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean finishComposingText() {
			// The real call runs first and its result is returned unchanged; the listener is only
			// notified on top of it.
			boolean flag = super.finishComposingText();

			if (mFinishComposingListener != null && !callBack) {
				mFinishComposingListener.finishComposing();
				callBack = true;
			}

			return flag;
		}
	}

	public void setOnFinishComposingListener(final OnFinishComposingListener listener) {
		mFinishComposingListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Each new touch starts a new round, so the next finish event is reported again.
			callBack = false;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 设置 edittext 失去焦点时 onFinish函数的回调
	 * 
	 * @param composingWhenChanged
	 *            为 true 时，文本改变后重置回调状态，输入框失去焦点且尚未回调时回调onFinish
	 */
	public void setOnFinishComposingListener(final OnFinishComposingListener listener, boolean composingWhenChanged) {
		mFinishComposingListener = listener;
		if (!composingWhenChanged) {
			return;
		}

		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				callBack = false;
			}
		});

		// The focus listener set before this call is captured and still called after the callback;
		// one set later replaces this wrapper.
		final OnFocusChangeListener focusListener = getOnFocusChangeListener();
		setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (mFinishComposingListener != null && !callBack) {
						mFinishComposingListener.finishComposing();
						callBack = true;
					}
				}
				if (focusListener != null) {
					focusListener.onFocusChange(v, hasFocus);
				}
			}
		});
	}

	/**
	 * @Description: 输入法输入完成监听
	 */
	public interface OnFinishComposingListener {
		void finishComposing();
	}
}
