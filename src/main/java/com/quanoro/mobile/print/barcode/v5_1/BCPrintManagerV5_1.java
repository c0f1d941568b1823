/*
 * Label template editor screen: it loads a template through the print provider, lays its elements
 * out on a canvas sized to the paper's aspect ratio, and lets the user insert, drag, resize,
 * retitle, reformat and delete elements before saving. The currently selected element is held in
 * currentView, and its BData tag is the model that the property fields, the canvas callbacks and
 * the reset helpers all write to. Positions and sizes are shown in ruler units, which are the
 * canvas pixels divided by rulerTop.getRulerRate(), while BData stores canvas pixels. Loading runs
 * getData, then resetCanvas, setCanvasInfo and convertXY, then setPageInfo. Saving converts the
 * pixel values back to a width-based scale in getSaveData.
 */
package com.quanoro.mobile.print.barcode.v5_1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.barcode.bean.BData;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.barcode.bean.FieldBean;
import com.quanoro.mobile.print.barcode.ui.BCNetImage;
import com.quanoro.mobile.print.barcode.v5_1.guide.StepGuideCallback;
import com.quanoro.mobile.print.barcode.v5_1.guide.StepGuideHelper;
import com.quanoro.mobile.print.barcode.v5_1.guide.StepGuideObject;
import com.quanoro.mobile.print.barcode.v5_1.menu.BottomMenu;
import com.quanoro.mobile.print.barcode.v5_1.menu.BottomMenus;
import com.quanoro.mobile.print.barcode.v5_1.menu.DataGetter;
import com.quanoro.mobile.print.barcode.v5_1.menu.DataSetter;
import com.quanoro.mobile.print.barcode.v5_1.model.BarcodeFormatTipActivity;
import com.quanoro.mobile.print.barcode.v5_1.view.FrameAble;
import com.quanoro.mobile.print.barcode.v5_1.view.MPMultipleSwitchView;
import com.quanoro.mobile.print.barcode.v5_1.view.RulerView;
import com.quanoro.mobile.print.barcode.view.BPCanvas;
import com.quanoro.mobile.print.imagepicker.ImageUtils;
import com.quanoro.mobile.print.imagepicker.bean.ImageItem;
import com.quanoro.mobile.print.printer.util.CodeFormatUtils;
import com.quanoro.mobile.print.printer.util.DateUtils;
import com.quanoro.mobile.print.provider.BarDataCallback;
import com.quanoro.mobile.print.provider.BarPrintProvider;
import com.quanoro.mobile.print.scan.QRCodeUtil;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.utils.GpUtils;
import com.quanoro.mobile.print.utils.ImageTools;
import com.quanoro.mobile.print.utils.InputMethodUtil;
import com.quanoro.mobile.print.view.DragScaleImageView;
import com.quanoro.mobile.print.view.DragScaleTextView;
import com.quanoro.mobile.print.view.FinishComposingEditText;

import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import me.box.plugin.printing.R;

/**
 * 标签打印编辑页面
 */
