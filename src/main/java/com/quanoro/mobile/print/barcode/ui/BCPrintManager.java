/*
 * Runs an Android screen for editing a barcode label template. It loads the template from the
 * registered print provider, then shows its elements as draggable views on a canvas. On load and
 * on every page-size change, resetCanvas sizes the canvas to the screen and convertXY moves
 * element positions into canvas pixels. The editing methods all read and write those pixel values
 * in bPrintData; getSaveData converts them back before saveModel stores the template. The selected
 * view is held in currentView, and its tag is the BData it draws. The property fields and popups
 * write to that BData, and results from the field, page and picture screens add to it or change
 * it.
 */
package com.quanoro.mobile.print.barcode.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.barcode.bean.BData;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.barcode.bean.BTruthfulnessDict;
import com.quanoro.mobile.print.barcode.bean.FieldBean;
import com.quanoro.mobile.print.barcode.view.BPCanvas;
import com.quanoro.mobile.print.bill.ui.PrintBaseActivity;
import com.quanoro.mobile.print.imagepicker.ImageUtils;
import com.quanoro.mobile.print.imagepicker.bean.ImageItem;
import com.quanoro.mobile.print.printer.util.DateUtils;
import com.quanoro.mobile.print.provider.BarDataCallback;
import com.quanoro.mobile.print.provider.BarPrintProvider;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.quanoro.mobile.print.utils.GpUtils;
import com.quanoro.mobile.print.utils.ImageTools;
import com.quanoro.mobile.print.utils.InputMethodUtil;
import com.quanoro.mobile.print.utils.UIHelper;
import com.quanoro.mobile.print.utils.pop.ListPopupWindow;
import com.quanoro.mobile.print.view.BlueCheckSwitchButton;
import com.quanoro.mobile.print.view.DragScaleImageView;
import com.quanoro.mobile.print.view.DragScaleTextView;
import com.quanoro.mobile.print.view.DragScaleViewGroup;
import com.quanoro.mobile.print.view.FinishComposingEditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import me.box.plugin.printing.R;

/**
 * 标签管理页面
 */
public class BCPrintManager extends PrintBaseActivity implements View.OnFocusChangeListener, View.OnTouchListener, TextView.OnEditorActionListener {
    /**
     * Drawing surface for the template. setData(bPrintData, dataMap) redraws every element, so any
     * code that changes the element list or an image calls it afterwards.
     */
    private BPCanvas frameLayout;
    private LinearLayout lltPage;//标签页面大小布局
    private TextView tvPageSize;//标签页面大小
    private TextView tvPageSpace;//标签间距
    private TextView tvAdd;//添加字段
    private TextView tvDelete;
    private LinearLayout lltFont;//正文字体布局
    private LinearLayout lltCodeFormat;//条码格式布局
    private LinearLayout lltTitle;//标题
    private LinearLayout lltWidth;//宽
    private LinearLayout lltHeight;//高
    private LinearLayout lltContent;//内容布局
    private LinearLayout lltPrintTitle;//是否打印标题
    private LinearLayout lltProperty;//属性布局
    private LinearLayout lltPicAdd;//添加图片
    private EditText etCodeFormat;//条码格式
    private EditText etFont;//正文字体
    private FinishComposingEditText etTitle;//标题
    private FinishComposingEditText etX;//X轴
    private FinishComposingEditText etY;//Y轴
    private FinishComposingEditText etWidth;//宽
    private FinishComposingEditText etHeight;//高
    private FinishComposingEditText etData;
    private TextView tvType;
    private TextView picAddLocal;
    private TextView picAddNet;
    private BlueCheckSwitchButton checkPrintTitle;
    /**
     * The index of the chosen entry is stored as BData.font, and the selection handler reads it
     * back with fonts[bData.font], so a stored font must stay in the range 0 to 3.
     */
    private String[] fonts = {"正常大小", "只倍宽", "只倍高", "倍高倍宽"};
    /**
     * Unlike fonts, the chosen entry's text itself is stored in BData.codeType.
     */
    private String[] formatList = {"128", "EAN128", "93", "EAN13"};
    /**
     * Template being edited. It is null until the provider's load callback runs. After
     * resetCanvas, its width and height and the positions of its elements are in canvas pixels,
     * not stored units.
     */
    private BPrintData bPrintData;
    /**
     * Sample values keyed by field name, taken from the "data" extra of the launching intent. They
     * fill text and barcode views in the preview and may be null.
     */
    private HashMap<String, Object> dataMap;
    /**
     * The element view that is currently selected, or null after a delete. Its tag is the BData it
     * shows, and most handlers read that tag without checking currentView first.
     */
    private View currentView;//当前View
    private BarPrintProvider barPrintProvider;

