/*
 * Lets the user lay out text, QR codes and pictures on a square canvas, then flattens them into
 * one white-backed image for a print model. initData sizes the canvas and, when a column is passed
 * in, restores its items scaled to this canvas. The toolbar and the drag listener add, resize,
 * move and edit items through currentView and the GraphicData tag on each child view. Saving
 * builds a GraphicBean and a merged image file, uploads picked pictures and then the merged image,
 * and finishes with the bean and url once every counted upload has returned. The float preview
 * instead builds a copied model on a new thread and hands it to goPreview.
 */
package com.quanoro.mobile.print.bill.ui.graphic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.ui.PrintModelManager;
import com.quanoro.mobile.print.bill.ui.UIWithFloatWindow;
import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.bill.ui.utils.BitmapCacheUtils;
import com.quanoro.mobile.print.imagepicker.ImageUtils;
import com.quanoro.mobile.print.imagepicker.bean.ImageItem;
import com.quanoro.mobile.print.imagepicker.ui.ImageGridActivity;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.ImageProvider;
import com.quanoro.mobile.print.provider.IntentProvider;
import com.quanoro.mobile.print.provider.defaults.DefaultProviderBuilder;
import com.quanoro.mobile.print.scan.QRCodeUtil;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.utils.ImageTools;
import com.quanoro.mobile.print.utils.InputMethodUtil;
import com.quanoro.mobile.print.utils.UIHelper;
import com.quanoro.mobile.print.view.DragScaleImageView;
import com.quanoro.mobile.print.view.DragScaleTextView;
import com.quanoro.mobile.print.view.DragScaleViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import me.box.plugin.printing.R;

/**
 * 图文混排
 */
public class GraphicManager extends UIWithFloatWindow {
    /**
     * Each child view of the canvas carries its GraphicData as its tag; saving, previewing and the
     * resize buttons read and update those tags rather than the views' own state.
     */
    private GraphicCanvas frameLayout;
    private TextView tvScan, tvText, tvPicture, tvDelete, tvBigger, tvSmaller, tvDeleteAll, tvSave;
    /**
     * Fixed name for the preview image, so each preview overwrites the same file, while save()
     * writes under a new random name each time.
     */
    String previewImageName = "print_float_preview_image.jpg";/*预览图片名称*/

    /*扫码扫描服务*/
    private IntentProvider scanProvider;
    /*图片上传服务*/
    private ImageProvider imageProvider;

    /**
     * Set once in initData to the smaller of the screen's width and height, each less 80 dp as
     * converted by dip2px, and height gets the same value, so the canvas is square. For example,
     * if dip2px returns 240 on a 1080 by 1920 screen, w is 840, h is 1680 and both fields become
     * 840. It is the merged bitmap's width and the reference for rescaling a saved layout.
     */
    private float width; /*GraphicCanvas宽度*/
    private float height; /*GraphicCanvas高度*/

    /*当前操作的view*/
    private View currentView;

    /*还没有返回地址的图片上传数*/
    private int uploadCount;
    /*合并图片上传后，等其余图片上传返回再执行的保存*/
    private Runnable finishTask;

    /**
     * Nothing happens on an empty canvas, so the screen stays open. Each save names its merged
     * file with a new random UUID, so saves do not overwrite one another's file.
     */
    private void save() {
        if (frameLayout.getChildCount() == 0) {
            return;
        }
        String fileName = UUID.randomUUID().toString() + ".png";
        final GraphicBean graphicBean = buildGraphicBean(fileName, true);
        // The path must match the folder and name that buildGraphicBean used to save the merged
        // image. The screen finishes only when this upload returns a non-empty url, and each
        // picked image's upload has returned one too.
        tvRight.postDelayed(() -> uploadImage(BitmapCacheUtils.PRINT_IMAGE_PATH_HOST + File.separator + fileName, graphicBean, null), 100L);
    }

