/*
 * Builds a grid of tappable field tiles, grouped under titled rows, from which the user picks and
 * orders the fields to print and can rename their captions. setData takes all fields and the
 * current selection, folds the columns of each sub-field group into one parent column, and builds
 * the rows. Tiles for sku, goods attributes and sub-field groups open a hidden panel of item tiles
 * inserted below their row. Selection lives in selectDatas plus skuList, selectedAttrs and
 * selectedSpecialField, and when a listener is set each change reaches the OnSelectListener with
 * an insert index computed from those lists. setSelectedSku, setSelectedAttrs, setSkuGap,
 * setExistFields, setChangeList and setSelectListener shape the initial tiles only when called
 * before setData.
 */
package com.quanoro.mobile.print.bill.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.ui.bean.FieldCaption;
import com.quanoro.mobile.print.bill.ui.bean.FieldData;
import com.quanoro.mobile.print.provider.BillAttrProvider;
import com.quanoro.mobile.print.provider.BillModelField;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.SkuProvider;
import com.quanoro.mobile.print.provider.SkuSet;
import com.quanoro.mobile.print.provider.SubFields;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.quanoro.mobile.print.utils.InputMethodUtil;
import com.quanoro.mobile.print.utils.ToastUtils;
import com.quanoro.mobile.print.utils.UIHelper;
import com.quanoro.mobile.print.view.FinishComposingEditText;
import com.quanoro.mobile.print.view.FlowLayout;
import com.quanoro.mobile.print.view.LabelOrderView;
import com.quanoro.mobile.print.view.NavigationDrawable;
import com.quanoro.mobile.print.view.ViewUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.box.plugin.printing.R;

/**
 * Vertical list of group rows; each row is a LinearLayout holding a title TextView at child 0 and
 * a FlowLayout of tiles at child 1, a layout that getSelectedFieldsWithNoOrder and
 * findViewWithField depend on.
 */
public class FieldSelectView extends LinearLayout{

	public static final String ATTR_FIELD = "goodsattr";
	public static final String SKU_FIELD = "sku";
	public static final String SKU_DISPLAY_GROUP_FIELD = "grouppivot";
	public static final String SKU_DISPLAY_PIVOT_FIELD = "pivot";
	public static final String SKU_DISPLAY_LANDSCAPE_FIELD = "landscape";
	private Context context;
	/**
	 * Tile width and height in pixels; the width lets four tiles plus their left margins fit
	 * across the screen, computed in initData.
	 */
	int mHeight, mWidth;
	private List<FieldData> fieldDatas;//所有的字段
	
	/**
	 * Text colors for unselected and selected tiles.
	 */
	private int normalColor, selectColor;
	/**
	 * Tile whose caption is being edited after a long press; saveChangeData commits and clears it.
	 */
	private TextView focousView;
	private int leftMargin;
	private int textSize;//字体大小
	
	private ArrayList<FieldCaption> changeList;//字段抬头修改数据列表
	private BillAttrProvider attrProvider;
	private SkuProvider skuProvider;

	public FieldSelectView(Context context) {
		super(context);
		initData(context);
	}

	public FieldSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public FieldSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	/**
	 * Selected columns in print order; while the view is live each sub-field group appears here as
	 * one parent column, and getSelectedFields expands it back.
	 */
	private ArrayList<Column> selectDatas;
	/**
	 * Tiles that currently show an order badge; updateSelectedViews numbers them by their column's
	 * position in selectDatas.
	 */
	private ArrayList<LabelOrderView> selectedViews = new ArrayList<>();
	/**
	 * Selected attribute item fields, in the order they were chosen.
	 */
	private ArrayList<String> selectedAttrs = new ArrayList<>();
	/**
	 * Selected sku keys; setSelectedSku fills it before setData so the sku item tiles render
	 * selected.
	 */
	private ArrayList<String> skuList;
	/**
	 * Parent tile of each sub-field group, keyed by the group's field, so handleSpecialField can
	 * highlight it when the first item is picked and clear it when the last item is dropped.
	 */
	private HashMap<String, LabelOrderView> subOrderViewMap = new HashMap<>();
	/**
	 * Hidden item panel of each sub-field group, keyed by the group's field.
	 */
	private HashMap<String,View> subViewMap = new HashMap<>();
	/**
	 * Selected item fields per sub-field group, keyed by the group's field; handleSelectedDatas
	 * puts an entry, possibly empty, for every group.
	 */
	private HashMap<String,ArrayList<String>> selectedSpecialField = new HashMap<>();
	private LabelOrderView skuOrderView;
	private LabelOrderView attrOrderView;
	private ArrayList<SubFields> subFields = new ArrayList<>();
	
	/**
	 * Sku key shown as a grouped row when skuDisplay is grouppivot; it stays in skuList but is
	 * reported through the grouped entry rather than as a plain sku.
	 */
	private String pivotSkuKey = "";
	/**
	 * Fields already used elsewhere; their tiles are drawn gray even when selected.
	 */
	private ArrayList<String> existFields = new ArrayList<>();
	/**
	 * Sku display mode: landscape by default, or grouppivot to report the pivot sku as one grouped
	 * entry.
	 */
	private String skuDisplay = SKU_DISPLAY_LANDSCAPE_FIELD;
	
	/**
	 * When true each selected sku is reported to the listener as its own entry; when false the
	 * single sku field stands for all of them.
	 */
	public boolean skuGap;
	/**
	 * FieldData of the sku parent tile, captured in createFieldView and reported when skus are
	 * shown as one combined entry.
	 */
	private FieldData skuFieldData;
	/**
	 * Set once the combined sku field has been queued for the listener during building, so later
	 * sku item tiles don't queue it again.
	 */
	private boolean addSku = false;
	/**
	 * Cleared by setNotShowSkuDisplay; after that, sku panels and type 1 fields are skipped and
	 * order badges are not updated.
	 */
	private boolean showSkuDisplay = true;
	
	/**
	 * Cache of captions looked up by getCaptionByField.
	 */
	private HashMap<String, String> fieldMap = new HashMap<>();
	
	/**
	 * Cache of tiles found by findViewWithField, keyed by field.
	 */
	private HashMap<String, View> pickViewMap = new HashMap<>();
	
	/**
	 * A selected column paired with a delay in ms derived from its position, used to stagger
	 * listener callbacks.
	 */
	public class MyColumn{
		public Column column;
		public int time;
	}
	
	/**
	 * Receives selection changes; the two-argument onAdd carries the position among the listener's
	 * entries where the new entry goes.
	 */
	public interface OnSelectListener{
		void onAdd(FieldData field);

		void onAdd(FieldData field, int index);

		void onRemove(FieldData field);
	}
	private OnSelectListener selectListener;

