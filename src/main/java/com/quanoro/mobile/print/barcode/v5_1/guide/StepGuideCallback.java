/*
 * Events a step guide reports: moving forward, moving back, skipping and finishing.
 */
package com.quanoro.mobile.print.barcode.v5_1.guide;

public interface StepGuideCallback {
    void onNext();

    void onFinish();

    void onPre();

    void onSkip();
}