@SuppressWarnings("all")
public class BCPrintManagerV5_1 extends PrintBaseUIV5 implements View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * Drawing surface holding one draggable child view per BData; all element views are added to
     * or rebuilt on it.
     */
    private BPCanvas frameLayout;
    /**
     * Vertical ruler whose size is the paper height; its getRulerSize bounds height and top-offset
     * input.
     */
    private RulerView rulerLeft;
    /**
     * Horizontal ruler; its getRulerRate (canvas pixels per ruler unit) converts every displayed
     * value, on both axes, to and from canvas pixels.
     */
    private RulerView rulerTop;
    private View scrollView;
    private ImageView imageKeyboard;
    private ImageView imageDelete;
    private ImageView imageBigger;
    private ImageView imageSmaller;
    /**
     * Values from the intent's "data" extra, keyed by field name; the canvas and getData(String)
     * read element text from it.
     */
    private HashMap<String, Object> dataMap;
    /**
     * Template being edited; null until the provider's callback in getData delivers it, so
     * handlers that touch it guard or rely on that load having happened.
     */
    private BPrintData bPrintData;
    private BarPrintProvider barPrintProvider;
    /**
     * Selected element, or null when none is selected; its tag is the BData that every property
     * edit changes.
     */
    private FrameAble currentView;
    /**
     * Three-tab switch: position 0 inserts elements, 1 shows properties of the selection, 2 shows
     * paper settings.
     */
    private MPMultipleSwitchView switchView;
    private View viewProp;
    private View viewField;
    private View viewPage;
    private View viewPageCustom;
    /**
     * Paper size switch: position 0 is 40 by 30, position 1 is 70 by 30, and position 2 uses the
     * custom width and height fields.
     */
    private MPMultipleSwitchView switchPage;
    private View viewInsertField;
    private View viewInsertText;
    private View viewInsertPicture;
    private View viewInsertBarcode;
    private View viewInsertDate;
    private View imageLeftReduce;
    private View imageLeftPlus;
    private FinishComposingEditText etLeft;
    private View imageTopReduce;
    private View imageTopPlus;
    private FinishComposingEditText etTop;
    private View viewPropFontSize;
    private TextView tvFontSize;
    private View imageFontSize;
    private View viewPropFieldTitle;
    private FinishComposingEditText etFieldTitle;
    private CheckBox cbTitle;
    private View viewPropFieldData;
    private FinishComposingEditText etFieldData;
    private View viewPropBarcodeStyle;
    private TextView tvBarcodeStyle;
    private View imageBarcodeStyle;
    private View viewHeight;
    private View imageHeightReduce;
    private View imageHeightPlus;
    private FinishComposingEditText etHeight;
    private View viewWidth;
    private View imageWidthReduce;
    private View imageWidthPlus;
    private FinishComposingEditText etWidth;
    private View viewCodeFormat;
    private TextView tvCodeFormat;
    private View imageCodeFormat;
    private TextView tvUpload;
    private FinishComposingEditText etCustomHeight;
    private FinishComposingEditText etCustomWidth;
    private TextView tvPageMarginTip;
    private ImageView imagePageMarginReduce;
    private ImageView imagePageMarginPlus;
    private FinishComposingEditText etPageMargin;
    /**
     * Overlay bar with etInput, shown by openKeyBoard for quick text entry on text elements and
     * hidden by handleInputDone.
     */
    private View viewInput;
    private FinishComposingEditText etInput;
    private TextView tvInputSure;
    private View viewPropNone;

    /**
     * Fallback text for custom text elements (type 3), applied whenever their remark would become
     * empty.
     */
    private final String REMARKS_DEFAULT = "自定义文本";
    /**
     * Stays false until setPageInfo first runs, so the custom-size branch of the page switch does
     * not apply the custom fields before they have been filled in.
     */
    private boolean pageChanged = false;
    /**
     * Font choices, indexed by BData.font (0 to 3); doScale jumps straight to index 3 or index 0.
     */
    private String[] fonts = new String[]{"小字体", "宽度放大一倍", "高度放大一倍", "大字体"};
    /**
     * Barcode format codes stored in BData.codeType; the format menu finds the current choice with
     * indexOf.
     */
    private String[] formatList = new String[]{"128", "93", "EAN13"};
    /**
     * Barcode width modes, indexed by BData.printType: 0 sizes the width from the barcode length,
     * 1 uses a width the user enters.
     */
    private String[] printTypes = new String[]{"根据条码长度自动宽度", "手动设置宽度"};

    public BCPrintManagerV5_1() {
        // The global print manager's provider is cast to BarPrintProvider; every model load, save
        // and field list request goes through it.
        barPrintProvider = (BarPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
    }

    @Override
    protected void findAllViewById() {
        // Parent lookups run first; the views below all come from the layout set in
        // loadViewLayout.
        super.findAllViewById();

        frameLayout = findViewById(R.id.canvas);
        rulerLeft = findViewById(R.id.ruler_left);
        rulerTop = findViewById(R.id.ruler_top);
        scrollView = findViewById(R.id.scroll_canvas);
        imageKeyboard = findViewById(R.id.image_keyboard);
        imageDelete = findViewById(R.id.image_delete);
        imageBigger = findViewById(R.id.image_bigger);
        imageSmaller = findViewById(R.id.image_smaller);
        switchView = findViewById(R.id.switch_view);
        viewProp = findViewById(R.id.view_prop);
        viewField = findViewById(R.id.view_field);
        viewPage = findViewById(R.id.view_page);
        viewPageCustom = findViewById(R.id.view_page_custom);
        switchPage = findViewById(R.id.switch_page);
        viewInsertField = findViewById(R.id.insert_field);
        viewInsertText = findViewById(R.id.insert_text);
        viewInsertPicture = findViewById(R.id.insert_picture);
        viewInsertBarcode = findViewById(R.id.insert_barcode);
        viewInsertDate = findViewById(R.id.insert_date);
        imageLeftReduce = findViewById(R.id.image_left_reduce);
        imageLeftPlus = findViewById(R.id.image_left_plus);
        etLeft = findViewById(R.id.et_left);
        imageTopReduce = findViewById(R.id.image_top_reduce);
        imageTopPlus = findViewById(R.id.image_top_plus);
        etTop = findViewById(R.id.et_top);
        viewPropFontSize = findViewById(R.id.view_prop_font_size);
        tvFontSize = findViewById(R.id.tv_font_size);
        imageFontSize = findViewById(R.id.view_font_size);
        viewPropFieldTitle = findViewById(R.id.view_prop_field_title);
        etFieldTitle = findViewById(R.id.et_field_title);
        cbTitle = findViewById(R.id.cb_field_title);
        viewPropFieldData = findViewById(R.id.view_prop_field_data);
        etFieldData = findViewById(R.id.et_field_data);
        viewPropBarcodeStyle = findViewById(R.id.view_prop_barcode_style);
        tvBarcodeStyle = findViewById(R.id.tv_barcode_style);
        imageBarcodeStyle = findViewById(R.id.view_barcode_style);
        viewHeight = findViewById(R.id.view_prop_height);
        imageHeightReduce = findViewById(R.id.image_height_reduce);
        imageHeightPlus = findViewById(R.id.image_height_plus);
        etHeight = findViewById(R.id.et_height);
        viewWidth = findViewById(R.id.view_prop_width);
        imageWidthReduce = findViewById(R.id.image_width_reduce);
        imageWidthPlus = findViewById(R.id.image_width_plus);
        etWidth = findViewById(R.id.et_width);
        viewCodeFormat = findViewById(R.id.view_prop_code_format);
        tvCodeFormat = findViewById(R.id.tv_code_format);
        imageCodeFormat = findViewById(R.id.view_code_format);
        tvUpload = findViewById(R.id.tv_upload);
        etCustomHeight = findViewById(R.id.et_page_custom_height);
        etCustomWidth = findViewById(R.id.et_page_custom_width);
        tvPageMarginTip = findViewById(R.id.tv_page_margin_tip);
        imagePageMarginReduce = findViewById(R.id.image_page_margin_reduce);
        imagePageMarginPlus = findViewById(R.id.image_page_margin_plus);
        etPageMargin = findViewById(R.id.et_page_margin);
        viewInput = findViewById(R.id.view_input);
        etInput = findViewById(R.id.et_input);
        tvInputSure = findViewById(R.id.tv_input_sure);
        viewPropNone = findViewById(R.id.view_prop_none);
    }

    @Override
    protected void initData() {
        // Builds the tab and paper switches, reads the bound field values and disables the toolbar
        // until an element is selected.
        super.initData();
        setTopBar("标签编辑", "保存");
        ArrayList<MPMultipleSwitchView.MPMultipleSwitchData> arrayList = new ArrayList<>();
        int mp_blue = ContextCompat.getColor(context, R.color.mp_color_blue);
        int mp_white = ContextCompat.getColor(context, R.color.mp_color_white);

        // Tab order here fixes the positions the switch listener relies on: insert, properties,
        // paper.
        arrayList.add(new MPMultipleSwitchView.MPMultipleSwitchData("插入", 0, mp_blue, mp_white, ContextCompat.getDrawable(context, R.drawable.mp_shape_switch_unselected_left1), ContextCompat.getDrawable(context, R.drawable.mp_shape_switch_selected_left1)));
        arrayList.add(new MPMultipleSwitchView.MPMultipleSwitchData("属性", 0, mp_blue, mp_white, ContextCompat.getDrawable(context, R.drawable.mp_shape_switch_unselected_center1), ContextCompat.getDrawable(context, R.drawable.mp_shape_switch_selected_center1)));
        arrayList.add(new MPMultipleSwitchView.MPMultipleSwitchData("纸张", 0, mp_blue, mp_white, ContextCompat.getDrawable(context, R.drawable.mp_shape_switch_unselected_right1), ContextCompat.getDrawable(context, R.drawable.mp_shape_switch_selected_right1)));

        switchView.setData(arrayList);

        //初始化纸型大小
        arrayList.clear();
        int color_dark_text = ContextCompat.getColor(context, R.color.color_dark_text);
        Drawable normal = ContextCompat.getDrawable(context, R.drawable.mp_shape_print_edit);
        Drawable selected = ContextCompat.getDrawable(context, R.drawable.mp_shape_print_edit_blue);

        // The labels read height*width, but position 0 stands for width 40 and height 30, and
        // position 1 for width 70 and height 30, as the page switch listener and setPageInfo show.
        arrayList.add(new MPMultipleSwitchView.MPMultipleSwitchData("30*40", 0, color_dark_text, mp_blue, normal, selected));
        arrayList.add(new MPMultipleSwitchView.MPMultipleSwitchData("30*70", 0, color_dark_text, mp_blue, normal, selected));
        arrayList.add(new MPMultipleSwitchView.MPMultipleSwitchData("自定义大小", 0, color_dark_text, mp_blue, normal, selected));

        switchPage.setData(arrayList);
        // Can be null when the extra is absent; getData(String) then returns empty text for every
        // field.
        dataMap = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
        setImageViewEnable(false);
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_bprint_manager_activity_v5_1);
    }

    @Override
    protected void processLogic() {
        // The template is requested after a 50 ms delay posted on a view, so the layout exists
        // before the load starts.
        tvRight.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 50);
    }

    @Override
    protected void setListener() {
        super.setListener();
        imageKeyboard.setOnClickListener(this);
        imageDelete.setOnClickListener(this);
        imageBigger.setOnClickListener(this);
        imageSmaller.setOnClickListener(this);
        // Tab changes hide the keyboard, pick which panel is visible and, on the insert and paper
        // tabs, drop the selection so that property edits cannot reach a hidden element.
        switchView.setSwitchChangedListener(new MPMultipleSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(MPMultipleSwitchView switchView, int currentSwitchPosition, int previousPosition, String data) {
                InputMethodUtil.hideSoftInputFromDialog(context);
                if (currentSwitchPosition == 0) {
                    viewField.setVisibility(View.VISIBLE);
                    viewPropNone.setVisibility(View.GONE);
                    viewProp.setVisibility(View.GONE);
                    viewPage.setVisibility(View.GONE);
                    if (currentView != null) {
                        setImageViewEnable(false);
                        currentView.clearFrame();
                        currentView = null;
                    }
                } else if (currentSwitchPosition == 1) {
                    viewField.setVisibility(View.GONE);
                    viewPage.setVisibility(View.GONE);
                    // The properties tab shows a "nothing selected" panel instead of the property
                    // panel when no element is chosen.
                    if (currentView == null) {
                        viewProp.setVisibility(View.GONE);
                        viewPropNone.setVisibility(View.VISIBLE);
                    } else {
                        viewProp.setVisibility(View.VISIBLE);
                        viewPropNone.setVisibility(View.GONE);
                    }
                } else {
                    viewPropNone.setVisibility(View.GONE);
                    viewField.setVisibility(View.GONE);
                    viewProp.setVisibility(View.GONE);
                    viewPage.setVisibility(View.VISIBLE);
                    if (currentView != null) {
                        currentView.clearFrame();
                        setImageViewEnable(false);
                        currentView = null;
                    }
                }

                // Each tab change turns every property field back to non-focusable, so the next
                // focus needs a new touch.
                setEditTextFocusable();
            }
        });
        // Fixed sizes overwrite the paper dimensions and rebuild the canvas only when a dimension
        // really changed; reselecting the current size does nothing.
        switchPage.setSwitchChangedListener(new MPMultipleSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(MPMultipleSwitchView switchView, int currentSwitchPosition, int previousPosition, String data) {
                // Positions 0 and 1 return early while the template is not loaded yet, because
                // there is no paper to resize.
                if (currentSwitchPosition != 2) {
                    viewPageCustom.setVisibility(View.GONE);
                    if (bPrintData == null) {
                        return;
                    }

                    float width = bPrintData.truthfulnessDict.width;
                    float height = bPrintData.truthfulnessDict.height;

                    if (currentSwitchPosition == 0) {
                        bPrintData.truthfulnessDict.width = 40;
                        bPrintData.truthfulnessDict.height = 30;
                    } else if (currentSwitchPosition == 1) {
                        bPrintData.truthfulnessDict.width = 70;
                        bPrintData.truthfulnessDict.height = 30;
                    }

                    if (bPrintData.truthfulnessDict.width != width || bPrintData.truthfulnessDict.height != height) {
                        // Mode 1 keeps the x positions and scales the vertical values by the
                        // change in canvas height (see convertXY).
                        resetCanvas(1);
                        setPageInfo();
                    }
                } else {
                    viewPageCustom.setVisibility(View.VISIBLE);
                    // Choosing custom applies whatever the width and height fields hold, but only
                    // after setPageInfo has run once.
                    if (pageChanged) {
                        resetPageInfo();
                    }
                }

                setEditTextFocusable();
                InputMethodUtil.hideSoftInputFromDialog(context);
            }
        });
        // The tab listener is registered above, so this initial selection is set after it exists.
        switchView.setCurrentSwitchPosition(0);

        viewInsertField.setOnClickListener(this);
        viewInsertText.setOnClickListener(this);
        viewInsertBarcode.setOnClickListener(this);
        viewInsertPicture.setOnClickListener(this);
        viewInsertDate.setOnClickListener(this);
        imageLeftReduce.setOnClickListener(this);
        imageLeftPlus.setOnClickListener(this);
        imageTopReduce.setOnClickListener(this);
        imageTopPlus.setOnClickListener(this);
        imageWidthReduce.setOnClickListener(this);
        imageWidthPlus.setOnClickListener(this);
        imageHeightReduce.setOnClickListener(this);
        imageHeightPlus.setOnClickListener(this);
        imageBarcodeStyle.setOnClickListener(this);
        imagePageMarginReduce.setOnClickListener(this);
        imagePageMarginPlus.setOnClickListener(this);
        tvPageMarginTip.setOnClickListener(this);
        imageFontSize.setOnClickListener(this);
        imageCodeFormat.setOnClickListener(this);
        tvUpload.setOnClickListener(this);
        tvInputSure.setOnClickListener(this);
        etLeft.setOnFocusChangeListener(this);
        etTop.setOnFocusChangeListener(this);
        etFieldTitle.setOnFocusChangeListener(this);
        etWidth.setOnFocusChangeListener(this);
        etHeight.setOnFocusChangeListener(this);
        etFieldData.setOnFocusChangeListener(this);
        etCustomWidth.setOnFocusChangeListener(this);
        etCustomHeight.setOnFocusChangeListener(this);
        etPageMargin.setOnFocusChangeListener(this);
        // Property fields start out non-focusable; onTouch enables focus on a tap, so the keyboard
        // appears only when the user taps a field.
        etLeft.setOnTouchListener(this);
        etTop.setOnTouchListener(this);
        etFieldTitle.setOnTouchListener(this);
        etWidth.setOnTouchListener(this);
        etHeight.setOnTouchListener(this);
        etFieldData.setOnTouchListener(this);
        etCustomWidth.setOnTouchListener(this);
        etCustomHeight.setOnTouchListener(this);
        etPageMargin.setOnTouchListener(this);
        frameLayout.setOnClickListener(this);
        viewProp.setOnClickListener(this);
        // The Done key only hides the input bar; returning false leaves the editor's default Done
        // handling in place.
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {//键盘完成键
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    viewInput.setVisibility(View.GONE);
                }
                return false;
            }
        });
        etInput.addTextChangedListener(new TextWatcher() {//文本输入监听
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each keystroke in the quick input bar goes straight to the selected element's title
            // or content through setFieldTitle.
            @Override
            public void afterTextChanged(Editable s) {
                if (currentView == null) {
                    return;
                }
                String text = s.toString();
                setFieldTitle(text);
            }
        });
        etLeft.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etTop.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etFieldTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etWidth.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etHeight.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etFieldData.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etCustomWidth.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etCustomHeight.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etPageMargin.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // When composing ends the bar closes and, if a custom text element was emptied, its text
        // falls back to REMARKS_DEFAULT so it keeps visible text.
        etInput.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                handleInputDone();
                if (currentView == null) {
                    return;
                }
                BData bData = (BData) currentView.getTag();
                if (bData == null) {
                    return;
                }
                if (bData.type == 3 && TextUtils.isEmpty(bData.remark)) {
                    bData.remark = REMARKS_DEFAULT;
                    ((DragScaleTextView) currentView).setText(bData.remark);
                }
            }
        });
        // Each property field follows the same pattern: when composing ends, drop focus and apply
        // the typed value to the selection or the page.
        etLeft.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                etLeft.setFocusable(false);
                resetLeft();
            }
        });
        etTop.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                etTop.setFocusable(false);
                resetTop();
            }
        });
        etWidth.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                etWidth.setFocusable(false);
                resetWidth();
            }
        });
        etHeight.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                etHeight.setFocusable(false);
                resetHeight();
            }
        });
        etCustomWidth.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                etCustomWidth.setFocusable(false);
                resetPageInfo();
            }
        });
        etCustomHeight.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                etCustomHeight.setFocusable(false);
                resetPageInfo();
            }
        });
        etPageMargin.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                etPageMargin.setFocusable(false);
                resetPageMargin();
            }
        });
        etFieldTitle.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                etFieldTitle.setFocusable(false);
                String data = etFieldTitle.getText().toString();
                setFieldTitle(data);
            }
        });
        // Only custom text (type 3) takes content from this field; an empty value falls back to
        // REMARKS_DEFAULT before the view text is set.
        etFieldData.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                etFieldData.setFocusable(false);
                if (currentView instanceof DragScaleTextView) { //自定义文本 内容
                    BData bData = (BData) currentView.getTag();
                    if (bData != null && bData.type == 3) {
                        bData.remark = etFieldData.getText().toString();
                        if (TextUtils.isEmpty(bData.remark)) {
                            bData.remark = REMARKS_DEFAULT;
                        }
                        ((DragScaleTextView) currentView).setText(bData.remark);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentView.getLayoutParams();
                        // Resets the stored left margin to bData.x; no new layout is requested
                        // here.
                        layoutParams.leftMargin = (int) bData.x;
                    }
                }
            }
        });
        // Shows or hides the title prefix on field (type 0) and date (type 4) elements; other
        // types ignore the box.
        cbTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (currentView == null) {
                    return;
                }
                if (currentView instanceof DragScaleTextView) { //字段和日期 是否打印标题
                    BData bData = (BData) currentView.getTag();
                    if (bData != null && (bData.type == 0 || bData.type == 4)) {
                        // onClick sets the box from the element's flag when it is selected, so an
                        // unchanged value returns here without rebuilding the text.
                        if (bData.isPrintTitle == b) {
                            return;
                        }
                        bData.isPrintTitle = b;
                        // A field renders as "title:value" or just the value looked up in dataMap
                        // by the field name.
                        if (bData.type == 0) {
                            ((DragScaleTextView) currentView).setText(b ? (bData.title + ":" + getData(bData.field)) : (getData(bData.field)));
                        } else {
                            // A date always shows today's date as yyyy-MM-dd, prefixed by its
                            // title or by the default "当前日期" when the title is empty.
                            String time = DateUtils.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
                            if (b) {
                                if (TextUtils.isEmpty(bData.title)) {
                                    time = "当前日期:" + time;
                                } else {
                                    time = bData.title + ":" + time;
                                }
                            }
                            ((DragScaleTextView) currentView).setText(time);
                        }
                    }
                }
            }
        });
        // Canvas callbacks: a tap selects an element and fills the property panel, a drag updates
        // the position, and a pinch updates the size of image views.
        frameLayout.setDragListener(new BPCanvas.OnDragListener() {
            @Override
            public void onClick(View view, BData bData) {
                // A tap on the canvas hides an open keyboard and makes the focused field
                // non-focusable, which ends its editing before the selection changes.
                if (InputMethodUtil.isSoftShowing(BCPrintManagerV5_1.this)) {
                    View currentFocus = getCurrentFocus();
                    InputMethodUtil.hideInputMethod(BCPrintManagerV5_1.this);
                    if (currentFocus != null) {
                        currentFocus.setFocusable(false);
                    }
                }
                // Tapping the element that is already selected keeps the panel as it is.
                if (view == currentView) {
                    return;
                }
                if (currentView != null) {
                    currentView.clearFrame();
                }
                currentView = (FrameAble) view;
                viewInput.setVisibility(View.GONE);
                // When the properties tab is already active, its panels are shown here; otherwise
                // selecting tab 1 goes through the tab listener.
                if (switchView.getCurrentPosition() == 1) {
                    viewProp.setVisibility(View.VISIBLE);
                    viewPropNone.setVisibility(View.GONE);
                } else {
                    switchView.setCurrentSwitchPosition(1);
                }
                setImageViewEnable(true);
                // Pixel position to ruler units, e.g. x 250 at a rate of 25 shows 10 after
                // rounding to two decimals.
                etLeft.setText(DataFormatUtil.getDecimalFloat(bData.x / rulerTop.getRulerRate(), 2));
                etTop.setText(DataFormatUtil.getDecimalFloat(bData.y / rulerTop.getRulerRate(), 2));
                // Date: font and title rows, with the title defaulting to "当前日期" when empty.
                if (bData.type == 4) { //日期 属性
                    imageKeyboard.setEnabled(true);
                    viewPropFontSize.setVisibility(View.VISIBLE);
                    viewPropFieldData.setVisibility(View.GONE);
                    viewWidth.setVisibility(View.GONE);
                    viewHeight.setVisibility(View.GONE);
                    tvUpload.setVisibility(View.GONE);
                    viewCodeFormat.setVisibility(View.GONE);
                    tvFontSize.setText(fonts[bData.font]);
                    viewPropBarcodeStyle.setVisibility(View.GONE);

                    viewPropFieldTitle.setVisibility(View.VISIBLE);
                    etFieldTitle.setText(TextUtils.isEmpty(bData.title) ? "当前日期" : bData.title);
                    cbTitle.setChecked(bData.isPrintTitle);
                } else if (bData.type != 1 && bData.type != 2) { //字段和文本 属性
                    imageKeyboard.setEnabled(true);
                    viewPropFontSize.setVisibility(View.VISIBLE);
                    viewWidth.setVisibility(View.GONE);
                    viewHeight.setVisibility(View.GONE);
                    tvUpload.setVisibility(View.GONE);
                    viewCodeFormat.setVisibility(View.GONE);
                    viewPropBarcodeStyle.setVisibility(View.GONE);
                    tvFontSize.setText(fonts[bData.font]);
                    if (bData.type != 0) {
                        viewPropFieldData.setVisibility(View.VISIBLE);
                        viewPropFieldTitle.setVisibility(View.GONE);
                        etFieldData.setText(TextUtils.isEmpty(bData.remark) ? "自定义字段" : bData.remark);
                    } else {
                        viewPropFieldData.setVisibility(View.GONE);
                        viewPropFieldTitle.setVisibility(View.VISIBLE);
                        etFieldTitle.setText(bData.title);
                        etFieldData.setText(getData(bData.field));
                        // Bound field values come from dataMap and cannot be typed over; onTouch
                        // also refuses focus on this field for non-text elements.
                        etFieldData.setFocusable(false);
                        cbTitle.setChecked(bData.isPrintTitle);
                    }
                } else if (bData.type == 2) { //图片 属性
                    imageKeyboard.setEnabled(false);
                    viewWidth.setVisibility(View.VISIBLE);
                    viewHeight.setVisibility(View.VISIBLE);
                    tvUpload.setVisibility(View.VISIBLE);

                    viewPropFieldTitle.setVisibility(View.GONE);
                    viewPropFieldData.setVisibility(View.GONE);
                    viewPropFontSize.setVisibility(View.GONE);
                    viewCodeFormat.setVisibility(View.GONE);
                    viewPropBarcodeStyle.setVisibility(View.GONE);

                    etWidth.setText(DataFormatUtil.getDecimalFloat(view.getWidth() / rulerTop.getRulerRate(), 2));
                    etHeight.setText(DataFormatUtil.getDecimalFloat(view.getHeight() / rulerTop.getRulerRate(), 2));
                } else if (bData.type == 1) {
                    imageKeyboard.setEnabled(false);
                    viewPropFontSize.setVisibility(View.GONE);
                    viewPropFieldData.setVisibility(View.GONE);
                    viewWidth.setVisibility(View.GONE);
                    viewHeight.setVisibility(View.VISIBLE);
                    tvUpload.setVisibility(View.GONE);
                    viewPropFieldTitle.setVisibility(View.GONE);
                    viewCodeFormat.setVisibility(View.VISIBLE);
                    tvCodeFormat.setText(CodeFormatUtils.getCodeFormatStr(bData.codeType));
                    tvBarcodeStyle.setText(printTypes[bData.printType]);
                    viewPropBarcodeStyle.setVisibility(View.VISIBLE);
                    etHeight.setText(DataFormatUtil.getDecimalFloat(view.getHeight() / rulerTop.getRulerRate(), 2));
                    if (bData.printType == 1) {
                        viewWidth.setVisibility(View.VISIBLE);
                        etWidth.setText(DataFormatUtil.getDecimalFloat(view.getWidth() / rulerTop.getRulerRate(), 2));
                    }
                }

                setEditTextFocusable();
            }

            @Override
            public void onMove(BData bData, float x, float y) {
                etLeft.setText(DataFormatUtil.getDecimalFloat(x / rulerTop.getRulerRate(), 2));
                etTop.setText(DataFormatUtil.getDecimalFloat(y / rulerTop.getRulerRate(), 2));

                bData.x = x;
                bData.y = y;
                if (currentView != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentView.getLayoutParams();
                    layoutParams.leftMargin = (int) x;
                    layoutParams.topMargin = (int) y;
                }
            }

            @Override
            public void onScale(BData bData, float width, float height) {
                if (!(currentView instanceof DragScaleImageView)) {
                    return;
                }
                etWidth.setText(DataFormatUtil.getDecimalFloat(width / rulerTop.getRulerRate(), 2));
                etHeight.setText(DataFormatUtil.getDecimalFloat(height / rulerTop.getRulerRate(), 2));

                bData.width = width;
                bData.height = height;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentView.getLayoutParams();
                layoutParams.width = (int) width;
                layoutParams.height = (int) height;
            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (!(view instanceof EditText)) {
            return;
        }
        if (!b) {
            view.setFocusable(false);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (view instanceof EditText) {
                EditText et = (EditText) view;
                if (currentView != null) {
                    BData bData = (BData) currentView.getTag();
                    // The content field stays locked unless the selection is custom text (type 3).
                    if (et == etFieldData && (bData.type != 3)) {
                        return false;
                    }
                }
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();
            }
        }
        return false;
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        // Central click dispatch for toolbar buttons, insert actions, the step buttons next to
        // property fields and the save button.
        if (id == R.id.image_keyboard) {
            openKeyBoard();
        } else if (id == R.id.tv_input_sure) {
            handleInputDone();
        } else if (id == R.id.image_delete) {
            deleteField();
        } else if (id == R.id.image_bigger) {
            doScale(true);
        } else if (id == R.id.image_smaller) {
            doScale(false);
        } else if (id == R.id.insert_field) {
            insertField();
        } else if (id == R.id.insert_text) {
            insertText();
        } else if (id == R.id.insert_barcode) {
            insertBarcode();
        } else if (id == R.id.insert_picture || id == R.id.tv_upload) {
            insertPicture();
        } else if (id == R.id.insert_date) {
            insertDate();
        } else if (id == R.id.tv_page_margin_tip) {
            DialogUtil.showHelpDialog(context, R.drawable.mp_page_margin_help);
        } else if (id == R.id.image_page_margin_reduce) {
            // The margin steps down by 1 only while above 0, but resetPageMargin still writes the
            // current field value back to the page.
            float value = DataFormatUtil.parseFloat(etPageMargin.getText().toString());
            if (value > 0) {
                etPageMargin.setText(DataFormatUtil.getDecimalFloat(value - 1, 2));
            }
            resetPageMargin();
        } else if (id == R.id.image_page_margin_plus) {
            float value = DataFormatUtil.parseFloat(etPageMargin.getText().toString());
            etPageMargin.setText(DataFormatUtil.getDecimalFloat(value + 1, 2));
            resetPageMargin();
        } else if (id == R.id.image_left_reduce) {
            float value = DataFormatUtil.parseFloat(etLeft.getText().toString());
            // A left offset at 0 or below returns without applying anything; above it, 1 unit is
            // subtracted and applied.
            if (value > 0) {
                etLeft.setText(DataFormatUtil.getDecimalFloat(value - 1, 2));
            } else {
                return;
            }
            resetLeft();
        } else if (id == R.id.image_left_plus) {
            float value = DataFormatUtil.parseFloat(etLeft.getText().toString());
            // The step up stops once the offset reaches 5 below the ruler width, e.g. on a 40-wide
            // label from 35 upward.
            if (value < rulerTop.getRulerSize() - 5) {
                etLeft.setText(DataFormatUtil.getDecimalFloat(value + 1, 2));
            }
            resetLeft();
        } else if (id == R.id.image_top_reduce) {
            float value = DataFormatUtil.parseFloat(etTop.getText().toString());
            if (value > 0) {
                etTop.setText(DataFormatUtil.getDecimalFloat(value - 1, 2));
            } else {
                return;
            }
            resetTop();
        } else if (id == R.id.image_top_plus) {
            float value = DataFormatUtil.parseFloat(etTop.getText().toString());
            // The top offset step stops 3 below the ruler height.
            if (value < rulerLeft.getRulerSize() - 3) {
                etTop.setText(DataFormatUtil.getDecimalFloat(value + 1, 2));
            }
            resetTop();
        } else if (id == R.id.image_width_reduce) {
            float value = DataFormatUtil.parseFloat(etWidth.getText().toString());
            // No lower bound here: resetWidth clamps the width to at least 6 units.
            etWidth.setText(DataFormatUtil.getDecimalFloat(value - 1, 2));
            resetWidth();
        } else if (id == R.id.image_width_plus) {
            float value = DataFormatUtil.parseFloat(etWidth.getText().toString());
            etWidth.setText(DataFormatUtil.getDecimalFloat(value + 1, 2));
            resetWidth();
        } else if (id == R.id.image_height_reduce) {
            float value = DataFormatUtil.parseFloat(etHeight.getText().toString());
            if (value > 0) {
                etHeight.setText(DataFormatUtil.getDecimalFloat(value - 1, 2));
            } else {
                return;
            }
            resetHeight();
        } else if (id == R.id.image_height_plus) {
            float value = DataFormatUtil.parseFloat(etHeight.getText().toString());
            etHeight.setText(DataFormatUtil.getDecimalFloat(value + 1, 2));
            resetHeight();
        } else if (id == R.id.view_font_size) { //字体大小
            // Font menu for the selected text element; picking one stores the index in the model
            // and resizes the view for the canvas text size.
            BData bData = (BData) currentView.getTag();
            BottomMenu menu = new BottomMenu();
            menu.setTitle("请选择字体大小").setDataList(fonts).setShowCheckButton(true).setSelectedList(bData.font).setDataGetter(new DataGetter() {
                @Override
                public String getItemData(int position) {
                    return fonts[position];
                }
            }).setDataSetter(new DataSetter() {
                @Override
                public void onDataSet(int position, String data) {
                    tvFontSize.setText(data);

                    bData.font = position;
                    if (currentView instanceof DragScaleTextView) {
                        ((DragScaleTextView) currentView).setWHFont1(position, frameLayout.getTextSize());
                    }
                }
            });
            new BottomMenus(this).setData(menu).show(R.id.root);
        } else if (id == R.id.view_barcode_style) { // 条形码 的布局
            // The width-mode menu is bound to image views, which render barcodes.
            DragScaleImageView dragScaleImageView = (DragScaleImageView) currentView;
            BData bData = (BData) dragScaleImageView.getTag();
            BottomMenu menu = new BottomMenu();
            menu.setTitle("请选择条码宽度").setDataList(printTypes).setShowCheckButton(true).setSelectedList(bData.printType).setDataGetter(new DataGetter() {
                @Override
                public String getItemData(int position) {
                    return printTypes[position];
                }
            }).setDataSetter(new DataSetter() {
                @Override
                public void onDataSet(int position, String data) {
                    tvBarcodeStyle.setText(data);
                    bData.printType = position;
                    // Manual width shows the width row with the current pixel width in ruler units
                    // and explains the mode in a dialog.
                    if (position == 1) {
                        dragScaleImageView.setBitmapMode(true);
                        viewWidth.setVisibility(View.VISIBLE);
                        etWidth.setText(DataFormatUtil.getDecimalFloat(bData.width / rulerTop.getRulerRate(), 2));
                        DialogUtil.showTipsDialog(context, Gravity.START, "提示",
                                getResources().getString(R.string.mp_barcode_printtype_tip),
                                "", "我知道了", true, null);
                    } else {
                        viewWidth.setVisibility(View.GONE);
                        // Auto width puts 500 canvas pixels into the field (the same width
                        // insertBarcode starts with) and applies it, e.g. 20 units at a rate of
                        // 25.
                        etWidth.setText(DataFormatUtil.getDecimalFloat(500.0f / rulerTop.getRulerRate(), 2));
                        dragScaleImageView.setBitmapMode(false);
                        resetWidth();
                    }
                }
            });
            new BottomMenus(this).setData(menu).show(R.id.root);
        } else if (id == R.id.view_code_format) {
            BData bData = (BData) currentView.getTag();
            BottomMenu menu = new BottomMenu();
            menu.setTitle("请选择条码格式").setDataList(formatList)
                    .setTitleDrawable(R.drawable.mp_image_wenhao_gray)
                    .setShowCheckButton(true).setSelectedList(Arrays.asList(formatList).indexOf(bData.codeType))
                    .setDataGetter(new DataGetter() {
                        @Override
                        public String getItemData(int position) {
                            return CodeFormatUtils.getCodeFormatStr(formatList[position]);
                        }
                    }).setDataSetter(new DataSetter() {
                @Override
                public void onDataSet(int position, String data) {
                    tvCodeFormat.setText(data);
                    // The image is redrawn only when the format really changes, encoding the
                    // "barCode" value from dataMap at the element's pixel size.
                    if (!TextUtils.equals(bData.codeType, formatList[position])) {
                        bData.codeType = formatList[position];
                        if (currentView instanceof DragScaleImageView) {
                            String text = getData("barCode");
                            ((DragScaleImageView) currentView).setImageBitmap(QRCodeUtil.createQRCode(text, (int) bData.width, (int) bData.height, CodeFormatUtils.getCodeFormat(bData.codeType)));
                        }
                    }
                }


                @Override
                public void onTitleClick() {
                    super.onTitleClick();
                    startActivity(new Intent(context, BarcodeFormatTipActivity.class));
                }
            });
            new BottomMenus(this).setData(menu).show(R.id.root);
        } else if (id == R.id.tv_right) {
            save();
        }
    }

    /**
     * Removes the selection from the model and rebuilds every canvas view with setData rather than
     * removing one child; the property panel falls back to its empty state even when nothing was
     * selected.
     */
    private void deleteField() {
        viewProp.setVisibility(View.GONE);
        viewPropNone.setVisibility(View.VISIBLE);
        if (currentView != null) {
            BData bData = (BData) currentView.getTag();
            if (bData != null) {
                bPrintData.data.remove(bData);
                frameLayout.setData(bPrintData, dataMap);
            }
            currentView = null;

            setImageViewEnable(false);
        }
    }

    /**
     * Scales the selection by one step; its behaviour depends on the kind of view.
     */
    private void doScale(boolean bigger) {
        if (currentView == null) {
            return;
        }
        if (currentView instanceof DragScaleImageView) {
            // An image without bottom text (marked as a QR code) scales both sides by 10%, e.g. 20
            // by 20 becomes 22 by 22 or 18 by 18.
            if (TextUtils.isEmpty(((DragScaleImageView) currentView).getBottomText())) { //表示二维码
                float ratio = bigger ? (float) 1.1 : (float) 0.9;
                float width = DataFormatUtil.parseFloat(etWidth.getText().toString()) * ratio;
                float height = DataFormatUtil.parseFloat(etHeight.getText().toString()) * ratio;
                etWidth.setText(DataFormatUtil.getDecimalFloat(width, 2));
                etHeight.setText(DataFormatUtil.getDecimalFloat(height, 2));
                resetWidth();
            } else {
                // A view with bottom text changes only its height, by 2 units per step.
                int ratio = bigger ? 2 : -2;
                float height = DataFormatUtil.parseFloat(etHeight.getText().toString());
                etHeight.setText(DataFormatUtil.getDecimalFloat(height + ratio, 2));
            }
            // Height is re-applied in both image paths, and resetHeight clamps it to the 6 to
            // ruler height range.
            resetHeight();
        } else if (currentView instanceof DragScaleTextView) {
            // Text jumps straight to the largest (3) or smallest (0) font rather than moving one
            // step.
            int font = bigger ? 3 : 0;
            tvFontSize.setText(fonts[font]);

            ((BData) currentView.getTag()).font = font;
            ((DragScaleTextView) currentView).setWHFont1(font, frameLayout.getTextSize());
        }
    }

    /**
     * The keyboard, delete and scale buttons are enabled only while an element is selected.
     */
    private void setImageViewEnable(boolean enable) {
        imageKeyboard.setEnabled(enable);
        imageDelete.setEnabled(enable);
        imageBigger.setEnabled(enable);
        imageSmaller.setEnabled(enable);
    }

    /**
     * Syncs the paper switch and fields to the loaded page size; any size other than the two fixed
     * ones is shown as custom with its numbers.
     */
    private void setPageInfo() {
        if (bPrintData.truthfulnessDict.width == 40 && bPrintData.truthfulnessDict.height == 30) {
            switchPage.setCurrentSwitchPosition(0);
        } else if (bPrintData.truthfulnessDict.width == 70 && bPrintData.truthfulnessDict.height == 30) {
            switchPage.setCurrentSwitchPosition(1);
        } else {
            switchPage.setCurrentSwitchPosition(2);
            etCustomWidth.setText(DataFormatUtil.getDecimalFloat(bPrintData.truthfulnessDict.width, 2));
            etCustomHeight.setText(DataFormatUtil.getDecimalFloat(bPrintData.truthfulnessDict.height, 2));
        }
        etPageMargin.setText(DataFormatUtil.getDecimalFloat(bPrintData.truthfulnessDict.space, 2));
        pageChanged = true;
    }

    /**
     * A zero paper width or height falls back to 40 or 30 before the canvas is resized, so the
     * aspect ratio division in setCanvasInfo never divides by zero width.
     */
    private void resetCanvas(int mode) {
        if (bPrintData.truthfulnessDict.width == 0) {
            bPrintData.truthfulnessDict.width = 40;
        }
        if (bPrintData.truthfulnessDict.height == 0) {
            bPrintData.truthfulnessDict.height = 30;
        }

        setCanvasInfo(mode);
    }

    /**
     * Applies the custom size fields, clamping each side to 15 to 100 with a toast, e.g. 120
     * becomes 100.
     */
    private void resetPageInfo() {
        if (switchPage.getCurrentPosition() != 2) {
            return;
        }
        float width = DataFormatUtil.parseFloat(etCustomWidth.getText().toString());
        float height = DataFormatUtil.parseFloat(etCustomHeight.getText().toString());
        if (width > 100) {
            etCustomWidth.setText(String.valueOf(100.0f));
            showToast("最大宽度为100mm");
            width = 100;
        } else if (width < 15) {
            etCustomWidth.setText(String.valueOf(15.0f));
            showToast("最小宽度为15mm");
            width = 15;
        }

        if (height > 100) {
            etCustomHeight.setText(String.valueOf(100.0f));
            showToast("最大高度为100mm");
            height = 100;
        } else if (height < 15) {
            etCustomHeight.setText(String.valueOf(15.0f));
            showToast("最小高度为15mm");
            height = 15;
        }

        // An unchanged size skips the rebuild, so re-entering the same numbers leaves element
        // positions alone.
        if (bPrintData.truthfulnessDict.width == width && bPrintData.truthfulnessDict.height == height) {
            return;
        }

        bPrintData.truthfulnessDict.width = width;
        bPrintData.truthfulnessDict.height = height;
        resetCanvas(1);
    }

    private void resetPageMargin() {
        // Margin goes straight into the paper settings with no bounds beyond those of the step
        // buttons.
        bPrintData.truthfulnessDict.space = DataFormatUtil.parseFloat(etPageMargin.getText().toString());
    }

    /**
     * Converts the typed left offset from ruler units to canvas pixels and applies it to the
     * selection.
     */
    private void resetLeft() {
        if (currentView == null) {
            return;
        }
        int left = (int) (rulerTop.getRulerRate() * DataFormatUtil.parseFloat(etLeft.getText().toString()));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentView.getLayoutParams();
        // A text view doubled in width is scaled about its centre, so adding half its width keeps
        // its visible left edge at the entered offset; the model keeps the unshifted value.
        if (currentView instanceof DragScaleTextView && currentView.getScaleX() == 2) { //水平方向放大一倍
            layoutParams.leftMargin = left + currentView.getWidth() / 2;
        } else {
            layoutParams.leftMargin = left;
        }
        BData bData = (BData) currentView.getTag();
        if (bData != null) {
            bData.x = left;
        }
        currentView.requestLayout();
    }

    private void resetTop() {
        if (currentView == null) {
            return;
        }
        // Like resetLeft, but vertical, using the same rulerTop rate and shifting by half the
        // height for text doubled in height.
        int top = (int) (rulerTop.getRulerRate() * DataFormatUtil.parseFloat(etTop.getText().toString()));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentView.getLayoutParams();
        if (currentView instanceof DragScaleTextView && currentView.getScaleY() == 2) { //垂直方向放大一倍
            layoutParams.topMargin = top + currentView.getHeight() / 2;
        } else {
            layoutParams.topMargin = top;
        }
        BData bData = (BData) currentView.getTag();
        if (bData != null) {
            bData.y = top;
        }
        currentView.requestLayout();
    }

    /**
     * Only image views (images and barcodes) have an editable width; text sizes follow the font.
     */
    private void resetWidth() {
        if (currentView == null) {
            return;
        }
        if (currentView instanceof DragScaleImageView) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentView.getLayoutParams();
            float width = DataFormatUtil.parseFloat(etWidth.getText().toString());
            // Width is clamped to 6 up to the ruler width, and the clamped value is written back
            // to the field.
            if (width > rulerTop.getRulerSize()) {
                width = rulerTop.getRulerSize();
                etWidth.setText(DataFormatUtil.getDecimalFloat(width, 2));
            } else if (width < 6) {
                width = 6;
                etWidth.setText(DataFormatUtil.getDecimalFloat(width, 2));
            }
            layoutParams.width = (int) (rulerTop.getRulerRate() * width);
            BData bData = (BData) currentView.getTag();
            if (bData != null) {
                bData.width = layoutParams.width;
            }
            currentView.requestLayout();
        }
    }

    private void resetHeight() {
        if (currentView == null) {
            return;
        }
        if (currentView instanceof DragScaleImageView) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentView.getLayoutParams();
            BData bData = (BData) currentView.getTag();
            float height = DataFormatUtil.parseFloat(etHeight.getText().toString());
            // Height is clamped to 6 up to the ruler height; the rulerTop rate is used because
            // both rulers share one scale.
            if (height > rulerLeft.getRulerSize()) {
                height = rulerLeft.getRulerSize();
                etHeight.setText(DataFormatUtil.getDecimalFloat(height, 2));
            } else if (height < 6) {
                height = 6;
                etHeight.setText(DataFormatUtil.getDecimalFloat(height, 2));
            }
            int hei = (int) (rulerTop.getRulerRate() * height);
            if (bData != null) {
                bData.height = hei;
            }
            layoutParams.height = hei;
            currentView.requestLayout();
        }
    }

    private void getData() {
        // Loads the template asynchronously; a null result becomes a blank 40 by 30 template so
        // the editor always has a page.
        barPrintProvider.getModelProvider().getBarcodeModel(new BarDataCallback() {
            @Override
            public void onFinish(BPrintData bPrintData) {
                super.onFinish(bPrintData);
                BCPrintManagerV5_1.this.bPrintData = bPrintData;
                if (BCPrintManagerV5_1.this.bPrintData == null) {
                    BCPrintManagerV5_1.this.bPrintData = new BPrintData(40, 30);
                }

                // Mode 0 rescales the loaded coordinates from their stored scale to this canvas
                // (see convertXY).
                resetCanvas(0);
                setPageInfo();
            }
        });
    }

    /**
     * Builds the object passed to saveModel: the paper settings object is shared, not copied, and
     * each element is copied by copyData with a scale factor.
     */
    private BPrintData getSaveData() {
        BPrintData bPrintData = new BPrintData();
        bPrintData.truthfulnessDict = this.bPrintData.truthfulnessDict;
        bPrintData.width = this.bPrintData.width;
        bPrintData.height = this.bPrintData.height;
        bPrintData.version = this.bPrintData.version;
        bPrintData.data = new ArrayList<>();

        // Factor from canvas pixels to stored units, e.g. paper width 40 on a 1000 px canvas gives
        // 40 * 8 / 1000 = 0.32, so x 500 is saved as 160.
        float rate = this.bPrintData.truthfulnessDict.width * 8 / this.bPrintData.width;
        for (int i = 0; i < this.bPrintData.data.size(); i++) {
            BData bData = this.bPrintData.data.get(i).copyData(rate);
            bPrintData.data.add(bData);
            // When the stored canvas width or height is below 1, every copied element is placed at
            // 0,0.
            if (bPrintData.width < 1 || bPrintData.height < 1) {
                bData.y = 0;
                bData.x = 0;
            }
        }

        return bPrintData;
    }

    protected void save() {
        if (bPrintData == null) {
            return;
        }
        // Saving is ignored while the soft keyboard is up.
        if (InputMethodUtil.isSoftShowing(this)) {
            return;
        }
        setLoading(true);
        barPrintProvider.getModelProvider().saveModel(getSaveData(), new BarDataCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
                setLoading(false);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                setLoading(false);
                showToast("模板保存成功");
                // On success the caller receives the paper settings under "data" and the screen
                // closes.
                setResult(RESULT_OK, new Intent().putExtra("data", bPrintData.truthfulnessDict));
                finish();
            }
        });
    }

    /**
     * Rescales element geometry to a new canvas size, then records that size as the template's
     * width and height.
     */
    private void convertXY(int width, int height, int mode, float xRate) {
        float frameRate = width / bPrintData.width;
        // In mode 0 the product of frameRate and rate is the new width over paper width times 8,
        // undoing getSaveData: 160 saved on a 40-wide label lands at 160 * 800 / 320 = 400 on an
        // 800 px canvas.
        float rate = bPrintData.width / bPrintData.truthfulnessDict.width / 8;
        for (BData bData : bPrintData.data) {
            if (mode == 0) {
                bData.x = bData.x * frameRate * rate;
                bData.y = bData.y * frameRate * rate;
            } else {
                // In mode 1 the canvas width is unchanged, so only y values scale, by new over old
                // canvas height, e.g. 750 to 428 gives about 0.57.
                bData.y = bData.y * xRate;
            }

            if (bData.type == 2) {
                if (mode == 0) {
                    bData.width = bData.width * frameRate * rate;
                    bData.height = bData.height * frameRate * rate;
                } else {
                    bData.height = bData.height * xRate;
                }
            } else if (bData.type == 1) { // 高不能低于160
                float h = bData.height;
                if (mode == 0) {
                    bData.height = h * frameRate * rate;
                    bData.width = bData.width * frameRate * rate;
                } else {
                    bData.height = h * xRate;
                }
                // Barcode height is kept between 160 and 60 below the canvas height; when the
                // canvas is 220 px or less, the lower bound of 160 wins.
                if (bData.height <= 160 || bData.height >= height - 60) {
                    bData.height = bData.height <= 160 ? 160 : height - 60;
                }
            }
        }

        bPrintData.width = width;
        bPrintData.height = height;
    }

    /**
     * Sizes the canvas to the paper's aspect ratio once the layout has a width, then converts and
     * redraws the elements and offers the guide.
     */
    private void setCanvasInfo(int mode) {
        frameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read before the new height is set, so the height over lastHeight ratio passed to
                // convertXY compares the new and old canvas.
                float lastHeight = frameLayout.getHeight();

                int width = frameLayout.getWidth();
                // Height follows the paper ratio, e.g. a 1000 px width with 40 by 30 paper gives
                // 750 px.
                int height = (int) (width * bPrintData.truthfulnessDict.height / bPrintData.truthfulnessDict.width);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
                layoutParams.height = height;
                frameLayout.requestLayout();

                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rulerLeft.getLayoutParams();
                layoutParams1.height = height;

                // Ruler sizes are truncated to whole units, which also bounds the offsets and
                // sizes typed in.
                rulerLeft.setRulerSize((int) bPrintData.truthfulnessDict.height);
                rulerTop.setRulerSize((int) bPrintData.truthfulnessDict.width);

                convertXY(width, height, mode, height / lastHeight);

                frameLayout.setData(bPrintData, dataMap);
                showGuideDelay();
            }
        }, 100);
    }

    private void setEditTextFocusable() {
        etLeft.setFocusable(false);
        etTop.setFocusable(false);
        etWidth.setFocusable(false);
        etHeight.setFocusable(false);
        etFieldData.setFocusable(false);
        etFieldTitle.setFocusable(false);
        etCustomWidth.setFocusable(false);
        etCustomHeight.setFocusable(false);
        etPageMargin.setFocusable(false);
    }

    /**
     * Shows the quick input bar only for views whose frameable type is 1; images and barcodes are
     * skipped.
     */
    private void openKeyBoard() {
        if (currentView == null) {
            return;
        }
        if (currentView.getFrameableType() != 1) {
            return;
        }
        // Resize mode lets the bar sit above the keyboard; handleInputDone switches back to pan
        // mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        InputMethodUtil.showInputMethod(context);
        viewInput.setVisibility(View.VISIBLE);
        BData bData = (BData) currentView.getTag();
        // Fields and dates edit their title, other text edits its content; null becomes "" so the
        // cursor lands at the end.
        String title = bData.type == 0 || bData.type == 4 ? bData.title : bData.remark;
        if (title == null) {
            title = "";
        }
        etInput.setText(title);
        etInput.requestFocus();
        etInput.setSelection(title.length());
    }

    private void handleInputDone() {
        viewInput.setVisibility(View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Applies quick-input text to the selection: the title for fields and dates, the content for
     * other text types.
     */
    private void setFieldTitle(String data) {
        if (currentView == null) {
            return;
        }
        if (currentView.getFrameableType() != 1) {
            return;
        }
        BData bData = (BData) currentView.getTag();
        if (bData == null) {
            return;
        }
        if (bData.type == 0 || bData.type == 4) {
            bData.title = data;
            // The canvas text changes only when the title is printed; otherwise only the model and
            // the title field change.
            if (bData.isPrintTitle) {
                String text = data + ":";
                text = text + (bData.type == 0 ? getData(bData.field) : DateUtils.getTime(System.currentTimeMillis(), "yyyy-MM-dd"));
                ((DragScaleTextView) currentView).setText(text);
            }
            etFieldTitle.setText(data);
        } else {
            etFieldData.setText(data);
            bData.remark = data;
            ((DragScaleTextView) currentView).setText(data);
        }
    }

    /**
     * Offers the provider's field list for multi-selection and adds one element per chosen field,
     * stacked from the top.
     */
    private void insertField() {
        if (!checkDataSize()) {
            return;
        }
        ArrayList<FieldBean> list = ((BarPrintProvider) MPPrintManager.getPrintManager().getPrintProvider()).getModelProvider().getFieldList();
        BottomMenu menu = new BottomMenu();
        menu.setDataList(list).setSingleMode(false).setShowCheckButton(true).
                setTitle("绑定字段").setDataGetter(new DataGetter() {
            @Override
            public String getItemData(int position) {
                return list.get(position).name;
            }
        }).setDataSetter(new DataSetter() {
            @Override
            public void onDataSet(ArrayList<Integer> positionList) {
                if (positionList.size() == 0 || bPrintData == null) {
                    return;
                }
                int top = 0;
                for (Integer position : positionList) {
                    FieldBean fieldBean = list.get(position);

                    BData bData = new BData();
                    bData.type = fieldBean.type;
                    bData.field = fieldBean.field;
                    bData.title = fieldBean.name;

                    int height = frameLayout.getChildViewHeight(bData.type);
                    // Elements stack by the canvas height of their type and restart at 0 when the
                    // next would pass the bottom, e.g. heights of 60 on a 150 px canvas give y 0,
                    // 60, then 0.
                    if (top + height > bPrintData.height) { // 超出画布高度则从顶部重新排列
                        top = 0;
                    }
                    bData.y = top;
                    top = top + height;
                    bPrintData.data.add(bData);
                }
                frameLayout.setData(bPrintData, dataMap);
                insertSuccess();
            }
        });

        new BottomMenus(this).setData(menu).show(R.id.root);
    }

    /**
     * Adds a custom text element carrying the default text and then opens the quick input for it.
     */
    private void insertText() {
        if (currentView != null) {
            currentView.clearFrame();
        }
        if (!checkDataSize()) {
            return;
        }
        BData bData = new BData();
        bData.type = 3;
        bData.field = "";
        bData.remark = REMARKS_DEFAULT;
        bData.title = REMARKS_DEFAULT;
        bPrintData.data.add(bData);
        frameLayout.addRemarkView(bData);
        insertSuccess();
        openKeyBoard();
    }

    /**
     * Picture source menu: the local album uses the image picker and the cloud library opens
     * BCNetImage with request 1006; the third choice does nothing.
     */
    private void insertPicture() {
        if (!checkDataSize()) {
            return;
        }
        String[] ops = new String[]{"本地相册", "云端图库", "取消"};
        BottomMenu menu = new BottomMenu();
        menu.setDataList(ops).setTitle("上传图片").setDataGetter(new DataGetter() {
            @Override
            public String getItemData(int position) {
                return ops[position];
            }
        }).setDataSetter(new DataSetter() {
            @Override
            public void onDataSet(int position, String data) {
                if (position == 0) {
                    ImageUtils imageUtils = ImageUtils.getInstance(context);
                    imageUtils.config(false, false);
                    imageUtils.pickSinglePhoto(BCPrintManagerV5_1.this);
                } else if (position == 1) {
                    startActivityForResult(new Intent(BCPrintManagerV5_1.this, BCNetImage.class), 1006);
                }
            }
        });

        new BottomMenus(this).setData(menu).show(R.id.root);
    }

    /**
     * With no target it adds a new 180 by 180 px image element; with a target it replaces the
     * target's image string and rebuilds the canvas.
     */
    private void addPictureData(String data, FrameAble target) {
        if (this.bPrintData == null || this.bPrintData.data == null) {
            return;
        }
        new FieldBean("", "图片", 2);
        if (target == null) {
            BData bData = new BData();
            bData.type = 2;
            bData.field = "";
            bData.title = "图片";
            bData.image = data;
            bData.height = 180;
            bData.width = 180;
            bPrintData.data.add(bData);
            frameLayout.addView(bData);
        } else {
            ((BData) target.getTag()).image = data;
            frameLayout.setData(bPrintData, dataMap);
        }
        insertSuccess();
    }

    /**
     * The barcode encodes the "barCode" value from dataMap and starts at 500 by 200 canvas pixels.
     */
    private void insertBarcode() {
        if (!checkDataSize()) {
            return;
        }
        BData bData = new BData();
        bData.type = 1;
        bData.field = getData("barCode");
        bData.title = "条码标签";
        bData.width = 500;
        bData.height = 200;
        bPrintData.data.add(bData);
        frameLayout.addView(bData);
        insertSuccess();
    }

    private void insertDate() {
        if (!checkDataSize()) {
            return;
        }
        BData bData = new BData();
        bData.type = 4;
        bData.field = "";
        bData.title = "当前日期";
        bPrintData.data.add(bData);
        frameLayout.addView(bData);
        insertSuccess();
    }

    private void insertSuccess() {
        showToast("插入成功");
    }

    /**
     * At most 20 elements; also refuses while no template is loaded.
     */
    private boolean checkDataSize() {
        if (bPrintData != null && bPrintData.data != null) {
            if (bPrintData.data.size() >= 20) {
                showToast("最多添加20个元素");
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first picked photo is loaded at the 200 by 200 bound given here, converted to
        // grayscale and stored as a string, replacing the selected element's image if one is
        // selected.
        if (requestCode == ImageUtils.PICTURE_PICK) {
            if (data == null) {
                return;
            }
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images == null || images.size() == 0) {
                return;
            }
            Bitmap bitmap = GpUtils.toGrayscale(ImageTools.loadBitmap(images.get(0).path, 200, 200));
            if (bitmap == null) {
                return;
            }
            String memcachedata = ImageTools.bitmaptoString(bitmap);
            addPictureData(memcachedata, currentView);
        } else if (requestCode == 1006) {
            // The cloud library returns a path only with result code 1005; other results are
            // ignored.
            if (resultCode == 1005) {
                final String path = data.getStringExtra("path");
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // The selection is captured before the download, so the image goes to the element
                // selected when the result arrived.
                final FrameAble target = currentView;
                // Network loading runs on a worker thread and the model update is posted back to
                // the UI thread; any failure is printed and dropped.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(path);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            Bitmap bitmap;
                            try (InputStream is = conn.getInputStream()) {
                                bitmap = BitmapFactory.decodeStream(is);
                            } finally {
                                conn.disconnect();
                            }
                            bitmap = GpUtils.toGrayscale(bitmap);
                            if (bitmap == null) {
                                return;
                            }
                            final String data = ImageTools.bitmaptoString(bitmap);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addPictureData(data, target);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Returns the bound value for a key as text, or "" for an empty key, no map or a missing key.
     */
    public String getData(String data) {
        String d = "";
        if (!TextUtils.isEmpty(data) && dataMap != null && dataMap.containsKey(data)) {
            d = dataMap.get(data).toString();
        }
        return d;
    }

    private void showGuide() {
        // Only finishing the guide is recorded, under "guide_barprint"; skipping it records
        // nothing.
        StepGuideCallback stepGuideCallback = new StepGuideCallback() {
            @Override
            public void onNext() {

            }

            @Override
            public void onPre() {

            }

            @Override
            public void onFinish() {
                if (barPrintProvider.getConditionProvider() != null) {
                    barPrintProvider.getConditionProvider().saveGuide("guide_barprint");
                }
            }

            @Override
            public void onSkip() {

            }
        };
        ArrayList<StepGuideObject> arrayList = new ArrayList<>();
        arrayList.add(new StepGuideObject(scrollView, "这是标签预览区，查看您编辑的标签样式", stepGuideCallback));
        arrayList.add(new StepGuideObject(scrollView, "点击“商品名称”您可以\n1、随意拖动位置\n2、调整大小", stepGuideCallback));
        arrayList.add(new StepGuideObject(imageKeyboard, "点击这里，可以弹出键盘", true, 0, stepGuideCallback));
        arrayList.add(new StepGuideObject(imageDelete, "点击这里，可以删除", true, 0, stepGuideCallback));
        arrayList.add(new StepGuideObject(imageBigger, "点击这里，可以放大", true, 0, stepGuideCallback));
        arrayList.add(new StepGuideObject(imageSmaller, "点击这里，可以缩小", true, 0, stepGuideCallback));
        arrayList.add(new StepGuideObject(viewField, "在这里，您可以根据需要绑定配置显示字段、插入文本、图片、条码、日期", false, 1, stepGuideCallback));

        StepGuideHelper stepGuideHelper = new StepGuideHelper(this, arrayList);
        stepGuideHelper.startGuide(R.id.root);
    }

    /**
     * Each canvas setup calls this, and the guide shows after 100 ms only while the condition
     * provider still reports it as due.
     */
    private void showGuideDelay() {
        if (barPrintProvider.getConditionProvider() == null) {
            return;
        }
        if (barPrintProvider.getConditionProvider().showGuide("guide_barprint")) {
            frameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            }, 100);
        }
    }
}
