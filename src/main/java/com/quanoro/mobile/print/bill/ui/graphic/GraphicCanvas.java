/*
 * Lays out graphic elements as draggable, scalable child views of a FrameLayout. Each view is
 * placed by margins taken from its element's x and y, and is tagged with that element so click,
 * long-click, move and scale callbacks can pass it on to the single OnDragListener. setData with a
 * list clears the children and adds one view per element. Text, QR code and image elements are
 * handled, and any other type adds nothing. Images come from a URL, which loads asynchronously,
 * from a string encoding, or from a local path.
 */
package com.quanoro.mobile.print.bill.ui.graphic;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.ui.utils.BitmapCacheUtils;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.ImageProvider;
import com.quanoro.mobile.print.provider.PrintProvider;
import com.quanoro.mobile.print.scan.QRCodeUtil;
import com.quanoro.mobile.print.utils.ImageTools;
import com.quanoro.mobile.print.utils.UIHelper;
import com.quanoro.mobile.print.view.DragScaleImageView;
import com.quanoro.mobile.print.view.DragScaleTextView;

import java.util.ArrayList;

public class GraphicCanvas extends FrameLayout implements DragScaleImageView.OnMoveListener
        , View.OnClickListener, View.OnTouchListener {
    private Context context;
    /**
     * When this is null, clicks, moves and scales are ignored.
     */
    private OnDragListener dragListener;

    public GraphicCanvas(Context context) {
        super(context);
        initData(context);
    }

    public GraphicCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public GraphicCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
    }

    private void initData(Context context) {
        this.context = context;
    }

    /**
     * Adds at most one child for the element. Nothing is added for null, for an unknown type, or
     * when a URL image or QR code finds no print provider or image provider.
     */
    public void addView(GraphicData graphicData) {
        if (graphicData == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The float position is truncated to whole pixels, so an x of 12.7 gives a left margin of
        // 12.
        params.leftMargin = (int) graphicData.x;
        params.topMargin = (int) graphicData.y;
        View view = null;
        switch (graphicData.type) {
            case 0://Text

                DragScaleTextView textView = new DragScaleTextView(context);
                view = textView;
                // The tag is how onClick, onMove and onScale later recover the element behind a
                // view.
                textView.setTag(graphicData);
                // textsize is applied in raw pixels, not scaled units.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, graphicData.textsize);
                textView.setText(graphicData.data);
                textView.setClickable(true);
                textView.setOnMoveListener(this);
                textView.setOnClickListener(this);
                // The long click is forwarded only when a listener is set and the view reports
                // that it should respond. Returning false leaves the event unconsumed.
                textView.setOnLongClickListener(v -> {
                    if (null != dragListener && textView.shoulResponseLongClick()) {
                        dragListener.onLongClick(textView, graphicData);
                    }
                    return false;
                });

                break;
            case 2://Image
                DragScaleImageView imageView = new DragScaleImageView(context);
                // A width or height of 0 means wrap content. Otherwise the value is truncated, so
                // a width of 150.9 gives 150 px.
                params.width = graphicData.width == 0 ? LayoutParams.WRAP_CONTENT : (int) graphicData.width;
                params.height = graphicData.height == 0 ? LayoutParams.WRAP_CONTENT : (int) graphicData.height;
                imageView.setTag(graphicData);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setClickable(true);
                imageView.setMoveListener(this);
                imageView.setOnClickListener(this);
                switch (graphicData.bitmaptype) {
                    case 5://image from url
                        PrintProvider printProvider = (BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
                        // Returning here skips the final addView, so the element gets no view at
                        // all.
                        if (printProvider == null) {
                            return;
                        }
                        ImageProvider imageProvider = printProvider.getImageProvider();
                        if (imageProvider == null) {
                            return;
                        }
                        // The URL is the host URL with data appended. The callback stores the
                        // bitmap on the element, then queues setImageBitmap through post on the
                        // image view.
                        BitmapCacheUtils.downloadBitmap(imageProvider.getImageHostUrl() + graphicData.data
                                , bitmap -> {
                                    graphicData.bitmap = bitmap;
                                    imageView.post(() -> {
                                        imageView.setImageBitmap(graphicData.bitmap);
                                    });
                                });

                        break;
                    case 4://image encoded as string
                        // Unlike the local-path case, the element's width and height are left
                        // unchanged here.
                        graphicData.bitmap = ImageTools.stringToBitmap(graphicData.data);
                        imageView.setImageBitmap(graphicData.bitmap);
                        break;
                    default:
                        // This case covers any other bitmaptype. On success the element's size is
                        // overwritten with the bitmap's pixel size, but params were already set
                        // from the old values. An element with width 0 therefore still gets wrap
                        // content on this pass.
                        graphicData.bitmap = ImageTools.loadBitmap(graphicData.localpath);
                        if (null != graphicData.bitmap) {
                            imageView.setImageBitmap(graphicData.bitmap);
                            graphicData.width = graphicData.bitmap.getWidth();
                            graphicData.height = graphicData.bitmap.getHeight();
                        }
                        break;
                }

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                view = imageView;
                break;
            case 1://QRCode
                // A QR code is only added when both a print provider and its image provider exist.
                PrintProvider printProvider = (BillPrintProvider) MPPrintManager.getPrintManager().getPrintProvider();
                if (printProvider == null) {
                    return;
                }
                ImageProvider imageProvider = printProvider.getImageProvider();
                if (imageProvider == null) {
                    return;
                }
                DragScaleImageView qrCodeView = new DragScaleImageView(context);
                view = qrCodeView;
                // With width 0 the side is 120 dp converted to pixels. With width 0 and height
                // 200, the view is 120 dp by 200 px, but the generated bitmap stays square at size
                // by size.
                int size = graphicData.width != 0 ? (int) graphicData.width
                        : UIHelper.dip2px(context, 120);
                params.width = graphicData.width == 0 ? size : (int) graphicData.width;
                params.height = graphicData.height == 0 ? size : (int) graphicData.height;
                qrCodeView.setTag(graphicData);
                qrCodeView.setClickable(true);
                qrCodeView.setMoveListener(this);
                qrCodeView.setOnClickListener(this);
                // The QR bitmap is generated from data at size by size, whatever params.height is.
                qrCodeView.setImageBitmap(QRCodeUtil.createQRCode(graphicData.data, size, size));
                break;
            default:
                return;
        }
        // This calls the inherited addView(View, LayoutParams), not this class's
        // addView(GraphicData) overload.
        addView(view, params);
    }

    @Override
    public void onClick(View v) {
        if (null != dragListener) {
            dragListener.onClick(v, (GraphicData) v.getTag());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onMove(View view, float xToScroll, float yToScroll) {
        if (null != dragListener) {
            dragListener.onClick(view, (GraphicData) view.getTag());
            dragListener.onMove((GraphicData) view.getTag(), xToScroll, yToScroll);
        }
    }

    @Override
    public void onScale(View view, float scale, float scale1) {
        if (null != dragListener) {
            dragListener.onClick(view, (GraphicData) view.getTag());
            dragListener.onScale((GraphicData) view.getTag(), scale, scale1);
        }
    }

    /**
     * Adds one element on top of the current children without clearing them.
     */
    public void setData(GraphicData graphicData) {
        if (null == graphicData) {
            return;
        }
        addView(graphicData);
    }

    /**
     * Replaces every child. A null list just leaves the canvas empty.
     */
    public void setData(ArrayList<GraphicData> graphicDatas) {
        removeAllViews();
        if (null == graphicDatas) {
            return;
        }
        for (GraphicData graphicData : graphicDatas) {
            setData(graphicData);
        }
    }

    public void setDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Every callback passes the element taken from the view's tag.
     */
    public interface OnDragListener {
        void onScale(GraphicData data, float scale, float scale1);

        void onMove(GraphicData data, float xToScroll, float yToScroll);

        void onClick(View v, GraphicData data);

        void onLongClick(View v, GraphicData data);
    }
}
