/*
 * Shows a guide step as a full-screen dimmed popup that redraws a snapshot of the target view at
 * its place on screen, next to a description and Previous, Next and Skip buttons. setGuideObject
 * fills in the text and wires the buttons for a step index, setStepGuideCallback sets the listener
 * they report to, and show(rootId) takes the snapshot, positions the layout and opens the popup.
 * The navigating flag keeps the dismiss listener from reporting onFinish when a button only moves
 * between steps.
 */
package com.quanoro.mobile.print.barcode.v5_1.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanoro.mobile.print.utils.UIHelper;

import me.box.plugin.printing.R;

public class StepGuideWindow {
    private PopupWindow popupWindow;
    private LinearLayout rootView;
    private View viewImage;
    private ImageView imageView;
    private TextView tvDes;
    private TextView tvPre;
    private TextView tvNext;
    private TextView tvSkip;
    private View viewIndicator;
    private ImageView imageBottom;

    private Context context;

    private StepGuideCallback stepGuideCallback;

    private StepGuideObject homeGuideObject;

    /**
     * True only while a Previous click or a non-final Next click dismisses the popup. It is
     * cleared right after, so it only affects a dismiss-listener call made during that dismiss.
     */
    private boolean navigating;

    /**
     * context is kept for show, which needs it for screen metrics and casts it to an Activity to
     * find the anchor view.
     */
    public StepGuideWindow(Context context) {
        initWindow(context);
        this.context = context;
    }

    private void initWindow(Context context) {
        // Full-screen size, so the dim backdrop covers the whole window.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(context).inflate(R.layout.mp_view_step_guide, null);
        rootView = view.findViewById(R.id.content);
        viewImage = view.findViewById(R.id.view_image);
        imageView = view.findViewById(R.id.image);
        tvDes = view.findViewById(R.id.text);
        tvPre = view.findViewById(R.id.tv_pre);
        tvNext = view.findViewById(R.id.tv_next);
        tvSkip = view.findViewById(R.id.tv_skip);
        viewIndicator = view.findViewById(R.id.indicator);
        imageBottom = view.findViewById(R.id.image_bottom);
        popupWindow.setContentView(view);

        // This transparent background is replaced below, and the one in effect is the translucent
        // black behind the snapshot. The popup takes no focus and ignores outside touches.
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);

        // An alpha of 0xB0 is 176 of 255, so the black backdrop is about 69% opaque.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        popupWindow.setBackgroundDrawable(dw);