	/**
	 * Reads sku, attribute and sub-field definitions from the print provider when it is a
	 * BillPrintProvider, then sizes tiles and sets colors; with any other provider subFields stays
	 * empty and both providers stay null.
	 */
	private void initData(Context context) {
		this.context = context;
		setOrientation(VERTICAL);
		if(MPPrintManager.getPrintManager().getPrintProvider() instanceof BillPrintProvider){
			skuProvider = ((BillPrintProvider)MPPrintManager.getPrintManager().getPrintProvider()).getSkuProvider();
			attrProvider = ((BillPrintProvider)MPPrintManager.getPrintManager().getPrintProvider()).getBillAttrProvider();
			BillModelField modelField = ((BillPrintProvider)MPPrintManager.getPrintManager().getPrintProvider()).getModelField();
			if(null != modelField && modelField.getSubFieldList() != null){
				subFields.addAll(modelField.getSubFieldList());
			}
		}
		leftMargin = UIHelper.dip2px(context, 10);
	
		mWidth = UIHelper.getScreenWidth(context);
		// Example: if leftMargin is 30px and 20dp is 60px on a 1080px screen, 1080 - 150 - 60 =
		// 870, and 870 / 4 = 217.5 truncates to 217, minus 2 gives 215px per tile.
		mWidth = mWidth - 5 * leftMargin - UIHelper.dip2px(context, 20);
		mWidth = (int) ((double) mWidth / 4) - 2;
		mHeight = UIHelper.dip2px(context, 36);

		textSize = 13;
		normalColor = ContextCompat.getColor(context, R.color.color_dark_text);
		selectColor = ContextCompat.getColor(context,R.color.mp_color_ui);

		skuList = new ArrayList<String>();

		// Tapping blank space hides the keyboard; the context is cast to Activity here.
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				InputMethodUtil.hideInputMethod((Activity)context);
			}
		});
	}
	
	private void initView() {
		// Builds one titled row per group, in the order the groups first appear; only the first
		// row gets no top margin.
		List<String> groupNames = getAllGroup();
		for(int i = 0;i<groupNames.size();i++){
			String groupName = groupNames.get(i);
			createGroupView(groupName, i);
		}
	}
	
	private void createGroupView(String title, int index) {
		// Adds a titled row: leading sub-field parent tiles, then each non-sub field of the group
		// followed by the sub-field parents anchored after it, and finally the hidden item panels
		// via addChildGroupView.
		final LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(index!=0){
			layoutParams.topMargin = UIHelper.dip2px(context, 10);
		}
		rootLayout.setLayoutParams(layoutParams);
		
		TextView textView = new TextView(context);
		LayoutParams textLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		textLayoutParams.rightMargin = UIHelper.dip2px(context, 0);
		textLayoutParams.topMargin = UIHelper.dip2px(context, index>0?12:8);
		textLayoutParams.leftMargin = textLayoutParams.rightMargin = leftMargin;
		textView.setLayoutParams(textLayoutParams);
		textView.setPadding(0, UIHelper.dip2px(context, 0), 0,
				0);
		textView.setSingleLine(true);
		textView.setTextSize(textSize);
		textView.setTextColor(Color.parseColor("#000000"));
		textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		textView.setText(title + ":");
		
		FlowLayout flowLayout = ViewUtils.createFlowLayout(context);
		
		// Sub-field groups with no anchor field and at least one matching field start the row; an
		// empty caption falls back to the SubFields caption.
		ArrayList<SubFields> firstSubs = getFirstIndexSubFields(title);
		if(null != firstSubs){
			for (SubFields item : firstSubs) {
				Column column = getSpecialColumn(item.getField());
				if(TextUtils.isEmpty(column.caption)){
					column.caption = item.getCaption();
				}
				LabelOrderView labelOrderView = createFieldView(new FieldData(item.getField(), column.caption), 0,"");
				// Remembered so that selecting the group's items can highlight this parent tile.
				subOrderViewMap.put(item.getField(), labelOrderView);
				flowLayout.addView(labelOrderView);
			}
		}
		List<FieldData> groupDatas = getFieldDataByGroupName(title);

		for (FieldData fieldData : groupDatas) {
			// Sub-field items never get their own tile in the row; they live in the group's panel.
			if(null == fieldData || isSubField(fieldData.field)){
				continue;
			}
			LabelOrderView labelOrderView = createFieldView(fieldData, 0,"");
			flowLayout.addView(labelOrderView);
			
			ArrayList<SubFields> subFieldsList = getSubFieldsList(fieldData.field);
			for (SubFields item : subFieldsList) {
				Column column = getSpecialColumn(item.getField());
				if(TextUtils.isEmpty(column.caption)){
					column.caption = item.getCaption();
				}
				LabelOrderView labelOrderView2 = createFieldView(new FieldData(item.getField(), column.caption), 0,"");
				subOrderViewMap.put(item.getField(), labelOrderView2);
				flowLayout.addView(labelOrderView2);
			}

			// The sku and attribute parent tiles are kept for handleSpecialField.
			if(TextUtils.equals(fieldData.field, SKU_FIELD)){
				skuOrderView = (LabelOrderView) labelOrderView;
			}else if(TextUtils.equals(fieldData.field, ATTR_FIELD)){
				attrOrderView = (LabelOrderView) labelOrderView;
			}
		}
		
		rootLayout.addView(textView);
		rootLayout.addView(flowLayout);
		addView(rootLayout);
		// Panels are inserted only after every tile exists, because their positions are computed
		// from tile indexes.
		addChildGroupView(flowLayout);
	}
	
	/**
	 * 添加属性选项
	 */
	private void addChildGroupView(FlowLayout flowLayout){
		// Maps insert positions to special tiles (sku, attribute and sub-field parents);
		// SparseArray keeps them sorted by key, and the keys rise with the tile index.
		SparseArray<ViewInfo> infoArray = new SparseArray<>();
		
		int childCount = flowLayout.getChildCount();
		for(int i=0;i<childCount;i++){
			LabelOrderView orderView = (LabelOrderView) flowLayout.getChildAt(i);
			FieldData fieldData = (FieldData) orderView.getEditText().getTag();
			if(null != fieldData &&(TextUtils.equals(fieldData.field, SKU_FIELD)||TextUtils.equals(fieldData.field, ATTR_FIELD)||isSubField(fieldData.field))){
				// Inserts below the tile's row of four, shifted by the panels already placed.
				// Example: tile 1 gives 1+4-1+0 = 4, just after the first row; a second special at
				// tile 2 gives 2+4-2+1 = 5, right after the first panel.
				int key = i+4-i%4+infoArray.size();
				infoArray.put(key, new ViewInfo(i,fieldData.field));
			}
		}
		
		for(int i=0;i<infoArray.size();i++){
			int key = infoArray.keyAt(i);
			ViewInfo viewInfo = infoArray.valueAt(i);
			ViewGroup childGroup = createChildGroupView(viewInfo.field);
			
			NavigationDrawable drawable = new NavigationDrawable(context, Color.parseColor("#d3d3d3"));
			int padding = UIHelper.dip2px(context, 5);
			drawable.setSourceView(childGroup, 0, padding, 0, padding);
			
			// Points the panel's arrow at the tile's column. Example: tile 5 is column 2, so with
			// mWidth 215 and leftMargin 30 the center is 2*245-107 = 383px.
			int number = viewInfo.index%4+1;
			int centerX = number*(mWidth+leftMargin)-mWidth/2;
			drawable.setCenterPoint(centerX);
			childGroup.setBackground(drawable);
			
			// Sku and attribute panels have their own fields; every other panel is stored by its
			// group field.
			if(TextUtils.equals(viewInfo.field, SKU_FIELD)){
				skuChildView = childGroup;
			}else if(TextUtils.equals(viewInfo.field, ATTR_FIELD)){
				attrChildView = childGroup;
			}else{
				subViewMap.put(viewInfo.field,childGroup);
			}
			// Clamp for a partial last row: with 6 tiles, a special at tile 5 gets key 8 and is
			// appended at index 6.
			int minIndex = key>flowLayout.getChildCount()?flowLayout.getChildCount():key;
			flowLayout.addView(childGroup,minIndex);
		}
	}
	
	private View skuChildView,attrChildView;
	
	/**
	 * 创建隐藏的属性选项
	 */
	private ViewGroup createChildGroupView(String field){
		// Builds a hidden panel of item tiles for a special field, tagged with that field, plus a
		// button that hides it again.
		final ArrayList<FieldData> subDatas = getSpecialFields(field);
		final int size = subDatas.size();
		// Height allows for rows of four plus room for the collapse button. Example: 5 items need
		// 2 rows, so 2*46dp + 66dp = 158dp.
		int h = size%4 == 0 ? size/4:size/4+1;
		int height = h*UIHelper.dip2px(context, 46)+UIHelper.dip2px(context, 66);//选择收起按钮高度
		
		final FrameLayout contentLayout = new FrameLayout(context);
		ViewGroup.MarginLayoutParams linearLayoutParam = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		linearLayoutParam.topMargin = linearLayoutParam.bottomMargin = UIHelper.dip2px(context, 5);//上下5dp边距
		contentLayout.setLayoutParams(linearLayoutParam);
		contentLayout.setTag(field);
		
		FlowLayout flowLayout = new FlowLayout(context);
		flowLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
		TextView collapseTV = new TextView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM|Gravity.END;
		lp.rightMargin = lp.bottomMargin = UIHelper.dip2px(context, 5);
		collapseTV.setPadding(UIHelper.dip2px(context, 5), 0, UIHelper.dip2px(context, 5) * 2, UIHelper.dip2px(context, 5));
		collapseTV.setLayoutParams(lp);
		collapseTV.setTextColor(ContextCompat.getColor(context, R.color.color_dark_text));
		collapseTV.setTextSize(textSize);
		collapseTV.setText("收起");
		collapseTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contentLayout.setVisibility(GONE);
			}
		});
		
		for(FieldData data:subDatas){
			// Item tiles get type 1 for sku, 3 for attributes and 4 for sub-field items, which
			// picks their click listener and their selection check.
			LabelOrderView labelOrderView = createFieldView(data, TextUtils.equals(field, SKU_FIELD)?1:TextUtils.equals(field, ATTR_FIELD)?3:4,field);
			flowLayout.addView(labelOrderView);
		}
		// Starts hidden; clicking the parent tile or calling openView shows it.
		contentLayout.setVisibility(GONE);
		contentLayout.addView(flowLayout);
		contentLayout.addView(collapseTV);
		return contentLayout;
	}
	
	/**
	 * Returns this row's sub-field groups that have no anchor field and match at least one field
	 * by prefix.
	 */
	private ArrayList<SubFields> getFirstIndexSubFields(String groupName) {
		ArrayList<SubFields> all = new ArrayList<>();
		for(SubFields item:subFields){
			if(TextUtils.isEmpty(item.getAfterOfField())){
				if(TextUtils.equals(groupName, item.getGroupName())){
					ArrayList<FieldData> subFieldData = getSubFieldData(item.getFieldPrefix());
					if(subFieldData.size() > 0){
						all.add(item);
					}
				}
			}
		}
		return all;
	}
	
	/**
	 * Returns the sub-field groups anchored right after the given field, skipping groups with no
	 * matching fields.
	 */
	private ArrayList<SubFields> getSubFieldsList(String field) {
		ArrayList<SubFields> all = new ArrayList<>();
		for(SubFields item:subFields){
			if(TextUtils.equals(field, item.getAfterOfField())){
				ArrayList<FieldData> subFieldData = getSubFieldData(item.getFieldPrefix());
				if(subFieldData.size() > 0){
					all.add(item);
				}
			}
		}
		return all;
	}

	/**
	 * Collects every field whose name starts with the prefix, in fieldDatas order.
	 */
	private ArrayList<FieldData> getSubFieldData(String fieldPrefix) {
		ArrayList<FieldData> subFieldDatas = new ArrayList<>();
		for (FieldData item:fieldDatas) {
			if(null != item && item.field.startsWith(fieldPrefix)){
				subFieldDatas.add(item);
			}
		}
		return subFieldDatas;
	}
	
	private List<FieldData> getFieldDataByGroupName(String groupName){
		// Fields whose groupName equals the given name, in fieldDatas order; the name passed in
		// must not be null.
		List<FieldData> fieldDatas1 = new ArrayList<>();
		for (int i = 0; i < fieldDatas.size(); i++) {
			FieldData fieldData = fieldDatas.get(i);
			if(groupName.equals(fieldData.groupName)){
				fieldDatas1.add(fieldData);
			}
		}
		return fieldDatas1;
	}
	
	/**
	 * 获取所有分组名
	 * @return
	 */
	private List<String> getAllGroup() {
		// Distinct group names in first-seen order; with the sku display off, type 1 fields don't
		// contribute a group.
		List<String> groupNames = new ArrayList<>();
		for (int i = 0; i < fieldDatas.size(); i++) {
			if(!showSkuDisplay && fieldDatas.get(i).type == 1){continue;}
			if(!groupNames.contains(fieldDatas.get(i).groupName))
				groupNames.add(fieldDatas.get(i).groupName);
		}
		return groupNames;
	}
	
	/**
	 * 创建字段view
	 * @param fieldData 字段数据
	 * @param specialFieldType 0为普通字段，1为sku，3为属性，4为子项
	 */
	private LabelOrderView createFieldView(final FieldData fieldData, int specialFieldType, String fieldType){
		// Builds one tile and applies its initial selected state; a selected tile may also post a
		// delayed onAdd so that the listener's entries are rebuilt in selectDatas order.
		LabelOrderView labelOrderView = new LabelOrderView(context);
		LayoutParams layoutParams2 = null;
		layoutParams2 = new LayoutParams(mWidth, mHeight);
		layoutParams2.leftMargin = leftMargin;
		layoutParams2.topMargin = UIHelper.dip2px(context, 5);
		labelOrderView.setLayoutParams(layoutParams2);
		
		// A renamed caption from changeList wins; the field named empty gets a blank caption and a
		// placeholder label.
		String fieldCaption = getCaptionFromChangeArray(fieldData.field);
		if(TextUtils.isEmpty(fieldCaption)){
			if(!"empty".equals(fieldData.field)){
				fieldCaption = fieldData.caption;
			}else{
				fieldData.caption = "   ";
				fieldCaption = "空白项";
			}
		}
		labelOrderView.setData(fieldCaption);
		
		FinishComposingEditText etText = labelOrderView.getEditText();
		etText.setTextSize(textSize);
		etText.setTag(fieldData);
		// Not focusable until a long press, so a tap acts as a selection click rather than text
		// entry.
		etText.setFocusable(false);

		MyColumn myCol;
		if(specialFieldType == 0){
			etText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			etText.setOnClickListener(onClickListener);
			etText.setOnLongClickListener(longClickListener);
			// A normal tile counts as selected when its field is in selectDatas.
			myCol = isSelectedField(fieldData);
			if(TextUtils.equals(fieldData.field, SKU_FIELD)){
				skuFieldData = fieldData;
			}

			if(null != myCol){
				// Parent tiles of sku, attributes and sub-fields are not reported here; their
				// items are. The delay is position*80ms, so the queued adds run in list order.
				if(null != selectListener && !SKU_FIELD.equals(fieldData.field) && !ATTR_FIELD.equals(fieldData.field) && !isSubField(fieldData.field)){
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							selectListener.onAdd(fieldData);
							
						}
					}, myCol.time);
				}
				etText.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_selected));
				etText.setTextColor(selectColor);
				updateSelectedViews(etText, true);
			}else{
				etText.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_normal));
				etText.setTextColor(normalColor);
			}
			
			// The gray look for fields used elsewhere overrides the selected look set above.
			if(existFields.contains(fieldData.field)){
				etText.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_field_gray));
				etText.setTextColor(ContextCompat.getColor(context, R.color.color_text_gray));
			}
			
			// Finishing text composition saves the renamed caption.
			etText.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
				@Override
				public void finishComposing() {
					saveChangeData();
				}
			});
		}else{
			int color;
			if(specialFieldType == 1){
				etText.setOnClickListener(skuListener);
				// A sku item is styled selected when its key is in skuList; reporting it also
				// needs the sku parent column in selectDatas, whose position sets the delay.
				if(null != skuList && skuList.contains(fieldData.field)){
					myCol = isSelectedField(new FieldData(SKU_FIELD, ""));
					if(null != selectListener && null != myCol){
						// In grouped mode the pivot is reported as one grouped entry; with skuGap
						// every sku is reported; otherwise only the first qualifying sku reports
						// the combined sku field, guarded by addSku.
						if(isPivot(fieldData.field) && skuDisplay.equals(SKU_DISPLAY_GROUP_FIELD)){
							postDelayed(new Runnable() {
								
								@Override
								public void run() {
									selectListener.onAdd(new FieldData(SKU_DISPLAY_GROUP_FIELD,"分组横排"));
									
								}
							}, myCol.time);
						}else{
							if(skuGap){
								postDelayed(new Runnable() {
									
									@Override
									public void run() {
										selectListener.onAdd(fieldData);
										
									}
								}, myCol.time);
							}else if(!addSku && null != skuFieldData){
								addSku = true;
								postDelayed(new Runnable() {
									@Override
									public void run() {
										selectListener.onAdd(skuFieldData);
									}
								}, myCol.time);
							}
						}
					}
					
					etText.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_selected));
					color = selectColor;
				}else{
					etText.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_normal));
					color = normalColor;
				}
				etText.setTextColor(color);
			}else if(specialFieldType == 3){
				etText.setOnClickListener(attrListener);
				// Attribute items report only when the attribute parent column is selected,
				// delayed by that column's position.
				myCol = isSelectedField(new FieldData(ATTR_FIELD, ""));
				if(isSelected(specialFieldType, fieldData.field)){
					if(null != myCol && null != selectListener){
						postDelayed(new Runnable() {
							
							@Override
							public void run() {
								selectListener.onAdd(fieldData);
								
							}
						}, myCol.time);
					}
					etText.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_selected));
					color = selectColor;
				}else{
					etText.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_normal));
					color = normalColor;
				}
				etText.setTextColor(color);
			}else if(specialFieldType == 4){
				etText.setOnClickListener(subListener);
				// fieldType is the group field here, so the delay follows the group parent's
				// position.
				myCol = isSelectedField(new FieldData(fieldType, ""));
				if(isSelected(specialFieldType, fieldData.field)){
					if(null != myCol && null != selectListener){
						postDelayed(new Runnable() {
							
							@Override
							public void run() {
								selectListener.onAdd(fieldData);
								
							}
						}, myCol.time);
					}
					etText.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_selected));
					color = selectColor;
				}else{
					etText.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_normal));
					color = normalColor;
				}
				etText.setTextColor(color);
			}
		}
		return labelOrderView;
	}
	
	/**
	 * 判断字段是否被选择
	 * @param type 1为sku，3为属性，4为子项，其他为普通字段
	 * @param format 需要判断的字段
	 * @return 若被选中，返回true，否则返回false
	 */
	private boolean isSelected(int type,String format){
		// Type 4 looks up the group's list by prefix; the default case walks selectDatas, which
		// holds parent columns rather than sub items.
		if(type == 1){
			return skuList.contains(format);
		}else if(type == 3){
			return selectedAttrs.contains(format);
		}else if(type == 4){
			ArrayList<String> subList = getSelectedSubList(format);
			if(null != subList && subList.contains(format)){
				return true;
			}
			return false;
		}else {
			for (Column column : selectDatas) {
				if(TextUtils.equals(format, column.field)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Tile index within the FlowLayout plus the tile's field, used to place a panel and aim its
	 * arrow.
	 */
	public class ViewInfo{
		int index;
		String field;
		
		ViewInfo(int index,String field){
			this.index = index;
			this.field = field;
		}
	}
	
	/**
	 * Tap on a normal or parent tile. Parent tiles (sku, attributes, sub-field) toggle their own
	 * panel and close the others; any other tile closes every panel and toggles its own selection.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		public void onClick(final View v) {
			// A focusable tile is being renamed, so the tap belongs to the text editor.
			if(v.isFocusable()){
				return;
			}
			final FieldData fieldData = (FieldData) v.getTag();
			if(fieldData == null){
				return;
			}
			if(context instanceof Activity){
				if(InputMethodUtil.isSoftShowing((Activity) context)){
					InputMethodUtil.hideInputMethod((Activity) context);
				}
			}
			MyColumn myCol;
			if(TextUtils.equals(fieldData.field, SKU_FIELD)){
				// With the sku display off, the sku tile opens nothing and only closes the
				// attribute panel.
				if(null != skuChildView && showSkuDisplay){
					int visibility = skuChildView.getVisibility();
					visibility = visibility == GONE?VISIBLE:GONE;
					skuChildView.setVisibility(visibility);
					if(null != attrChildView){
						attrChildView.setVisibility(GONE);
					}
				}else if(null != attrChildView){
					attrChildView.setVisibility(GONE);
				}
				for (Map.Entry<String, View> entry : subViewMap.entrySet()) {
					View childView = entry.getValue();
					if(null != childView){
						childView.setVisibility(GONE);
					}
				}
				return;
			}else if(TextUtils.equals(fieldData.field, ATTR_FIELD)){
				if(null != attrChildView){
					int visibility = attrChildView.getVisibility();
					visibility = visibility == GONE?VISIBLE:GONE;
					attrChildView.setVisibility(visibility);
					if(null != skuChildView){
						skuChildView.setVisibility(GONE);
					}
				}else if(null != skuChildView){
					skuChildView.setVisibility(GONE);
				}
				
				for (Map.Entry<String, View> entry : subViewMap.entrySet()) {
					View childView = entry.getValue();
					if(null != childView){
						childView.setVisibility(GONE);
					}
				}
				return;
			}else if(isSubField(fieldData.field)){
				for (Map.Entry<String, View> entry : subViewMap.entrySet()) {
					View childView = entry.getValue();
					if(null == childView) continue;
					if(TextUtils.equals(fieldData.field, entry.getKey())){
						int visibility = childView.getVisibility();
						visibility = visibility == GONE?VISIBLE:GONE;
						childView.setVisibility(visibility);
					}else{
						childView.setVisibility(GONE);
					}
				}
				if(null != skuChildView){
					skuChildView.setVisibility(GONE);
				}
				if(null != attrChildView){
					attrChildView.setVisibility(GONE);
				}
				return;
			}

			if(null != skuChildView){
				skuChildView.setVisibility(GONE);
			}
			if(null != attrChildView){
				attrChildView.setVisibility(GONE);
			}
			for (Map.Entry<String, View> entry : subViewMap.entrySet()) {
				View childView = entry.getValue();
				if(null != childView){
					childView.setVisibility(GONE);
				}
			}

			ArrayList<Column> datasSelect = selectDatas;

			myCol = isSelectedField(fieldData);
			if(null != myCol){
				if(showSkuDisplay && SKU_FIELD.equals(fieldData.field)){
					if(null != selectListener){
						if(SKU_DISPLAY_GROUP_FIELD.equals(skuDisplay)){
							selectListener.onRemove(new FieldData(SKU_DISPLAY_GROUP_FIELD, "分组横排"));
						}
						for(String sku:skuList){
							selectListener.onRemove(new FieldData(sku, ""));
						}
					}
					removeSkuGroup();
				}
				if(showSkuDisplay && ATTR_FIELD.equals(fieldData.field)){
					View viewWithTag = findViewWithTag(3);
					if(null != viewWithTag){
						removeView(viewWithTag);
					}
					if(null != selectListener){
						for (String attr:selectedAttrs) {
							selectListener.onRemove(new FieldData(attr, ""));
						}
					}
					selectedAttrs.clear();
				}
				// The removal callback is posted with the same 80ms-per-position delay used while
				// building.
				if(null != selectListener && (!SKU_FIELD.equals(fieldData.field) || !skuGap)){
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							selectListener.onRemove(fieldData);
							
						}
					}, myCol.time);
				}
				int color;
				// A deselected tile falls back to gray when its field is used elsewhere.
				if(existFields.contains(fieldData.field)){
					v.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_field_gray));
					color = ContextCompat.getColor(context, R.color.color_text_gray);
				}else{
					v.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_normal));
					color = normalColor;
				}
				((TextView)v).setTextColor(color);
				
				// Drops the first column with this field from selectDatas before the badges are
				// renumbered.
				Column removeColumn = null;
				for(int i = 0;i<datasSelect.size();i++){
					Column column = datasSelect.get(i);
					if(fieldData.field.equals(column.field)){
						removeColumn = column;
						break;
					}
				}
				if(null != removeColumn){
					datasSelect.remove(removeColumn);
				}
				updateSelectedViews(v,false);
			}else{
				// Added fields are reported at once and appended to the end of selectDatas, so
				// their badge takes the last number.
				if(null != selectListener && !SKU_FIELD.equals(fieldData.field) && !ATTR_FIELD.equals(fieldData.field)){
					selectListener.onAdd(fieldData);
				}

				v.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_selected));
				((TextView) v).setTextColor(selectColor);

				Column dataInfo = new Column();
				dataInfo.field = fieldData.field;
				dataInfo.caption = fieldData.caption;
				
				addSelectData(dataInfo);
				
				updateSelectedViews(v, true);
				
				showMultipleTips(fieldData.field);
			}
		}
	};
	
	/**
	 * Long press makes the tile editable: it clears focus on the weight view, commits any pending
	 * rename, then focuses this tile, shows the keyboard and puts the cursor at the end; returning
	 * true keeps the click from also firing.
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if(weightView != null){
				weightView.clearFocus();
			}
			saveChangeData();

			// Only normal tiles have this listener, and their tag is the FieldData that
			// saveChangeData reads later.
			focousView = (FinishComposingEditText) v;
			focousView.setFocusable(true);
			focousView.setFocusableInTouchMode(true);
			focousView.requestFocus();
			InputMethodUtil.showInputMethod(context);
			focousView.setCursorVisible(true);
			((FinishComposingEditText)focousView).setSelection(focousView.getText().length());
			return true;
		}
	};
	
	private FieldWeightView weightView;

	public void setWeightView(FieldWeightView weightView) {
		this.weightView = weightView;
	}

	/**
	 * Fields already used by another row. null (the body path sends none) means none.
	 */
	public void setExistFields(ArrayList<String> existFields) {
		this.existFields = existFields == null ? new ArrayList<String>() : existFields;
	}

	/**
	 * Toggles one attribute item. On removal the item leaves selectedAttrs first, so
	 * handleSpecialField sees the new size and clears the parent when none remain; on add
	 * handleSpecialField runs before the item is appended, so a size of 0 marks the first item and
	 * the parent column is added.
	 */
	private OnClickListener attrListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			TextView textView = (TextView) view;
			final FieldData fieldData = (FieldData) textView.getTag();
			if(fieldData == null){
				return;
			}
			if(context instanceof Activity){
				if(InputMethodUtil.isSoftShowing((Activity) context)){
					InputMethodUtil.hideInputMethod((Activity) context);
				}
			}
			if(isSelected(3, fieldData.field)){
				selectedAttrs.remove(fieldData.field);
				if(null != selectListener){
					selectListener.onRemove(fieldData);
				}
				textView.setTextColor(normalColor);
				textView.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_normal));
				handleSpecialField(selectedAttrs,ATTR_FIELD,attrOrderView,false);
			}else{
				if(null != selectListener){
					// Computed before the parent column is added; for the first attribute
					// getSpecialIndex finds no attribute column and returns the total entry count,
					// so the item goes last. Otherwise it goes after the attributes already
					// chosen.
					int index = getAttrIndex();
					selectListener.onAdd(fieldData,index);
				}
				handleSpecialField(selectedAttrs,ATTR_FIELD,attrOrderView,true);
				selectedAttrs.add(fieldData.field);
				textView.setTextColor(selectColor);
				textView.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_selected));
			}
		}
	};

	/**
	 * Same toggle as for attributes, but per sub-field group found by prefix; it does nothing when
	 * that group has no list.
	 */
	private OnClickListener subListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			TextView textView = (TextView) view;
			final FieldData fieldData = (FieldData) textView.getTag();
			if (fieldData == null){
				return;
			}
			if(context instanceof Activity){
				if(InputMethodUtil.isSoftShowing((Activity) context)){
					InputMethodUtil.hideInputMethod((Activity) context);
				}
			}
			String field = getFieldByPrefix(fieldData.field);
			ArrayList<String> selectedSub = selectedSpecialField.get(field);
			if(null == selectedSub){
				return;
			}
			if(selectedSub.contains(fieldData.field)){
				selectedSub.remove(fieldData.field);
				if(null != selectListener){
					selectListener.onRemove(fieldData);
				}
				textView.setTextColor(normalColor);
				textView.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_normal));
				handleSpecialField(selectedSub,field,subOrderViewMap.get(field),false);
			}else{
				if(null != selectListener){
					int index = getSubFieldIndex(field);
					selectListener.onAdd(fieldData,index);
				}
				handleSpecialField(selectedSub,field,subOrderViewMap.get(field),true);
				selectedSub.add(fieldData.field);
				textView.setTextColor(selectColor);
				textView.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_selected));
			}
		}
	};

	/**
	 * Toggles one sku item and reports it either as its own entry (gapped), as the grouped pivot
	 * entry, or through the combined sku field, keeping the sku parent column in step.
	 */
	private OnClickListener skuListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			final FieldData fieldData = (FieldData) view.getTag();
			if(fieldData == null){
				return;
			}
			if(context instanceof Activity){
				if(InputMethodUtil.isSoftShowing((Activity) context)){
					InputMethodUtil.hideInputMethod((Activity) context);
				}
			}
			String sku = fieldData.field;
			Column dataInfo;
			if(isSelected(1, sku)){
				// Dropping the pivot removes the grouped entry when the provider supports sku
				// display.
				if(skuProvider !=null && isPivot(sku) && skuProvider.isSkuDispalyAvailable()){
					if(null != selectListener){
						selectListener.onRemove(new FieldData(SKU_DISPLAY_GROUP_FIELD, "分组横排"));
					}
				}
				skuList.remove(sku);
				// When the last sku goes, the sku parent column is removed from selectDatas.
				if(skuList.size()<=0){
					if(null != skuFieldData){
						dataInfo = new Column();
						dataInfo.field = skuFieldData.field;
						dataInfo.caption = skuFieldData.caption;
						selectDatas.remove(dataInfo);
					}
				}

				view.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_normal));
				((TextView)view).setTextColor(normalColor);
				if(null != selectListener){
					if(skuGap){
						selectListener.onRemove(fieldData);
					}else if(null != skuFieldData){
						FieldData pivotSku = getPivotSku();
						// Without a gap the combined sku field is removed only when no sku is
						// left, or, in grouped mode, when only the pivot is left.
						if((TextUtils.equals(SKU_DISPLAY_GROUP_FIELD, skuDisplay) && pivotSku != null && skuList.contains(pivotSku.field) && skuList.size()<=1) || skuList.size()<=0){
							selectListener.onRemove(skuFieldData);
						}
					}
				}
				handleSpecialField(skuList,SKU_FIELD,skuOrderView,false);
			}else{
				// Runs before the add, so a size of 0 marks the first sku and selects the parent
				// tile and column.
				handleSpecialField(skuList,SKU_FIELD,skuOrderView,true);
				skuList.add(sku);
				view.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_selected));
				((TextView)view).setTextColor(selectColor);
				if(null != selectListener){
					if(skuGap){
						if(TextUtils.equals(SKU_DISPLAY_GROUP_FIELD, skuDisplay) && isPivot(sku)){
							int index = getSkuIndex(true, true,true);
							selectListener.onAdd(new FieldData(SKU_DISPLAY_GROUP_FIELD, "分组横排"), index);
						}else{
							int skuIndex = getSkuIndex(true, true,false);
							selectListener.onAdd(fieldData, skuIndex);
						}
					}else if(null != skuFieldData){
						if(TextUtils.equals(SKU_DISPLAY_GROUP_FIELD, skuDisplay) && isPivot(sku)){
							int index = getSkuIndex(true, true,true);
							selectListener.onAdd(new FieldData(SKU_DISPLAY_GROUP_FIELD, "分组横排"), index);
						}else {
							FieldData pivotSku = getPivotSku();
							// The combined sku field is added only for the first non-pivot sku:
							// size 1 after the add, or 2 when the pivot is already selected in
							// grouped mode.
							if((TextUtils.equals(SKU_DISPLAY_GROUP_FIELD, skuDisplay) && pivotSku != null && skuList.contains(pivotSku.field) && skuList.size()<=2) || skuList.size()<=1){
								int index = getSkuIndex(true, true,false);
								selectListener.onAdd(skuFieldData, index);
							}
						}
					}
				}
				// addSelectData skips the column when contains reports it present, so repeated sku
				// adds keep a single parent column.
				if(null != skuFieldData){
					dataInfo = new Column();
					dataInfo.field = skuFieldData.field;
					dataInfo.caption = skuFieldData.caption;
					addSelectData(dataInfo);
				}
			}
		}
	};
	
	private boolean isPivot(String sku){
		if(TextUtils.equals(sku, pivotSkuKey)){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the pivot as FieldData from the used sku sets, or null when skuDatas is unset or
	 * holds no pivot.
	 */
	private FieldData getPivotSku(){
		if(null == skuDatas){
			return null;
		}
		for (int i=0;i<skuDatas.size();i++) {
			if(isPivot(skuDatas.get(i).getSkukey())){
				return new FieldData(skuDatas.get(i).getSkukey(), skuDatas.get(i).getCaption());
			}
		}
		return null;
	}
	
	/**
	 * Selected list of the first group whose prefix starts the field, or null when no group
	 * matches.
	 */
	private ArrayList<String> getSelectedSubList(String field){
		for (SubFields item:subFields) {
			if(field.startsWith(item.getFieldPrefix())){
				return selectedSpecialField.get(item.getField());
			}
		}
		return null;
	}

	/**
	 * 处理属性/子项的选中
	 * @param selectedDatas 所属选中数据
	 * @param field 所属字段
	 * @param orderView 所属字段的view
	 * @param isAdd true是添加，否则是删除
	 */
	private void handleSpecialField(ArrayList<String> selectedDatas, String field, LabelOrderView orderView, boolean isAdd){
		if(null == selectedDatas){
			return;
		}
		// Every caller reads the size before changing the list on add and after changing it on
		// removal, so 0 means first item added or last item removed.
		int size = selectedDatas.size();

		if(!isAdd){
			if(size == 0){
				// Without a parent tile nothing changes, not even selectDatas.
				if(null != orderView){
					TextView etText;
					if(size == 0){
						Column column = getSpecialColumn(field);
						selectDatas.remove(column);
					}
					etText = orderView.getEditText();
					etText.setTextColor(normalColor);
					etText.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_normal));
					updateSelectedViews(etText,false);
				}
			}
		}else{
			if(size == 0){
				if(null != orderView){
					TextView etText;
					addSelectData(getSpecialColumn(field));
					etText = orderView.getEditText();
					etText.setTextColor(selectColor);
					etText.setBackground(ContextCompat.getDrawable(context, R.drawable.mp_shape_print_field_selected));
					updateSelectedViews(etText,true);
				}
			}
		}
	}
	
	/**
	 * 获取属性插入位置
	 */
	private int getAttrIndex(){
		ArrayList<Column> datasSelect = selectDatas;
		int aindex = 0;
		// With nothing selected the index is 0; otherwise it is the attribute block's start plus
		// the attributes already chosen. Example: start 3 with 2 chosen gives 5.
		if(null != datasSelect && datasSelect.size()>0){
			int cindex = getSpecialIndex(ATTR_FIELD);
			aindex = cindex+selectedAttrs.size();
		}
		return aindex;
	}
	
	/**
	 * 获取子项插入位置
	 * @param field 子项所属字段
	 * @return 子项的索引位置
	 */
	private int getSubFieldIndex(String field){
		ArrayList<Column> datasSelect = selectDatas;
		int sindex = 0;
		// Start of the group's block plus the items already chosen in it, or 0 when nothing is
		// selected.
		if(null != datasSelect && datasSelect.size()>0){
			ArrayList<String> subList = selectedSpecialField.get(field);
			int cindex = getSpecialIndex(field);
			sindex = cindex+(subList!=null?subList.size():0);
		}
		return sindex;
	}
	
	/**
	 * 获取需要插入位置
	 */
	private int getSkuIndex(boolean isAdd,boolean isGap, boolean isPivotAdd){
		// Position for a sku entry among the listener's entries. isAdd false gives the sku block
		// start, plus one when not gapped; isAdd true expects skuList to be updated already and
		// places the new entry after the skus already in the block.
		ArrayList<Column> datasSelect = selectDatas;
		int sindex = 0;
		if(null != datasSelect && datasSelect.size()>0){
			int index = getSpecialIndex(SKU_FIELD);
			if(!isAdd){
				index = isGap?index:index+1;
			}else{
				FieldData pivotSku = getPivotSku();
				if(skuList.size()<1){
					return index;
				}
				// Example outside grouped pivot mode: block start 3 and a skuList of 2 after the
				// add give 3+2-1 = 4.
				if(pivotSku == null || !skuList.contains(pivotSku.field) || !SKU_DISPLAY_GROUP_FIELD.equals(skuDisplay)){
					index = index+skuList.size()-1;
				}else if(isPivotAdd){
					index = isGap?index+skuList.size()-1:index+1;
				}else{
					if(skuList.size()<2){
						return index;
					}else{
						index = index+skuList.size()-1;
					}
				}
			}
			return index;
		}
		return sindex;
	}
	
	private void updateSelectedViews(View view, boolean isSelected){
      //设置顺序等
		if(!showSkuDisplay) return;
		// The view passed in is the tile's edit text, whose parent is the LabelOrderView. After
		// adding or removing the badge, all selected tiles are renumbered 1, 2, … in selectDatas
		// order. Example: [name, price] both selected gives name 1 and price 2; removing name
		// resets it to 0 and price becomes 1.
		LabelOrderView orderView = (LabelOrderView) view.getParent();
		if(orderView == null){
			return;
		}
		if(!isSelected){
			selectedViews.remove(orderView);
			orderView.setOrder(0);
		}else{
			if(!selectedViews.contains(orderView)){
				selectedViews.add(orderView);
			}
		}

		int order = 1;
		for(Column columnData:selectDatas){
			for(LabelOrderView selectedView:selectedViews){
				FieldData fieldData =(FieldData) selectedView.getEditText().getTag();
				if(TextUtils.equals(fieldData.field, columnData.field)){
					selectedView.setOrder(order++);
					break;
				}
			}
		}

	}
	
	/**
	 * Group whose field equals the given one exactly, or null.
	 */
	private SubFields getSubFields(String field){
		for (SubFields item:subFields) {
			if(TextUtils.equals(field, item.getField())){
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Field-to-caption map of every field with the prefix, used to restore captions when groups
	 * are expanded.
	 */
	private HashMap<String, String> getSubFieldCaption(String fieldPrefix){
		HashMap<String,String> captions = new HashMap<>();
		for (FieldData item:fieldDatas) {
			if(null != item && !TextUtils.isEmpty(item.field) && item.field.startsWith(fieldPrefix)){
				captions.put(item.field, item.caption);
			}
		}
		return captions;
	}
	
	/**
	 * 获取子项插入位置
	 * @param field
	 * @return
	 */
	private int getSpecialIndex(String field){
		// Counts the listener entries produced by the columns before the given one: a sub-field
		// parent adds its chosen items, attributes add selectedAttrs, sku adds the sku count when
		// gapped, and any other column adds 1. Example: [name, goodsattr, price] with 2 attributes
		// gives 3 for price. An absent field yields the total.
		ArrayList<Column> datasSelect = selectDatas;
		int index = 0;
		for(Column column:datasSelect){
			if(isSubField(column.field)){
				if(TextUtils.equals(field, column.field)){
					break;
				}
				ArrayList<String> subList = selectedSpecialField.get(column.field);
				if(null != subList){
					index = index+subList.size();
				}
			}else{
				if(TextUtils.equals(field, column.field)){
					break;
				}

				if(TextUtils.equals(column.field, ATTR_FIELD)){
					index = index+selectedAttrs.size();
				}else if(TextUtils.equals(column.field, SKU_FIELD)){
					if(!skuGap){
						if(skuList.contains(pivotSkuKey)&&TextUtils.equals(skuDisplay, SKU_DISPLAY_GROUP_FIELD)){
							// Not gapped: grouped pivot mode yields the grouped entry plus the
							// combined field when other skus exist (2), else 1; otherwise only the
							// combined field counts.
							index = skuList.size()>1?index+2:index+1;
						}else{
							index++;
						}
					}else {
						index = index+skuList.size();
					}
				}else {
					index++;
				}
			}
		}
		return index;
	}
	
	/**
	 * True when the field starts with any group's field, which matches parent columns as well as
	 * fields sharing that start.
	 */
	private boolean isSubField(String field){
		for(SubFields subFields:subFields){
			if(field.startsWith(subFields.getField())){
				return true;
			}
		}
		return false;
	}
	
	private List<SkuSet> skuDatas;
	/**
	 * 获取所有sku
	 */
	private void addSkuData() {
		// Rebuilt on every setData; holds only sku sets flagged as used, and stays empty while the
		// sku display is off.
		skuDatas = new ArrayList<>();
		if(!showSkuDisplay){
			return;
		}
		SkuProvider skuProvider = ((BillPrintProvider)MPPrintManager.getPrintManager().getPrintProvider()).getSkuProvider();
		List<SkuSet> skuSets = skuProvider == null ? new ArrayList<>() : skuProvider.getSkuSet();
		for (SkuSet skuSet : skuSets) {
			if(skuSet.getUsed() == 1){
				skuDatas.add(skuSet);
			}
		}
	}

	/**
	 * Appends unless contains already reports the column.
	 */
	private void addSelectData(Column dataInfo){
		if(!selectDatas.contains(dataInfo)){
			selectDatas.add(dataInfo);
		}
	}

	/**
	 * Commits the caption typed into the tile under edit. An empty entry restores the old caption
	 * and keeps the tile as the edit target; otherwise an existing rename for the field is
	 * overwritten or a new one is appended to changeList, which setChangeList must have set.
	 */
	public void saveChangeData(){
		if(focousView == null){return;}
		focousView.setFocusable(false);
		String newName = focousView.getText().toString().trim();
		FieldData fieldData = (FieldData) focousView.getTag();
		if(TextUtils.isEmpty(newName)){
			focousView.setText(fieldData.caption);
			return;
		}
		FieldCaption isExist = isExistChange(fieldData);
		if(isExist != null){
			isExist.title = newName;
		}else{
			FieldCaption fieldChangeData = new FieldCaption();
			fieldChangeData.field = fieldData.field;
			fieldChangeData.title = newName;
			changeList.add(fieldChangeData);
		}
		focousView.setCursorVisible(false);
		focousView = null;
	}
	/**
	 * First rename entry for the field, or null.
	 */
	private FieldCaption isExistChange(FieldData fieldData){
		for (int i = 0; i < changeList.size(); i++) {
			if(fieldData.field.equals(changeList.get(i).field)){
				return changeList.get(i);
			}
		}
		return null;
	}

	/**
	 * Rebuilds everything: clears views, leaves the view empty when allDatas is null, stores the
	 * pivot and display mode, loads used skus, folds sub-field columns into parents, then builds
	 * the rows. datas must not be null; its entries go into a fresh list.
	 */
	public void setData(List<FieldData> allDatas, List<Column> datas, String pivotSkuKey, String skuDisplay){
		selectDatas = new ArrayList<>();
		removeAllViews();
		if(allDatas == null){return;}
		fieldDatas = allDatas;
		selectDatas.addAll(datas);
		this.pivotSkuKey = pivotSkuKey;
		this.skuDisplay = skuDisplay;
		addSkuData();
		if(selectDatas == null){
			selectDatas = new ArrayList<>();
		}
		handleSelectedDatas();
		initView();
	}
	
	/**
	 * For each group, records the selected fields that start with its prefix, then replaces them
	 * with one parent column at the first one's position. Example: [a, p_x, b, p_y] with prefix p_
	 * and parent P becomes [a, P, b], and P maps to [p_x, p_y].
	 */
	private void handleSelectedDatas(){
		for (SubFields fields : subFields) {
			if(null == fields){
				continue;
			}
			ArrayList<String> fieldList = new ArrayList<>();
			int firstIndex = -1;
			for (int i=0;i<selectDatas.size();i++) {
				Column column = selectDatas.get(i);
				if(column.field.startsWith(fields.getFieldPrefix())){
					if(firstIndex == -1){
						firstIndex = i;
					}
					fieldList.add(column.field);
				}
			}

			// Stored even when empty, so subListener finds a list for any known group.
			selectedSpecialField.put(fields.getField(), fieldList);
			if(fieldList.size()>0){
				if(firstIndex == -1){
					firstIndex = selectDatas.size();
				}
				Column column = getSpecialColumn(fields.getField());
				selectDatas.add(firstIndex,column);

				// The iterator removal skips the parent column just inserted.
				for (Iterator<Column> iterator = selectDatas.iterator(); iterator.hasNext();) {
					Column column2 = iterator.next();
					if(column2.field.startsWith(fields.getFieldPrefix()) && !TextUtils.equals(column2.field, fields.getField())){
						iterator.remove();
					}
				}
			}
		}
	}
	
	/**
	 * 查找一个字符串的前缀字段名
	 */
	private String getFieldByPrefix(String srcStr){
		// Group field of the first group whose prefix starts the string, or null.
		for (SubFields fields : subFields) {
			if(srcStr.startsWith(fields.getFieldPrefix())){
				return fields.getField();
			}
		}
		return null;
	}
	
	/**
	 * Item fields for a panel: prefix matches for a sub-field group, attribute types built as
	 * attrtype_ plus each id from the attribute provider's comma-separated list, or used sku sets
	 * when the sku display is on; empty otherwise.
	 */
	private ArrayList<FieldData> getSpecialFields(String field){
		ArrayList<FieldData> fieldDatas2 = new ArrayList<>();
		if(null == fieldDatas){
			return fieldDatas2;
		}
		
		SubFields subField = getSubFields(field);
		if(null != subField){
			for (FieldData item:fieldDatas) {
				if(null != item && !TextUtils.isEmpty(item.field) && item.field.startsWith(subField.getFieldPrefix())){
					fieldDatas2.add(item);
				}
			}
		}else if(ATTR_FIELD.equals(field)){
			String attrIds = attrProvider.getAttrtypeids();
			if(null != attrIds){
				String[] split = attrIds.split(",");
				for (String item:split) {
					if(!TextUtils.isEmpty(item)){
						fieldDatas2.add(new FieldData("attrtype_"+item, attrProvider.getAttrtypeName(DataFormatUtil.parseInt(item))));
					}
				}
			}
		}else if(SKU_FIELD.equals(field) && showSkuDisplay){
			SkuProvider skuProvider = ((BillPrintProvider)MPPrintManager.getPrintManager().getPrintProvider()).getSkuProvider();
			for(SkuSet skuSet:skuProvider.getSkuSet()){
				if(skuSet.getUsed() == 1){
					fieldDatas2.add(new FieldData(skuSet.getSkukey(), skuSet.getCaption()));
				}
			}
		}
		return fieldDatas2;
	}
	
	/**
	 * Column for a field with its renamed caption, else its caption in fieldDatas, else a null
	 * caption.
	 */
	private Column getSpecialColumn(String field){
		Column column = new Column(field);
		String caption = getCaptionFromChangeArray(field);
		if(TextUtils.isEmpty(caption)){
			for (FieldData item:fieldDatas) {
				if(null != field && !TextUtils.isEmpty(item.field) && TextUtils.equals(item.field, field)){
					caption = item.caption;
					break;
				}
			}
		}
		column.caption = caption;
		return column;
	}
	
	/**
	 * Removes a child tagged 1 and clears skuList; without such a child nothing changes.
	 */
	private void removeSkuGroup(){
		LinearLayout skuView = (LinearLayout) findViewWithTag(1);
		if(null == skuView){
			return;
		}
		removeView(skuView);
		skuList.clear();
	}

	/**
	 * For a field named multiple plus another field's name, shows a toast when that other field
	 * isn't selected. Example: multipleprice checks price and puts price's caption in the toast.
	 */
	private void showMultipleTips(String field){
		String multiple = "multiple";
		if(!field.startsWith(multiple)){
			return;
		}
		field = field.substring(multiple.length(), field.length());
		if(isSelected(0, field)){
			return;
		}
		String caption = getCaptionByField(field);
		ToastUtils.showCenterToast(context, "为了显示准确,请选择"+caption);
	}
	
	/**
	 * Renamed captions refresh the cache first, so a later rename replaces the cached value;
	 * unknown fields give an empty string.
	 */
	private String getCaptionByField(String field) {
		String captionFromChangeArray = getCaptionFromChangeArray(field);
		if(!TextUtils.isEmpty(captionFromChangeArray)){
			fieldMap.put(field, captionFromChangeArray);
		}
		if(fieldMap.containsKey(field)){
			return fieldMap.get(field);
		}
		for (FieldData item:fieldDatas) {
			if(null != item && TextUtils.equals(field, item.field)){
				fieldMap.put(field, item.caption);
				return item.caption;
			}
		}
		return "";
	}
	
	public void setChangeList(ArrayList<FieldCaption> changeList){
		// null becomes an empty list, so saveChangeData can append to it.
		this.changeList = changeList == null?new ArrayList<FieldCaption>():changeList;
	}
	
	public ArrayList<FieldCaption> getChangeList(){
		return changeList;
	}

	/**
	 * Expands each parent column in selectDatas back into its chosen items at the same position,
	 * with captions from fieldDatas. The expansion is done in place, so afterwards selectDatas
	 * holds the items and later calls leave them as they are.
	 */
	public ArrayList<Column> getSelectedFields(){
		for (SubFields fields : subFields) {
			if(null == fields){
				continue;
			}
			
			Column subColumn = new Column(fields.getField());
			if(selectDatas.contains(subColumn)){
				int index = selectDatas.indexOf(subColumn);
				if(index >= 0){
					selectDatas.remove(subColumn);

					HashMap<String, String> subFieldCaption = getSubFieldCaption(fields.getFieldPrefix());
					ArrayList<String> selectedFields = selectedSpecialField.get(fields.getField());
					for(String field:selectedFields){
						Column columnItem = new Column(field);
						columnItem.caption = subFieldCaption.get(field);
						selectDatas.add(index++,columnItem);
					}
				}
			}
		}

		return selectDatas;
	}

	/**
	 * Selected fields in on-screen order, read from the first row only; panels are skipped because
	 * they are not LabelOrderViews.
	 */
	public ArrayList<Column> getSelectedFieldsWithNoOrder(){
		ArrayList<Column> datasNoSku = new ArrayList<>();
		if(getChildCount()>0){
			ViewGroup layout = (ViewGroup) getChildAt(0);
			if(layout.getChildCount()>1){
				FlowLayout allField = (FlowLayout) layout.getChildAt(1);
				for(int i=0;i<allField.getChildCount();i++){
					if(!(allField.getChildAt(i) instanceof LabelOrderView)){
						continue;
					}
					LabelOrderView orderView = (LabelOrderView) allField.getChildAt(i);
					FieldData fieldData = (FieldData) orderView.getEditText().getTag();
					if(null != fieldData && null!=isSelectedField(fieldData)){
						Column column = new Column();
						column.field = fieldData.field;
						column.caption = fieldData.caption;
						datasNoSku.add(column);
					}
				}
			}

		}
		return datasNoSku;
	}
	
	/**
	 * 获取已选择的属性
	 */
	public String getAttr(){
		// Comma-joined selected attributes in the order chosen, or an empty string when none; the
		// trailing comma is cut.
		StringBuilder sBuilder = new StringBuilder();
		for (int i=0;i<selectedAttrs.size();i++) {
			String attr = selectedAttrs.get(i);
			sBuilder.append(attr);
			sBuilder.append(",");
		}
		String skuStr = sBuilder.toString();
		if(skuStr.endsWith(",")){
			skuStr = skuStr.substring(0,skuStr.length()-1);
		}
		return skuStr;
	}
	
	/**
	 * 获取已选择的sku
	 */
	public String getSku(){
		// Comma-joined sku keys, skipping entries equal to pivot. Example: [a, pivot, b] gives
		// a,b.
		StringBuilder sBuilder = new StringBuilder();
		for (int i=0;i<skuList.size();i++) {
			if(SKU_DISPLAY_PIVOT_FIELD.equals(skuList.get(i))){
				continue;
			}
			String sku = skuList.get(i);
			sBuilder.append(sku);
			sBuilder.append(",");
		}
		String skuStr = sBuilder.toString();
		if(skuStr.endsWith(",")){
			skuStr = skuStr.substring(0,skuStr.length()-1);
		}
		return skuStr;
	}
	
	 /**
	  * 存在选中项
	 * @param fieldData
	 * @return
	 */
	private MyColumn isSelectedField(FieldData fieldData){
		 // The delay follows the column's position: position 3 gives 240ms.
		 if(null == selectDatas || null == fieldData){
	            return null;
	        }
		MyColumn myCol = new MyColumn();
	        for(int i = 0;i<selectDatas.size();i++){
	            if(selectDatas.get(i).field.equals(fieldData.field)){
	            	myCol.time = i*80;
	            	myCol.column = selectDatas.get(i);
	                return myCol;
	            }
	        }
	        return null;
	    }

	/**
	 * Call before setData to drop sku panels and type 1 fields.
	 */
	public void setNotShowSkuDisplay() {
		showSkuDisplay = false;
	}
	
	/**
	 * 设置轴位商品
	 */
	public void setPivotSku(String pivotSkuKey, String skuDisplay){
		// Reconciles the listener's entries when the pivot sku or display mode changes, comparing
		// the new arguments with the stored values, which are only overwritten at the end. Without
		// a listener only the stored values change.
		if(null != selectListener){
			int index;
			if(skuList.contains(pivotSkuKey)){
				if(TextUtils.equals(skuDisplay, SKU_DISPLAY_GROUP_FIELD)){
					// Switching pivot while already grouped: drop the old grouped entry and, when
					// gapped, restore the old pivot as a plain sku; then take the new pivot out of
					// its plain form.
					if(TextUtils.equals(this.skuDisplay, SKU_DISPLAY_GROUP_FIELD) && !TextUtils.equals(this.pivotSkuKey, pivotSkuKey)){
							if(skuList.contains(this.pivotSkuKey)){
								selectListener.onRemove(new FieldData(SKU_DISPLAY_GROUP_FIELD,""));
								if(skuGap){
									selectListener.onAdd(getPivotSku());
								}
							}
							if(skuList.contains(pivotSkuKey)){
								if(!skuGap){
									if(skuList.size()<=1 && null != skuFieldData){
										selectListener.onRemove(skuFieldData);
									}
								}else {
									selectListener.onRemove(new FieldData(pivotSkuKey, ""));
								}
							}
					}else{
						// Entering grouped mode: the new pivot stops being a plain entry; without
						// a gap the combined field goes when the pivot was its only sku.
						if(!skuGap){
							if(skuList.size()<=1 && null != skuFieldData){
								selectListener.onRemove(skuFieldData);
							}
						}else {
							selectListener.onRemove(new FieldData(pivotSkuKey, ""));
						}
					}
						
					index = getSkuIndex(true,skuGap,true);
					selectListener.onAdd(new FieldData(SKU_DISPLAY_GROUP_FIELD, "分组横排"),index);
				}else if(TextUtils.equals(this.skuDisplay, SKU_DISPLAY_GROUP_FIELD)){
					selectListener.onRemove(new FieldData(SKU_DISPLAY_GROUP_FIELD, "分组横排"));
					if(skuList.contains(this.pivotSkuKey)){
						if(skuGap){
							selectListener.onAdd(getPivotSku());
						}
					}
					if(!skuGap && null != skuList && skuList.size() == 1){
							index = getSkuIndex(true,skuGap,false);
							selectListener.onAdd(skuFieldData,index);
					}
				}
			}else if(skuList.contains(this.pivotSkuKey) && TextUtils.equals(this.skuDisplay, SKU_DISPLAY_GROUP_FIELD)){
				selectListener.onRemove(new FieldData(SKU_DISPLAY_GROUP_FIELD,""));
				if(skuGap){
					selectListener.onAdd(getPivotSku());
				}else if(null != skuList && skuList.size() == 1){
					index = getSkuIndex(true,skuGap,false);
					selectListener.onAdd(skuFieldData,index);
				}
			}
		}
		this.pivotSkuKey = pivotSkuKey;
		this.skuDisplay = skuDisplay;
	}

	public void setSelectListener(OnSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	/**
	 * Splits a comma list into selectedAttrs; call before setData so the items render selected.
	 */
	public void setSelectedAttrs(String attrs) {
		if(TextUtils.isEmpty(attrs)){
			return;
		}
		String[] tempsku = attrs.split(",");
		Collections.addAll(selectedAttrs, tempsku);
	}

	/**
	 * Splits a comma list into skuList; call before setData so the sku items render selected.
	 */
	public void setSelectedSku(String skuS) {
		if(TextUtils.isEmpty(skuS)){
			return;
		}
		String[] tempsku = skuS.split(",");
		Collections.addAll(skuList, tempsku);
	}

	/**
	 * 设置sku字段间距
	 * @param skuGap true是已设置间距，否则是删除间距
	 * @param source 为0时只记录状态
	 */
	public void setSkuGap(boolean skuGap,int source){
		if(source == 0){
			this.skuGap = skuGap;
			return;
		}
		// Turning the gap on replaces the combined sku field with one entry per sku from the block
		// start, skipping the pivot in grouped mode; turning it off adds the combined field if the
		// sku column is selected and a non-pivot sku exists, then removes every single sku entry.
		// The flag changes last.
		if(skuGap){
			if(null != selectListener){
				selectListener.onRemove(skuFieldData);
				int skuIndex = getSkuIndex(false,true,false);
				for (int i=0;i<skuList.size();i++) {
					if(isPivot(skuList.get(i)) && skuDisplay.equals(SKU_DISPLAY_GROUP_FIELD)){
						continue;
					}
					String sku = skuList.get(i);
					selectListener.onAdd(getSkuFieldDataBySkuKey(sku),skuIndex++);
				}
			}
		}else{
			if(null != selectListener){
				int skuIndex = getSkuIndex(false,true,false);
				if(null != isSelectedField(skuFieldData)){
					if(TextUtils.equals(skuDisplay, SKU_DISPLAY_GROUP_FIELD)){
						if((!skuList.contains(pivotSkuKey) && skuList.size()>0) || skuList.size()>1){
							selectListener.onAdd(skuFieldData,skuIndex);
						}
					}else if(skuList.size()>0){
						selectListener.onAdd(skuFieldData,skuIndex);
					}
				}
				for (int i=0;i<skuList.size();i++) {
					String sku = skuList.get(i);
					selectListener.onRemove(new FieldData(sku, ""));
				}
			}
		}
		this.skuGap = skuGap;
	}
	
	/**
	 * Looks only at the used sku sets loaded by setData; returns null for any other key.
	 */
	public FieldData getSkuFieldDataBySkuKey(String skuKey){
		for (int i=0;i<skuDatas.size();i++) {
			SkuSet skuSet = skuDatas.get(i);
			if(skuKey.equals(skuSet.getSkukey())){
				return new FieldData(skuKey, skuSet.getCaption());
			}
		}
		return null;
	}
	
	/**
	 * 设置控件显示状态
	 * @param fold true是展开该属性或sku配置布局 false是收起所有配置布局
	 * @param field
	 */
	public void openView(boolean fold,String field) {
		if (!fold) {
			if (null != attrChildView) {
				attrChildView.setVisibility(GONE);
			}
			if (null != skuChildView) {
				skuChildView.setVisibility(GONE);
			}
			for (Map.Entry<String, View> entry : subViewMap.entrySet()) {
				View childView = entry.getValue();
				if (null != childView) {
					childView.setVisibility(GONE);
				}
			}
			return;
		}
		
		// sku shows its panel; a field starting with goodsattr shows the attribute panel; a
		// sub-field shows only its own panel; anything else closes all panels and shakes the
		// matching tile.
		if(TextUtils.equals(field, SKU_FIELD)){
			if(null != attrChildView){
				attrChildView.setVisibility(GONE);
			}
			if(null != skuChildView){
				skuChildView.setVisibility(VISIBLE);
			}
			for (Map.Entry<String, View> entry : subViewMap.entrySet()) {
				View childView = entry.getValue();
				if(null != childView){
					childView.setVisibility(GONE);
				}
			}
		}else if(field.startsWith(ATTR_FIELD)){
			if(null != skuChildView){
				skuChildView.setVisibility(GONE);
			}
			if (null != attrChildView) {
				attrChildView.setVisibility(VISIBLE);
			}
			for (Map.Entry<String, View> entry : subViewMap.entrySet()) {
				View childView = entry.getValue();
				if (null != childView) {
					childView.setVisibility(GONE);
				}
			}
		}else if(isSubField(field)){
			if(null != attrChildView){
				attrChildView.setVisibility(GONE);
			}
			if(null != skuChildView){
				skuChildView.setVisibility(GONE);
			}
			for (Map.Entry<String, View> entry : subViewMap.entrySet()) {
				View childView = entry.getValue();
				if(null == childView) continue;
				if(TextUtils.equals(field, entry.getKey())){
					childView.setVisibility(VISIBLE);
				}else{
					childView.setVisibility(GONE);
				}
			}
		}else{
			if (null != attrChildView) {
				attrChildView.setVisibility(GONE);
			}
			if (null != skuChildView) {
				skuChildView.setVisibility(GONE);
			}
			for (Map.Entry<String, View> entry : subViewMap.entrySet()) {
				View childView = entry.getValue();
				if (null != childView) {
					childView.setVisibility(GONE);
				}
			}

			// pickView is null when no tile in any row has this field.
			View pickView = findViewWithField(field);
			ViewUtils.startShakePropertyAnim(pickView, 0.9f, 1.1f, 10, 1200);
		}
	}
	
	/**
	 * Searches the flow layout of each row and caches the first hit by field.
	 */
	private View findViewWithField(String field){
		if(pickViewMap.containsKey(field)){
			return pickViewMap.get(field);
		}
		for(int i=0;i<getChildCount();i++){
			LinearLayout parentGroup = (LinearLayout) getChildAt(i);
			if(parentGroup.getChildCount() >= 2){
				ViewGroup flowLayout = (FlowLayout) parentGroup.getChildAt(1);
				for (int j = 0; j < flowLayout.getChildCount(); j++) {
					View childAt = flowLayout.getChildAt(j);
					if(childAt instanceof LabelOrderView){
						LabelOrderView orderView = (LabelOrderView) childAt;
						FieldData fieldData = (FieldData) orderView.getEditText().getTag();
						if(null != fieldData && TextUtils.equals(field, fieldData.field)){
							pickViewMap.put(field, orderView);
							return orderView;
						}
					}
				}

			}
		}
		return null;
	}

	/**
	 * Searches from the end so the newest rename of a field wins; null when there is no list or no
	 * entry.
	 */
	public String getCaptionFromChangeArray(String fieldName) {
		if(null == changeList){
			return null;
		}
		for (int i = changeList.size()-1; i >= 0; i--) {
			FieldCaption fieldChangeData = changeList.get(i);
			if(fieldName.equals(fieldChangeData.field)){
				return fieldChangeData.title;
			}
		}
		return null;
	}
}
