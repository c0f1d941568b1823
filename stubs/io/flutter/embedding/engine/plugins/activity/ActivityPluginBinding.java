// Stand-in for Flutter's engine (io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding):
// the host hands the plugin its activity through it. Only the members this plugin calls.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {

    Activity getActivity();

    void addActivityResultListener(PluginRegistry.ActivityResultListener listener);

    void removeActivityResultListener(PluginRegistry.ActivityResultListener listener);
}
