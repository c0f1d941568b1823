/*
 * Editable label canvas: setData clears the children, stores the field map, derives one text size
 * from the label and screen density, and adds one draggable child per BData item, choosing a code
 * image, picture, date text or field/remark text by the item's type. Each child carries its BData
 * as its tag and reports clicks, moves and scales back here, and this class forwards them to the
 * single OnDragListener as (view, BData) pairs. textSize and dataMap are shared by every addView
 * call, so setData must run before addView or addRemarkView for sizes and field values to apply.
 */
package com.quanoro.mobile.print.barcode.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quanoro.mobile.print.barcode.bean.BData;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.barcode.v5_1.view.Draggerable;
import com.quanoro.mobile.print.barcode.v5_1.view.ReferenceView;
import com.quanoro.mobile.print.printer.util.CodeFormatUtils;
import com.quanoro.mobile.print.printer.util.DateUtils;
import com.quanoro.mobile.print.scan.QRCodeUtil;
import com.quanoro.mobile.print.utils.ImageTools;
import com.quanoro.mobile.print.utils.UIHelper;
import com.quanoro.mobile.print.view.DragScaleImageView;
import com.quanoro.mobile.print.view.DragScaleTextView;

import java.util.HashMap;

import me.box.plugin.printing.R;

/**
 * 标签画布，拖拽view到画布
 */

public class BPCanvas extends ReferenceView implements DragScaleImageView.OnMoveListener,View.OnClickListener,View.OnTouchListener{
	private Context context;
	/** 字体大小 **/
	private int textSize;
	
	/**
	 * Receives every child event; while it is null, moves, scales and clicks are dropped.
	 */
	private OnDragListener dragListener;
	/** 数据 **/
	private HashMap<String, Object> dataMap;

