// Stand-in for Flutter's engine (io.flutter.plugin.common.BinaryMessenger): the link between a
// channel on this side and the Dart side, which whoever plays the host implements. It passes
// method calls both ways and computes nothing.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** The plugin side registers the handler that receives Dart's calls on a channel (null removes it). */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** The plugin side calls Dart on a channel; Dart answers through reply. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
