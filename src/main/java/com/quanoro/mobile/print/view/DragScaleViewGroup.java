/*
 * Hosts an image stacked above a one-line text label that the user can select, drag inside its
 * parent and stretch vertically. A tap that barely moves sets drawFrame, which makes onDraw paint
 * a red frame with top and bottom handles and lets later touches reach delDrag. On touch-down the
 * grab point picks the mode: near the top edge resizes through top, near the bottom through
 * bottom, elsewhere center moves the whole view. Each step lays the view out directly and reports
 * the new position or size to the move listener, and clearFrame deselects it again.
 */
package com.quanoro.mobile.print.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.barcode.v5_1.view.FrameAble;

import androidx.core.content.ContextCompat;

import me.box.plugin.printing.R;

public class DragScaleViewGroup extends LinearLayout implements View.OnTouchListener, FrameAble {
	protected int lastX;
	protected int lastY;
	private int oriBottom;
	private int oriTop;
	/**
	 * Margin in pixels that sets the padding, the frame inset, the handle size and the distance at
	 * which a drag snaps to the parent's edge.
	 */
	private int offset = 10;
	protected Paint paint = new Paint();
	protected Paint paint1 = new Paint();
	public int drawFrame = 0;

	private DragScaleImageView.OnMoveListener moveListener;
	/**
	 * Drag mode chosen on touch-down: 0 moves, 1 resizes from the top, 2 resizes from the bottom.
	 */
	private int direction = 0;

	public DragScaleViewGroup(Context context) {
		super(context);
		setOnTouchListener(this);
		initScreenW_H();
	}

