/*
 * Stores per-key guide flags through SpfHelper: showGuide reads the flag with a default of true,
 * and saveGuide writes false, so a guide shows until it has been saved once.
 */
package com.quanoro.mobile.print.impl.impl;

import android.content.Context;

import com.quanoro.mobile.print.provider.ConditionProvider;
import com.quanoro.mobile.print.utils.SpfHelper;

public class ConditionProviderImpl extends ConditionProvider {
    private final Context context;

    public ConditionProviderImpl(Context context) {
        this.context = context;
    }

    @Override
    public void saveGuide(String config) {
        SpfHelper.setParam(context, config, false);
    }

    @Override
    public boolean showGuide(String config) {
        return (boolean) SpfHelper.getParam(context, config, true);
    }
}