        // Every dismissal, whether from a button or not, turns off the target view's drawing cache.
        // Every one except a move to another step reports onFinish.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (homeGuideObject != null) {
                    if (homeGuideObject.view != null) {
                        homeGuideObject.view.setDrawingCacheEnabled(false);
                    }
                }
                if (stepGuideCallback != null && !navigating) {
                    stepGuideCallback.onFinish();
                }
            }
        });
    }

    /**
     * A null step is stored and the method returns early, leaving the old text and buttons, and
     * show then displays nothing. If both spannableString and content are empty, the previous
     * step's text stays.
     */
    public void setGuideObject(StepGuideObject guideObject, final int currentIndex, int totalCount) {
        this.homeGuideObject = guideObject;
        if (homeGuideObject == null) return;
        if (guideObject.spannableString != null) {
            tvDes.setText(guideObject.spannableString);
        } else if (!TextUtils.isEmpty(guideObject.content)) {
            tvDes.setText(guideObject.content);
        }

        viewIndicator.setVisibility(guideObject.showIndicator ? View.VISIBLE : View.GONE);

        // With one step, only the Next button remains, labeled Got it. Clicking it just dismisses,
        // so the dismiss listener reports onFinish.
        if (totalCount == 1) {
            tvPre.setVisibility(View.GONE);
            tvNext.setText("知道了");
            tvSkip.setVisibility(View.GONE);
            tvNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
        } else {
            tvSkip.setVisibility(View.VISIBLE);
            tvNext.setVisibility(View.VISIBLE);
            // On the first of several steps, Next does not dismiss: it calls onNext, and the
            // helper reconfigures and shows the same popup again.
            if (currentIndex == 0) {
                tvPre.setVisibility(View.GONE);
                tvNext.setText("下一步");
                // Skip dismisses with navigating false, so the listener already reports onFinish
                // before onSkip and onFinish are called again. The helper's finished flag absorbs
                // the repeat.
                tvSkip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        if (stepGuideCallback != null) {
                            stepGuideCallback.onSkip();
                            stepGuideCallback.onFinish();
                        }
                    }
                });
                tvNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (stepGuideCallback != null) {
                            stepGuideCallback.onNext();
                        }
                    }
                });
            } else {
                tvPre.setVisibility(View.VISIBLE);
                tvPre.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Previous hides the popup without reporting a finish, then onPre lets the
                        // helper set up and show the earlier step.
                        navigating = true;
                        popupWindow.dismiss();
                        navigating = false;
                        if (stepGuideCallback != null) {
                            stepGuideCallback.onPre();
                        }
                    }
                });

                // For example, with 3 steps, index 2 is last: Skip is hidden and Next reads Done.
                final boolean last = currentIndex == totalCount - 1;
                tvSkip.setVisibility(last ? View.GONE : View.VISIBLE);
                tvNext.setText(last ? "完成" : "下一步");
                tvNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On a middle step, navigating makes the dismiss silent before onNext
                        // runs. On the last step, the dismiss reports onFinish and onFinish is
                        // called once more, which the helper's finished flag absorbs.
                        navigating = !last;
                        popupWindow.dismiss();
                        navigating = false;
                        if (stepGuideCallback != null) {
                            if (last) {
                                stepGuideCallback.onFinish();
                            } else {
                                stepGuideCallback.onNext();
                            }
                        }
                    }
                });
                tvSkip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        if (stepGuideCallback != null) {
                            stepGuideCallback.onSkip();
                            stepGuideCallback.onFinish();
                        }
                    }
                });
            }
        }
    }

    public void setStepGuideCallback(StepGuideCallback callback) {
        this.stepGuideCallback = callback;
    }

    /**
     * Does nothing unless the step and its view are set. Both image views get the view's
     * drawing-cache bitmap, and the view's window position decides where they and the text are
     * placed.
     */
    public void show(int rootId) {
        if (this.homeGuideObject != null && this.homeGuideObject.view != null) {
            homeGuideObject.view.setDrawingCacheEnabled(true);
            Bitmap bitmap = homeGuideObject.view.getDrawingCache();
            imageView.setImageBitmap(bitmap);
            imageBottom.setImageBitmap(bitmap);
            int[] location = new int[2];
            homeGuideObject.view.getLocationInWindow(location);

            // rootView and imageBottom must have FrameLayout parents and viewImage a LinearLayout
            // parent, or these casts throw a ClassCastException.
            FrameLayout.LayoutParams rootLayoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            if (homeGuideObject.direction == 1) {
                viewImage.setVisibility(View.GONE);
                imageBottom.setVisibility(View.VISIBLE);

                FrameLayout.LayoutParams imageBottomLayoutParams = (FrameLayout.LayoutParams) imageBottom.getLayoutParams();
                // The snapshot's top margin is the view's window y minus the status bar height: y
                // 300 with a 60 pixel bar gives a margin of 240.
                imageBottomLayoutParams.topMargin = location[1] - UIHelper.getStatusBarHeight(context);
                imageBottomLayoutParams.gravity = Gravity.TOP;
                imageBottom.setLayoutParams(imageBottomLayoutParams);

                // The text block is pushed to the bottom and padded by the distance from the
                // view's top to the screen bottom, so it ends at the view's top edge. On a 1920
                // pixel screen with y 300, the padding is 1620.
                int des = UIHelper.getScreenHeight(context) - location[1];
                rootLayoutParams.gravity = Gravity.BOTTOM;
                rootView.setGravity(Gravity.BOTTOM);
                rootView.setPadding(0, 0, 0, des);
                rootView.setLayoutParams(rootLayoutParams);
            } else {
                //设置imageview显示的位置
                android.widget.LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) viewImage.getLayoutParams();
                // The snapshot row is shifted right by the view's window x.
                imageLayoutParams.leftMargin = location[0];
                viewImage.setLayoutParams(imageLayoutParams);
                viewImage.setVisibility(View.VISIBLE);
                imageBottom.setVisibility(View.GONE);

                // The content block starts at the view's y minus the status bar height, the same
                // offset the flipped case uses for its snapshot.
                rootView.setGravity(Gravity.TOP);
                rootView.setPadding(0, location[1] - UIHelper.getStatusBarHeight(context), 0, 0);
            }
            // context must be an Activity that contains rootId. The popup opens over that view at
            // the window's top-left corner.
            View view = ((Activity) this.context).findViewById(rootId);
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }
}
