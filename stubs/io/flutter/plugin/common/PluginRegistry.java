// Stand-in for Flutter's engine (io.flutter.plugin.common.PluginRegistry): only the listener
// interface this plugin implements.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {

    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
