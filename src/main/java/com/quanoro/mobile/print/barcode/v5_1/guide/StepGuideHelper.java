/*
 * Runs a multi-step guide over one shared StepGuideWindow by walking an index through the given
 * list of steps. Each shown step gets a wrapping callback that moves the index, redraws the window
 * and only then forwards the event to that step's own callback, so the step being left hears about
 * the move. The shared finished flag allows at most one forwarded onFinish per run, even though
 * the window can report finish more than once for a single click.
 */
package com.quanoro.mobile.print.barcode.v5_1.guide;

import android.content.Context;

import java.util.ArrayList;

public class StepGuideHelper {
    private int currentIndex = 0;
    private boolean finished = false;

    private StepGuideWindow stepGuideWindow;
    private ArrayList<StepGuideObject> mList;

    public StepGuideHelper(Context context, ArrayList<StepGuideObject> list) {
        mList = list;
        stepGuideWindow = new StepGuideWindow(context);
    }

    /**
     * The list must not be empty, since the first step is fetched without a check. Resetting
     * finished lets the same helper run the guide again.
     */
    public void startGuide(final int rootId) {
        currentIndex = 0;
        finished = false;
        showGuide(mList.get(currentIndex), rootId);
    }

    private void showGuide(StepGuideObject object, final int rootId) {
        stepGuideWindow.setGuideObject(object, currentIndex, mList.size());
        final StepGuideCallback callback = object.callback;
        stepGuideWindow.setStepGuideCallback(new StepGuideCallback() {
            @Override
            public void onNext() {
                // Ignored on the last step, as onPre is on the first, so the index always stays
                // inside the list.
                if (currentIndex >= mList.size() - 1) return;
                currentIndex += 1;
                StepGuideObject object = mList.get(currentIndex);
                showGuide(object, rootId);
                if (callback != null) {
                    callback.onNext();
                }
            }

            @Override
            public void onFinish() {
                if (finished) return;
                finished = true;
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onPre() {
                if (currentIndex <= 0) return;
                currentIndex -= 1;
                StepGuideObject object = mList.get(currentIndex);
                showGuide(object, rootId);
                if (callback != null) {
                    callback.onPre();
                }
            }

            @Override
            public void onSkip() {
                if (callback != null) {
                    callback.onSkip();
                }
                if (!finished && callback != null) {
                    finished = true;
                    callback.onFinish();
                }
            }
        });

        stepGuideWindow.show(rootId);
    }
}