    /**
     * Casts the provider held by the MPPrintManager singleton. If some other provider type is
     * registered, this throws a ClassCastException while the activity is being built.
     */
    public BCPrintManager() {
        barPrintProvider = (BarPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
    }

    /**
     * 转换尺寸
     */
    private void convertXY(int width, int height, int type) {
        // Multiplied out, the two factors give canvasWidth / (dict.width * 8), so one stored unit
        // maps to that many pixels. For example, with a label 40 wide there are 320 stored units
        // across; on a 960 px canvas an x of 160 becomes 480 px, half way across.
        float scale = width / bPrintData.width;
        // If the template widths are integer fields, the divisions here truncate. In that case the
        // product only matches the formula above when they divide exactly.
        float scaleValue = (bPrintData.width / bPrintData.truthfulnessDict.width) / 8.0f;
        for (BData item : bPrintData.data) {
            item.x = scale * item.x * scaleValue;
            item.y = scale * item.y * scaleValue;
            // Width and height are scaled only for type 2 (picture). Barcode height is scaled only
            // on the first load (type 0). Text elements keep their sizes.
            if (item.type == 2) {
                item.width = scale * item.width * scaleValue;
                item.height = scale * item.height * scaleValue;
            } else if (item.type == 1) {
                if (type == 0) {
                    item.height = scale * item.height * scaleValue;
                }
                // The lower bound is checked first, so a barcode 160 px or less stays at 160 even
                // on a canvas shorter than 220 px. For example, on a 500 px canvas a 600 px
                // barcode becomes 440.
                if (item.height <= 160) {
                    item.height = 160;
                } else if (item.height >= height - 60) {
                    item.height = height - 60;
                }
            }
        }
        // Once the template size is the canvas size, later passes and getSaveData treat the
        // element values as pixels.
        bPrintData.width = width;
        bPrintData.height = height;
    }

    /**
     * Loads the template asynchronously. A null result becomes a new 40 by 30 template, so
     * resetCanvas always has data to draw.
     */
    private void getData() {
        barPrintProvider.getModelProvider().getBarcodeModel(new BarDataCallback() {
            @Override
            public void onFinish(BPrintData data) {
                super.onFinish(data);
                bPrintData = data;
                if (bPrintData == null) {
                    bPrintData = new BPrintData(40, 30);
                }
                resetCanvas(0);
            }
        });
    }

    /**
     * 获取待保存的数据
     */
    private BPrintData getSaveData() {
        // Builds a new template object, so the pixel values in bPrintData stay as they are and
        // editing can go on after a save.
        BPrintData saveData = new BPrintData();
        saveData.truthfulnessDict = bPrintData.truthfulnessDict;
        saveData.width = bPrintData.width;
        saveData.height = bPrintData.height;
        saveData.version = bPrintData.version;
        saveData.data = new ArrayList<>();
        // This is the inverse of the convertXY factor: stored units per canvas pixel. For example,
        // with a label 40 wide on a 960 px canvas it is 320 / 960, so a 480 px x is saved as 160.
        float value = bPrintData.truthfulnessDict.width * 8 / bPrintData.width;
        for (int i = 0; i < bPrintData.data.size(); i++) {
            BData item = bPrintData.data.get(i).copyData(value);
            saveData.data.add(item);
            // If the template is smaller than one unit in either direction, each copied element is
            // placed at the origin.
            if (saveData.width <1 || saveData.height <1) {
                item.x = 0;
                item.y = 0;
            }
        }
        return saveData;
    }

    /**
     * 重置画布
     */
    private void resetCanvas(int type) {
        // A label size of zero would give a zero or infinite canvas height and scale factor, so 40
        // by 30 is used instead.
        if (bPrintData.truthfulnessDict.width == 0) {
            bPrintData.truthfulnessDict.width = 40;
        }
        if (bPrintData.truthfulnessDict.height == 0) {
            bPrintData.truthfulnessDict.height = 30;
        }
        //拿到等比宽
        int width = UIHelper.getScreenWidth(this) - UIHelper.dip2px(this, 40);
        // Keeps the label's aspect ratio. For example, a 1080 px screen minus 40 dp of margin (120
        // px at 3x density) gives 960 px across; a 40 by 30 label then gets a 720 px high canvas.
        int height = (int) (width * bPrintData.truthfulnessDict.height / bPrintData.truthfulnessDict.width);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.height = height;
        frameLayout.requestLayout();
        // The canvas height has to be worked out first, because convertXY clamps barcode heights
        // against it. type 0 means a first load, and 1 means the sizes were first converted back
        // to stored units by the page-setting result.
        convertXY(width, height, type);
        setPageData();
        frameLayout.setData(bPrintData, dataMap);
    }

    /**
     * Shows label size (height then width) and gap in the header. Only text changes here, so
     * calling it does not move elements.
     */
    private void setPageData() {
        String markSize = DataFormatUtil.getFloatString(bPrintData.truthfulnessDict.height) + "*" + DataFormatUtil.getFloatString(bPrintData.truthfulnessDict.width);
        tvPageSize.setText(Html.fromHtml("<font color = \"#333333\">标签大小: </font><font color = \"#3A6C9A\">" + markSize + "</font>"));
        tvPageSpace.setText(Html.fromHtml("<font color = \"#333333\">标签间距: </font><font color = \"#3A6C9A\">" + bPrintData.truthfulnessDict.space + "</font>"));
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        frameLayout = findViewById(R.id.canvas);
        lltPage = findViewById(R.id.llt_page);
        tvPageSize = findViewById(R.id.page_size);
        tvPageSpace = findViewById(R.id.page_space);
        tvAdd = findViewById(R.id.field_add);
        tvDelete = findViewById(R.id.field_delete);
        lltFont = findViewById(R.id.llt_font);
        lltTitle = findViewById(R.id.llt_title);
        lltContent = findViewById(R.id.llt_data);
        lltPrintTitle = findViewById(R.id.llt_print_title);
        lltPicAdd = findViewById(R.id.llt_picture_add);
        lltWidth = findViewById(R.id.llt_width);
        lltHeight = findViewById(R.id.llt_height);
        lltProperty = findViewById(R.id.llt_property);
        lltCodeFormat = findViewById(R.id.llt_code_format);
        etFont = findViewById(R.id.field_font);
        etCodeFormat = findViewById(R.id.code_format);
        etTitle = findViewById(R.id.field_title);
        etWidth = findViewById(R.id.field_width);
        etHeight = findViewById(R.id.field_height);
        etX = findViewById(R.id.field_x);
        etY = findViewById(R.id.field_y);
        tvType = findViewById(R.id.field_type);
        etData = findViewById(R.id.field_data);
        checkPrintTitle = findViewById(R.id.field_title_print);
        picAddLocal = findViewById(R.id.field_picture_local);
        picAddNet = findViewById(R.id.field_picture_net);
        // The network-picture button is hidden when the provider disables cloud images. It still
        // gets a click listener in setListener.
        if (!barPrintProvider.getModelProvider().isCloudImageEnable()) {
            picAddNet.setVisibility(View.GONE);
        }
    }

    /**
     * 获取字段所对应的数据
     */
    public String getData(String key) {
        // Returns an empty string for an empty key, a missing map or an absent key, so callers can
        // join the result into display text without null checks.
        String value = "";
        if (!TextUtils.isEmpty(key) && dataMap != null) {
            if (dataMap.containsKey(key)) {
                value = dataMap.get(key).toString();
            }
        }
        return value;
    }


    @Override
    protected void initData() {
        super.initData();
        setTopBar("标签打印管理器", "保存");
        // The map arrives from the launching intent. A missing extra leaves it null, which
        // getData(key) handles.
        dataMap = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_bprint_manager_activity);
    }

