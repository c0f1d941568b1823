/*
 * Read-only label preview that lays out the same element kinds as the editing canvas from a
 * BPrintData and a field map, but every child is non-clickable and type-1 codes show a picture
 * from the map's image entry or a stock drawable instead of a generated code. setData derives the
 * shared text size, then either rebuilds all children or, when reuse is requested and the child
 * count equals the item count, refreshes each child in place through setView. The in-place path
 * depends on child index i having been built from item i with the same kind.
 */
package com.quanoro.mobile.print.barcode.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quanoro.mobile.print.barcode.bean.BData;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.printer.util.DateUtils;
import com.quanoro.mobile.print.utils.ImageTools;
import com.quanoro.mobile.print.utils.UIHelper;
import com.quanoro.mobile.print.view.DragScaleImageView;
import com.quanoro.mobile.print.view.DragScaleTextView;

import java.util.HashMap;

import me.box.plugin.printing.R;

public class BPPreview extends FrameLayout{
	private Context context;
	/** 字体大小 **/
	private int textSize;
	/** 数据 **/
	private HashMap<String, Object> dataMap;
	
	public BPPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	public BPPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public BPPreview(Context context) {
		super(context);
		initData(context);
	}
	
	private void initData(Context context){
		this.context = context;
	}


	/**
	 * Margins come from data.x and data.y; image kinds get data.width and data.height as a fixed
	 * size, while text kinds wrap and are sized by setWHFont1 after they are attached.
	 */
	public void addView(BData data) {
		if (data == null) return;
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		params.leftMargin = (int)data.x;
		params.topMargin = (int)data.y;
		if(data.type == 1){
			DragScaleImageView dragView = new DragScaleImageView(context);
			//最小宽度80
			if(data.width < 80){
				// This changes the caller's BData, so the 80 minimum stays in the item after the
				// preview.
				data.width = 80;
			}
			params.width = (int)data.width;
			params.height = (int)data.height;
			dragView.setTag(data);
			dragView.setClickable(false);
			String barcode =  getData("barCode");
			if(TextUtils.isEmpty(barcode)) barcode = "1234567890";
			// The picture comes from the map's image entry, while the barcode value is used only
			// for the caption text.
			String image = getData("image");
			if(!TextUtils.isEmpty(image)){
				dragView.setImageBitmap(ImageTools.stringToBitmap(image));
			}else{
				dragView.setImageResource(R.drawable.mp_bar_code);
			}
			// The caption uses three fifths of the label text size in integer math, so 10 gives 6.
			dragView.initBottomData(barcode, textSize*3/5);
			dragView.setBitmapMode(data.printType == 1);
			this.addView(dragView,params);
		}else if(data.type == 4){
			/** 时间默认显示**/
			String time = DateUtils.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
			DragScaleTextView dragView = new DragScaleTextView(context);
			dragView.setTag(data);
			dragView.setTextSize(textSize);
			if(data.isPrintTitle){
				if(TextUtils.isEmpty(data.title)) time = "当前日期:" + time;
				else time = data.title+":"+time;
			}
			dragView.setText(time);
			dragView.setClickable(false);
			this.addView(dragView,params);
			dragView.setWHFont1(data.font, textSize);
		}else if(data.type == 2){
			DragScaleImageView dragView = new DragScaleImageView(context);
			params.width = (int)data.width;
			params.height = (int)data.height;
			dragView.setTag(data);
			dragView.setClickable(false);
			if(!TextUtils.isEmpty(data.image)){
				dragView.setImageBitmap(ImageTools.stringToBitmap(data.image));
			}else{
				dragView.setImageResource(R.drawable.mp_bar_image);
			}
			
			this.addView(dragView,params);
		}else{
			DragScaleTextView dragView = new DragScaleTextView(context);
			dragView.setTag(data);
			dragView.setTextSize(textSize);
			// Type 0 shows the mapped field value, prefixed by title and colon when isPrintTitle
			// is set; any other type reaching here shows the remark.
			String value = data.type == 0 ? ((data.isPrintTitle) ? data.title+":"+getData(data.field) : getData(data.field)) : data.remark;
			dragView.setText(value);
			dragView.setClickable(false);
			this.addView(dragView,params);
			dragView.setWHFont1(data.font, textSize);
		}
	}
	
	/**
	 * Refreshes only the content of the existing child at position, leaving its layout params
	 * alone, so position and size changes in data are not applied; the child must be the view
	 * class that matches data.type or the cast fails.
	 */
	public void setView(int position,BData data){
		if(data == null)
			return;
		if(data.type == 1){
			DragScaleImageView dragView =(DragScaleImageView) getChildAt(position);
			String barcode =  getData("barCode");
			barcode = TextUtils.isEmpty(barcode) ? "1234567890":barcode;
			// Unlike addView, no caption text size is passed here.
			dragView.initBottomData(barcode);
			dragView.setBitmapMode(data.printType == 1);
			String image = getData("image");
			if(!TextUtils.isEmpty(image)){
				dragView.setImageBitmap(ImageTools.stringToBitmap(image));
			}else{
				dragView.setImageResource(R.drawable.mp_bar_code);
			}
			dragView.setTag(data);
		}else if(data.type == 2){
			DragScaleImageView dragView = (DragScaleImageView) getChildAt(position);
			dragView.setTag(data);
			dragView.setClickable(false);
			if (!TextUtils.isEmpty(data.image)) {
				dragView.setImageBitmap(ImageTools.stringToBitmap(data.image));
			} else {
				dragView.setImageResource(R.drawable.mp_bar_image);
			}

		}else{
			DragScaleTextView dragView = (DragScaleTextView) getChildAt(position);
			dragView.setTag(data);
			String value= "";
			// Type-4 dates share this branch with the other text kinds because both are
			// DragScaleTextView children.
			if(data.type == 4){
				value = DateUtils.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
				if(data.isPrintTitle){
					if(TextUtils.isEmpty(data.title)) value = "当前日期:" + value;
					else value = data.title+":"+value;
				}
			}else{
				value = data.type == 0 ? ((data.isPrintTitle) ? data.title+":"+getData(data.field) : getData(data.field)) : data.remark;
			}
			dragView.setText(value);
			dragView.setClickable(false);
			// Re-measures with the current textSize, which setData recomputes before any setView
			// call.
			dragView.setWHFont1(data.font, textSize);
		}
	}

	
	/**
	 * Returns the mapped value's toString, or an empty string for an empty key, a missing map or
	 * an absent key.
	 */
	public String getData(String key){
		if(!TextUtils.isEmpty(key) && dataMap != null && dataMap.containsKey(key)){
			return dataMap.get(key).toString();
		}
		return "";
	}
	
	public void setData(BPrintData printData,HashMap<String, Object> data,boolean resuse){
		this.dataMap = data;
		// Same sizing as the canvas: 400 over 50 gives 12, which becomes 8 at 480 dpi and stays
		// even.
		textSize = (int)(printData.width * 12.0f / printData.truthfulnessDict.width / 8.0f);

		textSize = textSize * 320 / UIHelper.getDensityDpi(context);
		if( (textSize % 2) != 0) textSize -= 1;

		// Reuse applies only when the counts match; any mismatch, or resuse false, clears and
		// rebuilds every child in list order.
		if(resuse && getChildCount() == printData.data.size()){
			for(int i = 0;i < printData.data.size();i ++){
				setView(i,printData.data.get(i));
			}
		}else{
			//remove child
			removeAllViews();
			for(BData item : printData.data){
				addView(item);
			}
		}
	}

}