	public DragScaleViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
		initScreenW_H();
	}

	public DragScaleViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
		initScreenW_H();
	}

	private void bottom(final View v, int dy) {
		getParent().requestDisallowInterceptTouchEvent(true);

		int height = ((View) getParent()).getHeight();

		oriBottom += dy;

		// Within offset of the parent's bottom the edge snaps flush to it.
		if (oriBottom > height - offset) {
			oriBottom = height;
		}

		// Keeps at least 80 px between the margins: with offset 10 and top 100, a bottom of 150
		// leaves 30, so it is pushed to 100 + 20 + 80 = 200.
		if (oriBottom - oriTop - offset * 2 < 80) {
			oriBottom = oriTop + offset * 2 + 80;
		}
		v.layout(v.getLeft(), oriTop, v.getRight(), oriBottom);
		postInvalidate();

		if (this.moveListener != null) {

			this.moveListener.onScale(this, this.getWidth(), this.getHeight());

		}
	}

	private void center(View v, int dx, int dy) {
		View parent = (View) getParent();
		int width = parent.getWidth();
		int height = parent.getHeight();

		getParent().requestDisallowInterceptTouchEvent(true);
		int l = v.getLeft() + dx;
		int b = v.getBottom() + dy;
		int r = v.getRight() + dx;
		int t = v.getTop() + dy;
		// 下面判断移动是否超出屏幕

		if (l < offset) {
			// An edge closer than offset to the parent snaps flush and the opposite edge follows
			// to keep the size; e.g. l = 7 on a 100-px-wide view gives l = 0, r = 100.
			l = 0;
			r = l + v.getWidth();
		}

		if (r > width - offset) {

			r = width;
			l = r - v.getWidth();
		}

		if (t < offset) {
			t = 0;
			b = t + v.getHeight();
		}

		if (b > height - offset) {
			b = height;
			t = b - v.getHeight();
		}
		v.layout(l, t, r, b);

		if (this.moveListener != null) {
			this.moveListener.onMove(this, l, t);

		}
	}

	public void clearFrame() {
		this.drawFrame = 0;
		postInvalidate();
	}

	/**
	 * Each move adds only the change since the previous event, because the last raw point is
	 * replaced after every step.
	 */
	protected void delDrag(View v, MotionEvent event, int action) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;

			if (direction == 2) {
				bottom(v, dy);
			} else if (direction == 1) {
				top(v, dy);
			} else {
				center(v, dx, dy);
			}

			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;

		case MotionEvent.ACTION_UP:
			direction = 0;
			break;

		default:
			break;
		}

	}

	public int getFrameableType() {
		return 0;
	}

	private ImageView imageView;

	/**
	 * Adds the image first and the text second, the child order setBarcode relies on.
	 */
	public void initData(int fontsize, Bitmap bitmap, String str) {

		imageView = new ImageView(getContext());
		// Zero height with weight 1 gives the image whatever height the label leaves, and FIT_XY
		// stretches the bitmap to fill it.
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		l.gravity = Gravity.CENTER;
		l.weight = 1;
		imageView.setLayoutParams(l);
		imageView.setPadding(5, 5, 5, 0);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(bitmap);
		imageView.setBackgroundColor(Color.parseColor("#00000000"));
		addView(imageView);

		TextView tv = new TextView(getContext());
		LinearLayout.LayoutParams tvP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_text));
		tvP.gravity = Gravity.START;
		tv.setGravity(Gravity.START);
		tv.setBackgroundColor(Color.parseColor("#00000000"));
		tv.setInputType(InputType.TYPE_CLASS_TEXT);
		tv.setMaxLines(1);
		tv.setText(str);
		tv.setTextSize(fontsize);

		addView(tv, tvP);

	}

	/**
	 * Called by every constructor; the offset + 2 padding keeps the children inside the frame and
	 * handles drawn in onDraw.
	 */
	protected void initScreenW_H() {

		paint.setColor(Color.RED);
		paint.setStrokeWidth(1.5f);
		paint.setStyle(Paint.Style.STROKE);
		paint1.setColor(Color.BLACK);
		paint1.setStrokeWidth(1.0f);
		paint1.setStyle(Paint.Style.STROKE);
		this.setPadding(offset + 2, offset + 2, offset + 2, offset + 2);
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(Color.parseColor("#00000000"));

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (drawFrame == 1) {
			// Frame is inset by about half the margin; each handle is an offset-wide square
			// centred on the top or bottom edge, filled white, then outlined black.
			canvas.drawRect((offset + 1) / 2.0F, (offset + 1) / 2.0F, getWidth() - offset / 2.0F, getHeight()
					- offset / 2.0F, paint);

			// 上手柄
			paint1.setStyle(Paint.Style.FILL);
			paint1.setColor(Color.WHITE);
			canvas.drawRect((getWidth() - offset) / 2.0F, 1.0F, (getWidth() + offset) / 2.0F, offset, paint1);

			// 下手柄
			canvas.drawRect((getWidth() - offset) / 2.0F, getHeight() - offset, (getWidth() + offset) / 2.0F,
					getHeight() - 1, paint1);

			// 上手柄边框
			paint1.setStyle(Paint.Style.STROKE);
			paint1.setColor(Color.BLACK);
			canvas.drawRect((getWidth() - offset) / 2.0F, 1.0F, (getWidth() + offset) / 2.0F, offset, paint1);
			// 下手柄边框

			canvas.drawRect((getWidth() - offset) / 2.0F, getHeight() - offset, (getWidth() + offset) / 2.0F,
					getHeight() - 1, paint1);
		}
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {

		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			oriTop = v.getTop();
			oriBottom = v.getBottom();
			lastY = (int) event.getRawY();
			lastX = (int) event.getRawX();
			// Uses view-relative y, so touches within 40 px of the top or bottom edge resize
			// instead of moving.
			if (event.getY() < 40) {
				direction = 1;
			} else if (oriBottom - oriTop - event.getY() < 40) {
				direction = 2;
			} else {
				direction = 0;
			}
			break;

		case MotionEvent.ACTION_UP:
			// A release within 10 px of the last recorded point counts as a tap and selects the
			// view; delDrag then sees only this ACTION_UP, so dragging starts with the next
			// gesture.
			if (isClickable() && Math.abs(event.getRawX() - lastX) < 10 && Math.abs(event.getRawY() - lastY) < 10) {
				drawFrame = 1;
			}
			break;

		default:
			break;
		}

		if (this.drawFrame == 1) {
			delDrag(v, event, action);
		}
		invalidate();
		return false;
	}

	private void top(final View v, int dy) {
		getParent().requestDisallowInterceptTouchEvent(true);
		oriTop += dy;

		if (oriTop < offset) {
			oriTop = 0;
		}

		if (oriBottom - oriTop - offset * 2 < 80) {
			oriTop = oriBottom - offset * 2 - 80;
		}

		v.layout(v.getLeft(), oriTop, v.getRight(), oriBottom);
		postInvalidate();
		if (this.moveListener != null) {

			this.moveListener.onScale(this, this.getWidth(), this.getHeight());

		}
	}

	/**
	 * Needs initData to have run, since child 0 must be the ImageView and child 1 the TextView;
	 * replaces the bitmap with a bundled barcode drawable.
	 */
	public void setBarcode(String barcode) {

		ImageView imageView = (ImageView) getChildAt(0);
		imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.mp_bar_code));
		imageView.setBackgroundColor(Color.parseColor("#00000000"));
		TextView textView = (TextView) getChildAt(1);
		textView.setText(barcode);

	}

	public void setOnMoveListener(DragScaleImageView.OnMoveListener moveListener) {
		this.moveListener = moveListener;
	}

}
