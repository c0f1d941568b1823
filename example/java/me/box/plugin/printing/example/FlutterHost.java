package me.box.plugin.printing.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import me.box.plugin.printing.PrintingPlugin;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the Flutter host under Robolectric: it attaches PrintingPlugin to the engine stand-in and to
 * an activity, sends Dart's calls to the plugin and answers the plugin's callMethod requests from
 * the data it is given, computing nothing itself. Each step is printed when verbose.
 */
public class FlutterHost implements BinaryMessenger, ActivityPluginBinding {

    /** Dart's answer to each callMethod request, by method name; a missing name is not implemented. */
    public final Map<String, Object> answers = new HashMap<>();

    /** The plugin's callMethod requests, in order. */
    public final List<MethodCall> requests = new ArrayList<>();

    public final PrintingPlugin plugin = new PrintingPlugin();

    public final Activity activity;

    public boolean verbose;

    private MethodChannel.MethodCallHandler handler;

    public FlutterHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(this));
        plugin.onAttachedToActivity(this);
    }

    /** Sends one Dart call to the plugin and waits for the main thread to settle; returns the reply. */
    public Reply call(String method, Object arguments) {
        Reply reply = new Reply(method);
        handler.onMethodCall(new MethodCall(method, arguments), reply);
        settle();
        return reply;
    }

    /**
     * Runs the main looper, delayed messages included, until nothing is due there for a while,
     * giving background threads time to post; at most about five seconds.
     */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int round = 0, quiet = 0; quiet < 5 && round < 250; round++) {
            boolean due = !looper.isIdle() || !Duration.ZERO.equals(looper.getNextScheduledTaskTime());
            looper.idleFor(Duration.ofMillis(100));
            quiet = due ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The screen that the last call opened from the host activity, or null. */
    public Intent nextStartedActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        this.handler = handler;
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        requests.add(call);
        Object answer = answers.get(call.method);
        if (verbose) {
            System.out.println("<- request " + call.method + " " + call.arguments + "\n   answered " + answer);
        }
        if (answer == null) {
            reply.notImplemented();
        } else {
            reply.success(answer);
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
    }

    @Override
    public void removeActivityResultListener(PluginRegistry.ActivityResultListener listener) {
    }

    /** What the plugin answered to one Dart call. */
    public class Reply implements MethodChannel.Result {
        public final String method;
        public final List<String> received = new ArrayList<>();

        Reply(String method) {
            this.method = method;
        }

        /** The last answer, or null while none came. */
        public String last() {
            return received.isEmpty() ? null : received.get(received.size() - 1);
        }

        private void receive(String text) {
            received.add(text);
            if (verbose) {
                System.out.println("-> reply to " + method + ": " + text);
            }
        }

        @Override
        public void success(Object result) {
            receive("success " + result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            receive("error " + errorCode + " " + errorMessage);
        }

        @Override
        public void notImplemented() {
            receive("notImplemented");
        }
    }
}