    /**
     * setListener dereferences every one of these fields, so they must be bound before listeners
     * are attached.
     */
    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        frameLayout = findViewById(R.id.canvas);
        tvScan = findViewById(R.id.scan);
        tvText = findViewById(R.id.text);
        tvPicture = findViewById(R.id.picture);
        tvDelete = findViewById(R.id.delete);
        tvBigger = findViewById(R.id.bigger);
        tvSmaller = findViewById(R.id.smaller);
        tvDeleteAll = findViewById(R.id.delete_all);
        tvSave = findViewById(R.id.save);
    }

    @Override
    protected void initData() {
        super.initData();

        setTopBar("添加图文混排", "保存");

        int w = UIHelper.getScreenWidth(this) - UIHelper.dip2px(context, 80.0F);
        int h = UIHelper.getScreenHeight(this) - UIHelper.dip2px(context, 80.0F);
        width = Math.min(h, w);
        height = Math.min(h, w);
        // The square size is applied by a task posted 50 ms later, which replaces the width and
        // height in the canvas's existing FrameLayout params.
        frameLayout.postDelayed(() -> {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
            params.height = (int) (height);
            params.width = (int) (width);
            frameLayout.setLayoutParams(params);
        }, 50L);

        /*修改*/
        final Column column = getIntent().getParcelableExtra("data");
        // A Column in the "data" extra means an existing item is being edited; without one the
        // screen adds a new item, and the delete-all button is hidden.
        if (null != column) {
            if (column.type == 5 || column.type == 6) {
                // This is posted after the resize task with the same delay, so it runs after the
                // canvas has been given its size. A column without a bean leaves the canvas empty.
                frameLayout.postDelayed(() -> {
                    GraphicBean graphicBean = column.graphicBean;
                    if (null == graphicBean) return;
                    // The saved bean's width is the canvas width at save time, so dividing by this
                    // ratio maps the saved layout onto this canvas. For example, a bean 1000 wide
                    // on an 800 canvas gives scale 1.25, moving x 100 to 80 and text size 50 to
                    // 40; the text size is truncated to an int. The passed column's GraphicData
                    // objects are changed in place.
                    float scale = graphicBean.width / width;
                    for (GraphicData data : graphicBean.graphicData) {
                        data.x = data.x / scale;
                        data.y = data.y / scale;
                        data.width = data.width / scale;
                        data.height = data.height / scale;
                        data.textsize = (int) (data.textsize / scale);
                    }
                    frameLayout.setData(column.graphicBean.graphicData);
                }, 50L);
            } else {
                //点码打印或图片
                GraphicData graphicData = new GraphicData();
                // Line type 3 becomes a QR code (type 1) and any other line type a picture (type
                // 2). Keeping the line type in bitmaptype matters later: only pictures whose
                // bitmaptype is 0 are uploaded when saving. Zero width and height make
                // buildGraphicBean fall back to the view's measured size.
                graphicData.type = column.lineType == 3 ? 1 : 2;
                graphicData.bitmaptype = column.lineType;
                graphicData.height = 0;
                graphicData.width = 0;
                graphicData.data = column.field;
                graphicData.y = 20.0F;
                graphicData.x = 20.0F;
                frameLayout.setData(graphicData);
            }
        } else {
            tvDeleteAll.setVisibility(View.GONE);
        }

        //获取图片上传服务
        BillPrintProvider printProvider = (BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
        // Without a print provider, imageProvider stays null and every later upload attempt only
        // shows an error tip, so saving cannot reach doFinish.
        if (printProvider != null) {
            imageProvider = printProvider.getImageProvider();
        }

        //获取扫码服务
        scanProvider = DefaultProviderBuilder.buildDefaultScanIntentProvider(context);
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        floatTitle = "预览";
        setContentView(R.layout.mp_activity_print_graphic_manager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 101 matches the scan launch in onClick. Only the first scanned string
        // becomes a QR code; a null or empty list adds nothing.
        if (requestCode == 101 && resultCode == scanProvider.getResultCode()) {
            ArrayList<String> scan = scanProvider.resultToStringList(0, data);
            if (null != scan && scan.size() > 0) {
                addQrCode(scan.get(0));
            }
        } else if (requestCode == ImageUtils.PICTURE_PICK && resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
            if (null == data) {
                return;
            }
            // Only the first picked image is added, even if several are returned; a missing intent
            // or empty list adds nothing.
            ArrayList<ImageItem> resultList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (null == resultList || resultList.size() == 0) {
                return;
            }
            addBitmap(resultList.get(0).path);
        }
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        if (id == R.id.scan) {
            startActivityForResult(scanProvider.getIntent(), 101);
        } else if (id == R.id.picture) {
            ImageUtils utils = ImageUtils.getInstance(context);
            utils.config(false, false);
            utils.pickSinglePhoto(this);
        } else if (id == R.id.text) {
            /*文本*/
            DialogUtil.showInputDialog(context, 1, "添加文本", "请输入文本内容", new DialogUtil.DialogListener() {
                @Override
                public void onSure(String text) {
                    super.onSure(text);
                    addText(text);
                    InputMethodUtil.hideSoftInputFromDialog(context);
                }
            });
        } else if (id == R.id.delete) {
            /*删除*/
            if (null == currentView) {
                return;
            }
            // Removing the view also removes its GraphicData from what save and preview collect,
            // since both walk the canvas children.
            frameLayout.removeView(currentView);
        } else if (id == R.id.bigger) {
            /*变大*/
            if (null == currentView) {
                return;
            }
            GraphicData data = (GraphicData) currentView.getTag();
            if (null == data) {
                return;
            }
            // Text items grow by 6 px of text size and store the new size in textsize; their
            // layout size is not changed.
            if (data.type == 0) {
                TextView textView = (TextView) currentView;
                int size = (int) textView.getTextSize() + 6;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                data.textsize = size;
                return;
            }

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) currentView.getLayoutParams();
            int width, height;
            // An explicit positive size grows by 10 percent; otherwise, as for zero or the
            // negative wrap and match constants, the measured size is used. For example, 200 by
            // 150 becomes 220 by 165, truncated to ints. Growth has no upper bound.
            if (params.width > 0 && params.height > 0) {
                width = (int) (params.width + params.width * 0.1d);
                height = (int) (params.height + params.height * 0.1d);
            } else {
                int w = currentView.getMeasuredWidth();
                int h = currentView.getMeasuredHeight();
                width = (int) (w + w * 0.1d);
                height = (int) (h + h * 0.1d);
            }

            params.width = width;
            params.height = height;
            currentView.setLayoutParams(params);
            data.width = width;
            data.height = height;
        } else if (id == R.id.smaller) {
            /*变小*/
            if (null == currentView) {
                return;
            }
            GraphicData data = (GraphicData) currentView.getTag();
            if (null == data) {
                return;
            }
            if (data.type == 0) {
                TextView textView = (TextView) currentView;
                int size = (int) textView.getTextSize() - 6;
                // Text never shrinks below 26 px: a 30 px text asks for 24 and gets 26.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, 26));
                data.textsize = Math.max(size, 26);
                return;
            }

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) currentView.getLayoutParams();
            int width, height;
            if (params.width > 0 && params.height > 0) {
                width = (int) (params.width - params.width * 0.1d);
                height = (int) (params.height - params.height * 0.1d);
            } else {
                int w = currentView.getMeasuredWidth();
                int h = currentView.getMeasuredHeight();
                width = (int) (w - w * 0.1d);
                height = (int) (h - h * 0.1d);
            }
            // Each side is floored at 100 separately, so 105 by 300 shrinks to 94 by 270 and is
            // kept as 100 by 270, which can change the aspect ratio.
            params.width = Math.max(width, 100);
            params.height = Math.max(height, 100);

            currentView.setLayoutParams(params);
            data.width = params.width;
            data.height = params.height;

        } else if (id == R.id.delete_all) {
            /*删除所有*/
            DialogUtil.showTipsDialog(context, "确定执行删除操作?", "取消", "确定", new DialogUtil.DialogListener() {
                @Override
                public void onSure() {
                    super.onSure();
                    // The result carries only the delete code and no intent data.
                    setResult(PrintModelManager.RESULT_CODE_DELETE);
                    finish();
                }
            });
        } else if (id == R.id.save || id == R.id.tv_right) {
            /*保存*/
            save();
        }
    }

    @Override
    protected void processLogic() {
        //do nothing
    }

    @Override
    public void saveModel() {
        super.saveModel();
        save();
    }

    @Override
    protected void onFloatClick() {
        // Loading is shown on the main thread, then the model, including the merged preview file,
        // is built and passed to goPreview on a new thread; when modelData is null, goPreview
        // receives null.
        setLoading(true);
        new Thread(() -> {
            PrintModelData printModelData = buildModel();
            goPreview(printModelData);
        }).start();
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvScan.setOnClickListener(this);
        tvText.setOnClickListener(this);
        tvPicture.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvBigger.setOnClickListener(this);
        tvSmaller.setOnClickListener(this);
        tvDeleteAll.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        frameLayout.setDragListener(new GraphicCanvas.OnDragListener() {
            @Override
            public void onClick(View view, GraphicData data) {
                // Tapping the selected view again is ignored; tapping another clears the old
                // selection's frame and makes the tapped view the target of delete and resize.
                if (view == currentView) return;
                clearViewFrame();
                currentView = view;
            }

            @Override
            public void onLongClick(View view, GraphicData data) {
                // Only text views can be edited by long press; the dialog starts with the current
                // text, and empty input leaves both the tag and the view unchanged.
                if (!(view instanceof DragScaleTextView)) return;
                /*编辑文本*/
                DialogUtil.showInputDialog(context, "添加文本", data.data, new DialogUtil.DialogListener() {
                    @Override
                    public void onSure(String text) {
                        super.onSure(text);
                        if (TextUtils.isEmpty(text)) return;
                        data.data = text;
                        ((DragScaleTextView) view).setText(text);
                    }
                });
            }

            @Override
            public void onMove(GraphicData data, float x, float y) {
                // The position is always stored in the dragged item's data, but the margins
                // written are those of currentView, the last tapped view, and no layout is touched
                // when none is selected.
                data.x = x;
                data.y = y;
                if (null == currentView) {
                    return;
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) currentView.getLayoutParams();
                params.leftMargin = (int) x;
                params.topMargin = (int) y;
            }

            @Override
            public void onScale(GraphicData data, float width, float height) {
                // Only image views take scale gestures; text and QR code views keep their size
                // here.
                if (!(currentView instanceof DragScaleImageView)) {
                    return;
                }
                data.width = width;
                data.height = height;

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) currentView.getLayoutParams();
                params.width = (int) width;
                params.height = (int) height;
            }
        });
    }

    /**
     * 清除当前所选view的边框
     */
    private void clearViewFrame() {
        // A selection frame is cleared only on the three drag-scale view types; any other view is
        // left as it is.
        if (null == currentView) return;
        if (currentView instanceof DragScaleImageView) {
            ((DragScaleImageView) currentView).clearFrame();
        } else if (currentView instanceof DragScaleTextView) {
            ((DragScaleTextView) currentView).clearFrame();
        } else if (currentView instanceof DragScaleViewGroup) {
            ((DragScaleViewGroup) currentView).clearFrame();
        }
    }

    /**
     * 创建打印model数据
     */
    private PrintModelData buildModel() {
        // Returns null when there is no model to copy. Source 5, the default, puts the item in the
        // header list and any other source in the footer list. A non-negative modelIndex replaces
        // the item at that position, which must exist in the chosen list, while -1 appends it. The
        // lists are then joined header, body, footer and replace the copy's ItemList; for example,
        // source 5 with index 2 replaces header item 2.
        if (null == modelData) return null;

        int index = getIntent().getIntExtra("modelIndex", -1);
        PrintModelData model = modelData.copyData();


        // The bean is built without uploads, and the merged image is written under the fixed
        // preview name that the item's Fields points to.
        GraphicBean graphicBean = buildGraphicBean(previewImageName, false);

        //生成列表数据
        ModelItem item = new ModelItem();
        int type = getIntent().getIntExtra("source", 5);
        item.Source = type;
        item.LineType = 5;
        item.Fields = previewImageName;
        // With an empty canvas the bean is null and the item gets no Text.
        if (graphicBean != null) {
            item.Text = new Gson().toJson(graphicBean);
        }

        ArrayList<ModelItem> arrayList = new ArrayList<>();
        if (index > -1) {
            //不是新增
            if (type != 5) {
                ArrayList<ModelItem> footer = getFooterList();
                footer.set(index, item);
                arrayList.addAll(getHeaderList());
                arrayList.addAll(getBodyList());
                arrayList.addAll(footer);
            } else {
                ArrayList<ModelItem> header = getHeaderList();
                header.set(index, item);
                arrayList.addAll(header);
                arrayList.addAll(getBodyList());
                arrayList.addAll(getFooterList());
            }
        } else {
            //新增
            if (type != 5) {
                ArrayList<ModelItem> footer = getFooterList();
                footer.add(item);
                arrayList.addAll(getHeaderList());
                arrayList.addAll(getBodyList());
                arrayList.addAll(footer);
            } else {
                ArrayList<ModelItem> header = getHeaderList();
                header.add(item);
                arrayList.addAll(header);
                arrayList.addAll(getBodyList());
                arrayList.addAll(getFooterList());
            }
        }
        model.ItemList.clear();
        model.ItemList.addAll(arrayList);
        return model;
    }

    /**
     * 创建GraphicBean对象
     *
     * @param imageName  图片名称
     * @param uploadTask true 上传，false不上传
     */
    private GraphicBean buildGraphicBean(String imageName, boolean uploadTask) {

        //清空焦点frame
        clearViewFrame();

        //上传图片的数据源
        ArrayList<GraphicData> uploadList = new ArrayList<>();
        // These grow into the bounding box of all tagged children, starting from the first child's
        // box.
        float top = 0, left = 0, right = 0, bottom = 0;

        //创建GraphicBean对象
        GraphicBean graphicBean = new GraphicBean();
        for (int i = 0; i < frameLayout.getChildCount(); i++) {
            View view = frameLayout.getChildAt(i);
            GraphicData graphicData = (GraphicData) view.getTag();
            if (null == graphicData) {
                continue;
            }
            float height = graphicData.height;
            float width = graphicData.width;
            // Text items always use the measured view size, as do items whose stored size is zero.
            if (graphicData.type == 0 || height == 0) height = view.getMeasuredHeight();
            if (graphicData.type == 0 || width == 0) width = view.getMeasuredWidth();

            if (i == 0) {
                top = graphicData.y;
                left = graphicData.x;
                right = left + width;
                bottom = top + height;
            } else {
                if (graphicData.x < left) left = graphicData.x;
                if (graphicData.y < top) top = graphicData.y;
                if (graphicData.y + height > bottom) bottom = graphicData.y + height;
                if (graphicData.x + width > right) right = graphicData.x + width;
            }
            // Copies go into the bean, so the upload urls later written into them do not change
            // the views' tags.
            uploadList.add(graphicData.copyData());
        }
        // With no tagged child there is nothing to draw, and null is returned before any file is
        // written or upload started.
        if (uploadList.size() == 0) {
            //没有内容
            return null;
        }
        graphicBean.graphicData = uploadList;

        //创建图片
        Bitmap bitmap = Bitmap.createBitmap((int) (width + 5), (int) ((bottom - top) + 5), Bitmap.Config.ARGB_8888);
        //绘制填充白色背景
        Drawable drawable = ContextCompat.getDrawable(this, R.color.common_white);
        // The bitmap is the canvas field width plus 5 px wide and the items' vertical span plus 5
        // px tall; items spanning y 20 to 250 give 235 px. Items keep their x, but their y is
        // shifted up by top. The white drawable fills it first because a new ARGB_8888 bitmap
        // starts transparent.
        Canvas canvas = new Canvas(bitmap);

        if (null != drawable) {
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        //遍历切图处理
        for (GraphicData graphicData : uploadList) {
            if (graphicData.type == 0) {
                /*文本*/
                paint.setTextSize(graphicData.textsize);
                // drawText takes a baseline, and fm.top is negative, so subtracting it lowers the
                // baseline until the glyphs' top sits at the item's y.
                Paint.FontMetrics fm = paint.getFontMetrics();
                canvas.drawText(graphicData.data, graphicData.x, graphicData.y - top - fm.top, paint);
            } else if (graphicData.type == 1) {
                /*二维码*/
                canvas.drawBitmap(QRCodeUtil.createQRCode(graphicData.data, (int) graphicData.width, (int) graphicData.height), graphicData.x, graphicData.y - top, paint);
            } else if (graphicData.type == 2) {
                /*图片*/
                Bitmap bmp = graphicData.bitmap;
                // A picture whose data holds no bitmap is left out of the merged image.
                if (null == bmp) continue;
                // Each axis scales the source bitmap to the item's size; a 400 by 300 bitmap on a
                // 200 by 150 item gives 0.5 on both. A zero size makes that factor 1, keeping the
                // bitmap's own size on that axis.
                float sx = graphicData.width / bmp.getWidth();
                float sy = graphicData.height / bmp.getHeight();
                if (sx == 0) {
                    sx = 1f;
                }
                if (sy == 0) {
                    sy = 1f;
                }
                Matrix matrix = new Matrix();
                matrix.postScale(sx, sy); //长和宽放大缩小的比例
                Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                canvas.drawBitmap(resizeBmp, graphicData.x, graphicData.y - top, paint);
            }
        }

        //保存合并的图片
        ImageTools.savePhotoToSDCard(bitmap, BitmapCacheUtils.PRINT_IMAGE_PATH_HOST, imageName);

        //上传图片
        if (uploadTask) {
            // The count and pending finish are reset so a previous save's state cannot finish this
            // one.
            setLoading(true);
            uploadCount = 0;
            finishTask = null;
            for (GraphicData data : graphicBean.graphicData) {
                // Only picked images (type 2 with bitmaptype 0) are uploaded. Each upload replaces
                // that entry's data with the returned url when it arrives, and it passes no bean,
                // so it never finishes the screen itself.
                if (data.type != 2) continue;
                if (data.bitmaptype != 0) continue;
                uploadImage(data.localpath, null, data);
            }
        }
        // width and height here are the canvas fields, not the loop's per-item values; initData
        // divides by this width when the bean is edited later. The margins come from the bounding
        // box.
        graphicBean.width = width;
        graphicBean.height = height;
        graphicBean.leftmargin = left;
        graphicBean.rightmargin = right;
        return graphicBean;
    }

    /**
     * 上传图片
     *
     * @param path        图片本地地址
     * @param graphicBean GraphicBean对象-界面数据
     */
    private void uploadImage(String path, GraphicBean graphicBean, GraphicData graphicData) {
        // With no image provider the error tip is shown and nothing is counted or uploaded.
        if (null == imageProvider) {
            showErrorTips();
            return;
        }
        // Only picture uploads are counted. They are started and counted inside buildGraphicBean
        // before save posts the merged upload, so the count is already above zero whenever
        // pictures are pending. With two pictures the count is 2; if the merged url returns first,
        // finishTask waits until both picture urls have brought it to 0, and if it returns last it
        // runs at once.
        if (null != graphicData) uploadCount++;
        // The callback is posted to the main thread, so the count and finishTask only change
        // there.
        imageProvider.getImageUploader().upload(path, url -> tvRight.post(() -> {
            // An empty url is a failed upload: the loading ends with an error tip, the item's
            // data stays unchanged and the screen stays open to be saved again.
            if (TextUtils.isEmpty(url)) {
                showErrorTips();
                return;
            }
            if (null != graphicData) {
                graphicData.data = url;
                uploadCount--;
            } else if (null != graphicBean) {
                // Only the merged-image upload carries a bean and ends the screen with its url,
                // once every picked image has its url.
                finishTask = () -> doFinish(graphicBean, url);
            }
            if (uploadCount == 0 && null != finishTask) finishTask.run();
        }));
    }

    /**
     * 保存数据
     *
     * @param graphicBean 界面数据
     * @param path        图片地址
     */
    private void doFinish(GraphicBean graphicBean, String path) {
        // Loading ends and the result holds the bean under "data" and the merged image url under
        // "path".
        tvRight.post(() -> {
            setLoading(false);
            Intent intent = new Intent();
            intent.putExtra("data", graphicBean);
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    /**
     * 创建二维码
     */
    private void addQrCode(String data) {
        /*二维码*/
        GraphicData graphicData = new GraphicData();
        graphicData.type = 1;
        // A new QR code is a square 120 dp wide as converted by dip2px, placed at 20, 20.
        graphicData.width = graphicData.height = UIHelper.dip2px(context, 120.0F);
        graphicData.data = data;
        graphicData.y = 20.0F;
        graphicData.x = 20.0F;
        frameLayout.setData(graphicData);
    }

    /**
     * 创建文本
     *
     * @param text 文本文字
     */
    private void addText(String text) {
        // Empty text is ignored.
        if (TextUtils.isEmpty(text)) return;
        InputMethodUtil.hideSoftInputFromDialog(GraphicManager.this);
        GraphicData graphicData = new GraphicData();
        graphicData.type = 0;
        graphicData.data = text;
        graphicData.y = 20.0F;
        graphicData.x = 20.0F;
        // Text starts at size 40, in the pixel units that the resize buttons and the merged
        // drawing use.
        graphicData.textsize = 40;
        frameLayout.setData(graphicData);
    }

    /**
     * 创建bitmap
     *
     * @param localpath 图片地址
     */
    private void addBitmap(String localpath) {
        /*图片*/
        GraphicData graphicData = new GraphicData();
        // Zero width and height let the view and the merged drawing use the picture's own size.
        // data holds a random png name until the saved copy's upload replaces it with a url, and
        // localpath is what gets uploaded. bitmaptype is not set here, unlike pictures restored
        // from a column.
        graphicData.type = 2;
        graphicData.height = 0;
        graphicData.width = 0;
        graphicData.localpath = localpath;
        graphicData.data = UUID.randomUUID().toString() + ".png";
        graphicData.y = 20.0F;
        graphicData.x = 20.0F;
        frameLayout.setData(graphicData);
    }
}