	public BPCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initData(context);
	}

	public BPCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public BPCanvas(Context context) {
		super(context);
		initData(context);
	}
	
	private void initData(Context context){
		this.context = context;
	}

	/**
	 * Registers this canvas as the child's drag listener and hands the view to the base class
	 * through addDraggerable; every branch calls it only after the view is already in the layout.
	 */
	private void initDraggable(Draggerable dragScaleView) {
		dragScaleView.setDragListener(this);
		addDraggerable(dragScaleView);
	}
	/**添加备注**/
	public void addRemarkView(BData data){
		// Only type-3 items are accepted; null or any other type adds nothing.
		if(data != null && data.type == 3){
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); 
			params.leftMargin = (int)data.x;
			params.topMargin = (int)data.y;
			DragScaleTextView dragView = new DragScaleTextView(context);
			dragView.setTag(data);
			dragView.setTextSize(textSize);
			dragView.setText(data.remark);
			dragView.setClickable(true);
			dragView.setOnMoveListener(this);
			dragView.setOnClickListener(this);
			this.addView(dragView,params);
			dragView.setWHFont1(data.font, textSize);
			dragView.drawFrame = 1;
			// The new remark is reported to the listener as clicked right away, unlike views built
			// by addView, which only report on user interaction.
			if(dragListener != null){
				dragListener.onClick(dragView,data);
			}
			initDraggable(dragView);
		}
	}

	/**
	 * Position comes from data.x and data.y as left/top margins truncated to int; image kinds also
	 * take data.width and data.height as a fixed size, while text kinds wrap and are sized by
	 * setWHFont1 after they are attached.
	 */
	public void addView(BData data) {
		if (data == null) return;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); 
		params.leftMargin = (int)data.x;
		params.topMargin = (int)data.y;
		if(data.type == 1){
			DragScaleImageView dragView = new DragScaleImageView(context);
			//最小宽度80
			if(data.width < 80){
				// This raises the width on the BData itself, so the new value stays in the
				// caller's item; a width of 50 becomes 80 for both the layout and the generated
				// code.
				data.width = 80;
			}
			params.width = (int)data.width;
			params.height = (int)data.height;
			dragView.setTag(data);
			dragView.setClickable(true);
			dragView.setMoveListener(this);
			dragView.setOnClickListener(this);

			String barcode =  getData("barCode");
			// Without a barCode entry the code is rendered from a placeholder number so the
			// element still shows content.
			if(TextUtils.isEmpty(barcode)) barcode = "1234567890";
			dragView.setImageBitmap(QRCodeUtil.createQRCode(barcode, (int)data.width, (int)data.height,CodeFormatUtils.getCodeFormat(data.codeType)));
			// The caption uses three fifths of the label text size in integer math, so a textSize
			// of 8 gives 8*3/5 = 4.
			dragView.initBottomData(barcode, textSize*3/5);
			dragView.setBitmapMode(data.printType == 1);
			this.addView(dragView,params);
			initDraggable(dragView);
		}else if(data.type == 4){
			/** 时间默认显示**/
			String time = DateUtils.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
			DragScaleTextView dragView = new DragScaleTextView(context);
			dragView.setTag(data);
			dragView.setTextSize(textSize);
			if(data.isPrintTitle){
				// With isPrintTitle set, the date is prefixed by the item's title and a colon, or
				// by a fixed date label when the title is empty.
				if(TextUtils.isEmpty(data.title)) time = "当前日期:" + time;
				else time = data.title+":"+time;
			}
			dragView.setText(time);
			dragView.setClickable(true);
			dragView.setOnMoveListener(this);
			dragView.setOnClickListener(this);
			this.addView(dragView,params);
			dragView.setWHFont1(data.font, textSize);
			initDraggable(dragView);
		}else if(data.type == 2){
			DragScaleImageView dragView = new DragScaleImageView(context);
			params.width = (int)data.width;
			params.height = (int)data.height;
			dragView.setTag(data);
			dragView.setClickable(true);
			dragView.setMoveListener(this);
			dragView.setOnClickListener(this);
			if(!TextUtils.isEmpty(data.image)){
				dragView.setImageBitmap(ImageTools.stringToBitmap(data.image));
			}else{
				dragView.setImageResource(R.drawable.mp_bar_image);
			}
			this.addView(dragView,params);
			initDraggable(dragView);
		}else{
			DragScaleTextView dragView = new DragScaleTextView(context);
			dragView.setTag(data);
			dragView.setTextSize(textSize);
			// Type 0 shows the mapped field value, prefixed by title and colon when isPrintTitle
			// is set; every other type reaching here, including 3, shows the remark text.
			String value = data.type == 0 ? ((data.isPrintTitle) ? data.title+":"+getData(data.field) : getData(data.field)) : data.remark;
			dragView.setText(value);
			dragView.setClickable(true);
			dragView.setOnMoveListener(this);
			dragView.setOnClickListener(this);
			this.addView(dragView,params);
			dragView.setWHFont1(data.font, textSize);
			initDraggable(dragView);
		}
	}
	
	/**
	 * Fixed per-type heights: 120 for type 1, 220 for type 2 and 80 for anything else.
	 */
	public int getChildViewHeight(int type){
		if(type == 1){
			return 120;
		}else if(type == 2){
			return 220;
		}else{
			return 80;
		}
	}
	
	public void setDragListener(OnDragListener listener){
		this.dragListener = listener;
	}
	
	@Override
	public void onMove(View view, float dx, float dy) {
		if(dragListener != null){
			// onClick is sent before onMove so the listener learns which item is active before it
			// applies the dx, dy delta.
			dragListener.onClick(view,(BData)view.getTag());
			dragListener.onMove((BData)view.getTag(),dx,dy);
		}
	}

	@Override
	public void onScale(View view, float x, float y) {
		if(dragListener != null){
			dragListener.onClick(view,(BData)view.getTag());
			dragListener.onScale((BData)view.getTag(), x, y);
		}
	}

	@Override
	public void onClick(View v) {
		if(dragListener != null){
			dragListener.onClick(v,(BData)v.getTag());
		}
	}

	/**
	 * Returns the mapped value's toString, or an empty string when the key is empty, no map is
	 * set, or the key is absent.
	 */
	public String getData(String key){
		if(!TextUtils.isEmpty(key) && dataMap != null && dataMap.containsKey(key)){
			return dataMap.get(key).toString();
		}
		return "";
	}
	
	public void setData(BPrintData printData,HashMap<String, Object> data){
		/**remove child**/
		removeAllViews();
		this.dataMap = data;
		// Text size follows the ratio of printData.width to truthfulnessDict.width, 12 units per 8
		// of that ratio: 400 over 50 gives 400*12/50/8 = 12.
		textSize = (int)(printData.width * 12.0f / printData.truthfulnessDict.width / 8.0f);

		// It is then scaled against 320 dpi and forced even: 12 at 480 dpi gives 12*320/480 = 8,
		// and a result of 9 drops to 8.
		textSize = textSize * 320 / UIHelper.getDensityDpi(context);
		if( (textSize % 2) != 0) textSize -= 1;
		// Children are added in list order, so child index i matches printData.data index i.
		for(BData item : printData.data){
			addView(item);
		}
	}

	/**
	 * Each callback gets the BData that was stored as the view's tag.
	 */
	public interface OnDragListener{
		public void onClick(View v,BData data);
		public void onMove(BData draggableData, float px, float py);
		public void onScale(BData draggableData, float px, float py);
	}
	
	public int getTextSize() {
		return textSize;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch event unconsumed.
		return false;
	}
}