    /**
     * OK results come from the field picker (101) and the page settings (102). The image picker
     * and the network-image screen report through other result codes, so they are handled in the
     * non-OK branch. Any case that uses break ends with a redraw at the bottom.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            int py = 0;
            switch (requestCode) {
                case 101:
                    ArrayList<FieldBean> fieldList = data.getParcelableArrayListExtra("data");
                    // Each picked field becomes a new element stacked under the previous one,
                    // starting at y 0. Its y is in canvas pixels, like every value in bPrintData
                    // at this point.
                    for (FieldBean item : fieldList) {
                        BData bData = new BData();
                        bData.type = item.type;
                        bData.field = item.field;
                        bData.title = item.name;
                        // py adds up the default view height for each type. For example, if the
                        // heights were 40 and 180, the second new element would start at 40 and
                        // the third at 220.
                        bData.y = py;
                        if (bData.type == 2) {
                            bData.height = 180;
                            bData.width = 180;
                        }
                        if (bData.type == 3) {
                            bData.remark = bData.title;
                        }
                        if (bData.type == 1) {
                            // For a barcode element, field holds the sample barcode value itself,
                            // taken from dataMap, not a field name.
                            bData.field = getData("barCode");
                        }
                        py = py + frameLayout.getChildViewHeight(bData.type);
                        bPrintData.data.add(bData);
                    }
                    break;
                case 102:
                    BTruthfulnessDict dict = data.getParcelableExtra("data");
                    // When the size is unchanged (equals) only the header text is refreshed, and
                    // element positions stay as they are.
                    if (dict != null && !dict.equals(bPrintData.truthfulnessDict)) {
                        // Pixel positions go back to stored units of the old label, so convertXY
                        // maps them onto the new one.
                        float value = bPrintData.truthfulnessDict.width * 8 / bPrintData.width;
                        // Only picture sizes are converted back. Barcode heights stay in pixels
                        // because convertXY does not rescale them when called with type 1, only
                        // clamps them.
                        for (BData item : bPrintData.data) {
                            item.x *= value;
                            item.y *= value;
                            if (item.type == 2) {
                                item.width *= value;
                                item.height *= value;
                            }
                        }
                        bPrintData.truthfulnessDict = dict;
                        resetCanvas(1);
                        return;
                    } else {
                        // This path also runs for a null dict, which replaces the template's size
                        // object.
                        bPrintData.truthfulnessDict = dict;
                        setPageData();
                    }
                    return;
                default:
                    return;
            }
        } else {
            switch (requestCode) {
                case ImageUtils.PICTURE_PICK://图片选择器返回
                    if (data == null) return;
                    ArrayList<ImageItem> mImageList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (mImageList == null || mImageList.size() == 0) return;
                    // The image is decoded at a bound of 200 by 200 and turned to grayscale before
                    // it is stored as a string in the element's image field.
                    Bitmap bitmap = ImageTools.loadBitmap(mImageList.get(0).path, 200, 200);
                    bitmap = GpUtils.toGrayscale(bitmap);
                    if (bitmap == null) return;
                    String imageStr = ImageTools.bitmaptoString(bitmap);
                    // The picture goes to the element that is selected now. The local picker does
                    // not check that it is a picture view.
                    BData bData = (BData) currentView.getTag();
                    if (bData == null) return;
                    bData.image = imageStr;
                    break;
                case 1006:
                    // Accepted only when the screen returns code 1005 and a picture element is
                    // selected.
                    if (resultCode == 1005 && currentView != null && currentView instanceof DragScaleImageView) {
                        String path = data.getStringExtra("path");
                        final BData target = (BData) currentView.getTag();
                        // The download runs off the main thread. target is captured before the
                        // thread starts, so selecting another element meanwhile does not change
                        // which element receives the picture. Any failure is printed and leaves
                        // the element unchanged.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    URL url = new URL(path);
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    Bitmap uBitmap;
                                    try (InputStream in = conn.getInputStream()) {
                                        uBitmap = BitmapFactory.decodeStream(in);
                                    } finally {
                                        conn.disconnect();
                                    }
                                    uBitmap = GpUtils.toGrayscale(uBitmap);
                                    if (uBitmap == null) return;
                                    String uBitmapStr = ImageTools.bitmaptoString(uBitmap);
                                    if (target != null) {
                                        target.image = uBitmapStr;
                                        // The redraw is posted to the UI thread because views
                                        // cannot be touched from the download thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                frameLayout.setData(bPrintData, dataMap);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    return;
                default:
                    return;
            }
        }
        // Reached only by the field-add and local-picture cases. These change bPrintData without
        // touching views, so the canvas is rebuilt from the data.
        frameLayout.setData(bPrintData, dataMap);
    }

    /**
     * Cases that open another screen set intent and requestCode and fall through to the single
     * startActivityForResult call at the end. Popups, delete, local picture and save return early.
     */
    @Override
    protected void onClick(int id) {
        super.onClick(id);
        Intent intent;
        int requestCode;
        if (id == R.id.llt_page) {
            intent = new Intent(this, BCPageSetting.class);
            intent.putExtra("data", bPrintData.truthfulnessDict);
            requestCode = 102;
        } else if (id == R.id.field_add) {
            intent = new Intent(this, BCFieldAdd.class);
            requestCode = 101;
        } else if (id == R.id.field_font) {
            // The popup changes the selected element's font index and resizes its text view at
            // once. It dereferences currentView's tag, so it needs an element selected.
            new ListPopupWindow(this).setAnchorView(etFont).setList(fonts).setListener(new ListPopupWindow.ItemSelectListener() {
                @Override
                public void onItemSelected(View view, int position, String name) {
                    super.onItemSelected(view, position, name);
                    etFont.setText(name);
                    BData bData = (BData) currentView.getTag();
                    bData.font = position;
                    if (currentView instanceof DragScaleTextView) {
                        ((DragScaleTextView) currentView).setWHFont1(position, frameLayout.getTextSize());
                    }
                }
            }).show();
            return;
        } else if (id == R.id.code_format) {
            new ListPopupWindow(this).setAnchorView(etCodeFormat).setList(formatList).setListener(new ListPopupWindow.ItemSelectListener() {
                @Override
                public void onItemSelected(View view, int position, String name) {
                    super.onItemSelected(view, position, name);
                    etCodeFormat.setText(name);
                    BData bData = (BData) currentView.getTag();
                    // The barcode format is stored by name, so the chosen string from formatList
                    // goes straight into the element.
                    bData.codeType = name;
                }
            }).show();
            return;
        } else if (id == R.id.field_delete) {
            // The property panel is hidden even when nothing is selected. Removing by the tag
            // object takes out the exact element shown by the view.
            lltProperty.setVisibility(View.GONE);
            if (currentView != null) {
                BData bData = (BData) currentView.getTag();
                if (bData != null) {
                    bPrintData.data.remove(bData);
                    frameLayout.setData(bPrintData, dataMap);
                }
                currentView = null;
                tvDelete.setVisibility(View.GONE);
            }
            return;
        } else if (id == R.id.field_picture_local) {
            // The picked image comes back through onActivityResult under ImageUtils.PICTURE_PICK.
            ImageUtils instance = ImageUtils.getInstance(BCPrintManager.this.context);
            instance.config(false, false);
            instance.pickSinglePhoto(BCPrintManager.this);
            return;
        } else if (id == R.id.field_picture_net) {
            intent = new Intent(this, BCNetImage.class);
            requestCode = 1006;
        } else if (id == R.id.tv_right) {
            save();
            return;
        } else {
            return;
        }
        // The request code set above decides which onActivityResult case handles the reply.
        BCPrintManager.this.startActivityForResult(intent, requestCode);
    }

    /**
     * Returning false lets the normal Done handling continue after the keyboard is hidden.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodUtil.hideInputMethod(this);
        return false;
    }

    /**
     * Works with onTouch: an edit box is focusable only while it is being edited, and becomes
     * non-focusable again once it loses focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!(view instanceof EditText)) return;
        if (!hasFocus) {
            view.setFocusable(false);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // On a touch-down, most edit boxes become focusable. The data box does so only when the
        // selected element is a remark (type 3), so field values shown there stay read-only. This
        // expects currentView to be set.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //若触摸对象并不是一个编辑框，则跳过
            if (!(view instanceof EditText)) {
                return false;
            }
            EditText editText = (EditText) view;
            BData bData = (BData) currentView.getTag();
            if (editText != etData || bData.type == 3) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
        }
        // Returning false lets the edit box handle the touch normally as well.
        return false;
    }

    @Override
    protected void processLogic() {
        // Starts loading 50 ms later on the UI thread, so getData runs after the views are bound
        // and laid out.
        tvRight.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 50);
    }

    /**
     * 保存按钮
     */
    protected void save() {
        // Saving does nothing until the template has loaded. It also does nothing while the soft
        // keyboard is showing, so the user has to close the keyboard first.
        if (bPrintData == null) return;
        if (InputMethodUtil.isSoftShowing(this)) {
            return;
        }
        setLoading(true);
        // getSaveData converts pixel values back to stored units. onFinish clears the loading
        // state whether the save succeeds or not.
        barPrintProvider.getModelProvider().saveModel(getSaveData(), new BarDataCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
                setLoading(false);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                showToast("模板保存成功");
                // Passes the label size back as this screen's result. The activity stays open.
                setResult(RESULT_OK, new Intent().putExtra("data", bPrintData.truthfulnessDict));
            }
        });
    }

    /**
     * Wires the property editors. Each FinishComposingEditText writes its parsed value to both the
     * selected view's layout params and its BData. The drag listener keeps the editors in step
     * with the canvas the other way round.
     */
    @Override
    protected void setListener() {
        super.setListener();
        lltPage.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        etFont.setOnClickListener(this);
        etCodeFormat.setOnClickListener(this);
        picAddLocal.setOnClickListener(this);
        picAddNet.setOnClickListener(this);
        // The focus and touch listeners together switch each edit box between editable and
        // non-editable, as described at onFocusChange and onTouch.
        etX.setOnFocusChangeListener(this);
        etY.setOnFocusChangeListener(this);
        etTitle.setOnFocusChangeListener(this);
        etWidth.setOnFocusChangeListener(this);
        etHeight.setOnFocusChangeListener(this);
        etData.setOnFocusChangeListener(this);
        etX.setOnTouchListener(this);
        etY.setOnTouchListener(this);
        etTitle.setOnTouchListener(this);
        etWidth.setOnTouchListener(this);
        etHeight.setOnTouchListener(this);
        etData.setOnTouchListener(this);
        frameLayout.setOnClickListener(this);
        lltProperty.setOnClickListener(this);
        etX.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etY.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etWidth.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etHeight.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etData.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etX.setOnEditorActionListener(this);
        etY.setOnEditorActionListener(this);
        etTitle.setOnEditorActionListener(this);
        etWidth.setOnEditorActionListener(this);
        etHeight.setOnEditorActionListener(this);
        etData.setOnEditorActionListener(this);
        // Each finishComposing handler first makes its box non-focusable again, so the box is
        // locked after every edit.
        etX.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                etX.setFocusable(false);
                if (currentView == null) return;
                String value = etX.getText().toString();
                int x = DataFormatUtil.parseInt(value);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentView.getLayoutParams();
                // A text view scaled 2x horizontally has its margin shifted by half its width. For
                // example, x 20 and width 100 give leftMargin 70, while BData keeps the unshifted
                // 20.
                if (currentView instanceof DragScaleTextView && currentView.getScaleX() == 2) {
                    layoutParams.leftMargin = x + currentView.getWidth() / 2;
                } else {
                    layoutParams.leftMargin = x;
                }
                BData bData = (BData) currentView.getTag();
                if (bData != null) {
                    bData.x = x;
                }
            }
        });
        etY.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                etY.setFocusable(false);
                if (currentView == null) return;
                String value = etY.getText().toString();
                int y = DataFormatUtil.parseInt(value);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentView.getLayoutParams();
                if (currentView instanceof DragScaleTextView && currentView.getScaleY() == 2) {
                    layoutParams.topMargin = y + currentView.getHeight() / 2;
                } else {
                    layoutParams.topMargin = y;
                }
                BData bData = (BData) currentView.getTag();
                if (bData != null) {
                    bData.y = y;
                }
            }
        });
        // Only picture elements take a width. Values under 96 are raised to 96 and written back to
        // the box; for example, 50 becomes 96.
        etWidth.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                etWidth.setFocusable(false);
                if (currentView == null) return;
                if (currentView instanceof DragScaleImageView) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentView.getLayoutParams();
                    int width = DataFormatUtil.parseInt(etWidth.getText().toString());
                    if (width < 96) {
                        width = 96;
                        etWidth.setText(String.valueOf(width));
                    }
                    layoutParams.width = width;
                    BData bData = (BData) currentView.getTag();
                    if (bData != null) {
                        bData.width = layoutParams.width;
                    }
                }
            }
        });
        // Covers pictures and barcodes. BData keeps the typed height, raised to at least 96. For a
        // barcode the view itself is 38 px shorter; for example, 120 gives a 120 height in BData
        // and an 82 px layout height.
        etHeight.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                etHeight.setFocusable(false);
                if (currentView == null) return;
                if (currentView instanceof DragScaleImageView || currentView instanceof DragScaleViewGroup) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentView.getLayoutParams();
                    BData bData = (BData) currentView.getTag();
                    if (bData != null) {
                        bData.height = DataFormatUtil.parseInt(etHeight.getText().toString());
                    }
                    int height = DataFormatUtil.parseInt(etHeight.getText().toString());
                    if (height < 96) {
                        height = 96;
                        etHeight.setText(String.valueOf(height));
                        if (bData != null) {
                            bData.height = height;
                        }
                    }
                    //条码显示的高度包含文字高度38px，需减去
                    if (currentView instanceof DragScaleViewGroup) {
                        height = height - 38;
                    }
                    // Only the layout params field changes here, without an explicit requestLayout
                    // call.
                    layoutParams.height = height;
                }
            }
        });
        // An empty title is ignored and the old title is kept. The shown text changes only when
        // the title is printed; a date element (type 4) shows today's date as yyyy-MM-dd after the
        // colon.
        etTitle.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                etTitle.setFocusable(false);
                String text = etTitle.getText().toString();
                if (currentView instanceof DragScaleTextView && !TextUtils.isEmpty(text)) {
                    BData bData = (BData) currentView.getTag();
                    if (bData != null) {
                        bData.title = text;
                        if (bData.isPrintTitle) {
                            ((DragScaleTextView) currentView).setText(text + ":" + (bData.type == 4 ? DateUtils.getTime(System.currentTimeMillis(), "yyyy-MM-dd") : getData(bData.field)));
                        }
                    }
                }
            }
        });
        // Only remark elements (type 3) take free text. Other types, whose data box shows a field
        // value, are ignored.
        etData.setOnFinishComposingListener(new FinishComposingEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                etData.setFocusable(false);
                if (currentView instanceof DragScaleTextView) {
                    BData bData = (BData) currentView.getTag();
                    if (bData != null && bData.type == 3) {
                        bData.remark = etData.getText().toString();
                        ((DragScaleTextView) currentView).setText(etData.getText().toString());
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentView.getLayoutParams();
                        //重置当前的x坐标
                        int x = (int) bData.x;
                        // After the text changes, the margin is set back to the stored x with no
                        // scale offset, as the comment above says.
                        layoutParams.leftMargin = x;
                    }
                }
            }
        });
        // Only field (0) and date (4) text elements respond. Returning when the state already
        // matches makes the setChecked call in the selection handler a no-op, since currentView
        // already points to the new element when it runs.
        checkPrintTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (currentView == null || !(currentView instanceof DragScaleTextView))
                    return;
                BData bData = (BData) currentView.getTag();
                if (bData == null) return;
                if (bData.type != 0 && bData.type != 4)
                    return;
                if (bData.isPrintTitle == b) return;
                bData.isPrintTitle = b;
                String text;
                if (bData.type == 0) {
                    if (bData.isPrintTitle) {
                        text = bData.title + ":" + getData(bData.field);
                    } else {
                        text = getData(bData.field);
                    }
                } else {
                    // A date element with no title is labelled "当前日期", the same default the title
                    // box shows when the element is selected.
                    text = DateUtils.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
                    if (bData.isPrintTitle) {
                        if (TextUtils.isEmpty(bData.title)) {
                            text = "当前日期" + ":" + text;
                        } else {
                            text = bData.title + ":" + text;
                        }
                    }
                }
                ((DragScaleTextView) currentView).setText(text);
            }
        });
        // Canvas callbacks: a tap selects an element and fills the property panel for its type, a
        // drag updates the position, and a pinch on a picture updates its size.
        frameLayout.setDragListener(new BPCanvas.OnDragListener() {
            @Override
            public void onClick(View view, BData bData) {
                // The keyboard is closed and the focused box made non-focusable on every tap, even
                // on the element that is already selected.
                if (InputMethodUtil.isSoftShowing(BCPrintManager.this)) {
                    View focusView = getCurrentFocus();
                    InputMethodUtil.hideInputMethod(BCPrintManager.this);
                    if (focusView != null) {
                        focusView.setFocusable(false);
                    }
                }
                if (view == currentView) return;
                if (tvDelete.getVisibility() != View.VISIBLE) {
                    tvDelete.setVisibility(View.VISIBLE);
                }
                // Removes the selection frame from the previously selected view. There is none
                // when currentView is null.
                if (currentView instanceof DragScaleImageView) {
                    ((DragScaleImageView) currentView).clearFrame();
                } else if (currentView instanceof DragScaleTextView) {
                    ((DragScaleTextView) currentView).clearFrame();
                } else if (currentView instanceof DragScaleViewGroup) {
                    ((DragScaleViewGroup) currentView).clearFrame();
                }
                currentView = view;
                if (lltProperty.getVisibility() != View.VISIBLE) {
                    lltProperty.setVisibility(View.VISIBLE);
                }
                // Positions are shown with two decimals and are in canvas pixels.
                etX.setText(DataFormatUtil.getDecimalFloat(bData.x, 2));
                etY.setText(DataFormatUtil.getDecimalFloat(bData.y, 2));
                // The type decides which property rows are shown: 0 is a print field, 4 the
                // current date, 2 a picture, 1 a barcode, and any other value is treated as a
                // remark.
                switch (bData.type) {
                    case 0:
                        lltWidth.setVisibility(View.GONE);
                        lltHeight.setVisibility(View.GONE);
                        lltPicAdd.setVisibility(View.GONE);
                        lltCodeFormat.setVisibility(View.GONE);
                        lltFont.setVisibility(View.VISIBLE);
                        // Uses the stored font as an index into fonts, so a value outside 0 to 3
                        // would throw here.
                        etFont.setText(fonts[bData.font]);
                        lltTitle.setVisibility(View.VISIBLE);
                        lltPrintTitle.setVisibility(View.VISIBLE);
                        lltContent.setVisibility(View.VISIBLE);
                        tvType.setText("打印字段");
                        etTitle.setText(bData.title);
                        etData.setText(getData(bData.field));
                        etData.setFocusable(false);
                        checkPrintTitle.setChecked(bData.isPrintTitle);
                        break;
                    case 4:
                        lltWidth.setVisibility(View.GONE);
                        lltHeight.setVisibility(View.GONE);
                        lltPicAdd.setVisibility(View.GONE);
                        lltCodeFormat.setVisibility(View.GONE);
                        lltFont.setVisibility(View.VISIBLE);
                        etFont.setText(fonts[bData.font]);
                        lltPrintTitle.setVisibility(View.VISIBLE);
                        lltTitle.setVisibility(View.VISIBLE);
                        lltContent.setVisibility(View.GONE);
                        tvType.setText("当前日期");
                        etTitle.setText(TextUtils.isEmpty(bData.title) ? "当前日期" : bData.title);
                        checkPrintTitle.setChecked(bData.isPrintTitle);
                        break;
                    case 2:
                        lltWidth.setVisibility(View.VISIBLE);
                        lltHeight.setVisibility(View.VISIBLE);
                        lltPicAdd.setVisibility(View.VISIBLE);
                        lltFont.setVisibility(View.GONE);
                        lltCodeFormat.setVisibility(View.GONE);
                        lltTitle.setVisibility(View.GONE);
                        lltContent.setVisibility(View.GONE);
                        lltPrintTitle.setVisibility(View.GONE);
                        tvType.setText("图片");
                        // Picture sizes come from the view's current pixel size, not from BData.
                        etWidth.setText(String.valueOf(view.getWidth()));
                        etHeight.setText(String.valueOf(view.getHeight()));
                        break;
                    case 1:
                        lltWidth.setVisibility(View.GONE);
                        lltHeight.setVisibility(View.VISIBLE);
                        lltCodeFormat.setVisibility(View.VISIBLE);
                        lltFont.setVisibility(View.GONE);
                        lltPicAdd.setVisibility(View.GONE);
                        lltTitle.setVisibility(View.GONE);
                        lltContent.setVisibility(View.GONE);
                        lltPrintTitle.setVisibility(View.GONE);
                        tvType.setText("条码");
                        etCodeFormat.setText(bData.codeType);
                        // Adds back the 38 px text band that the height handler subtracts, so the
                        // box shows the same total height the user typed.
                        etHeight.setText(String.valueOf(view.getHeight() + 38));
                        break;
                    default:
                        lltWidth.setVisibility(View.GONE);
                        lltHeight.setVisibility(View.GONE);
                        lltPicAdd.setVisibility(View.GONE);
                        lltCodeFormat.setVisibility(View.GONE);
                        lltFont.setVisibility(View.VISIBLE);
                        etFont.setText(fonts[bData.font]);
                        lltTitle.setVisibility(View.GONE);
                        lltContent.setVisibility(View.VISIBLE);
                        lltPrintTitle.setVisibility(View.GONE);
                        tvType.setText("备注");
                        // An empty remark shows the placeholder "自定义字段" in the box; that text is
                        // not written to the element.
                        etData.setText(TextUtils.isEmpty(bData.remark) ? "自定义字段" : bData.remark);
                        break;
                }
            }

            // BData keeps the fractional position, while the layout margins take it truncated to
            // whole pixels.
            @Override
            public void onMove(BData bData, float x, float y) {
                etX.setText(DataFormatUtil.getDecimalFloat(x, 2));
                etY.setText(DataFormatUtil.getDecimalFloat(y, 2));
                bData.x = x;
                bData.y = y;
                if (currentView != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentView.getLayoutParams();
                    layoutParams.leftMargin = (int) x;
                    layoutParams.topMargin = (int) y;
                }
            }

            // Only picture views take a size from scaling. Values are stored as floats, the same
            // as the canvas reports them.
            @Override
            public void onScale(BData data, float width, float height) {
                if (!(currentView instanceof DragScaleImageView)) return;
                etWidth.setText(String.valueOf(width));
                etHeight.setText(String.valueOf(height));
                data.width = width;
                data.height = height;
            }
        });
    }
}
