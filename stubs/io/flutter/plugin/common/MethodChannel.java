// Stand-in for Flutter's method channel, the UI engine's side of it: the UI side calls in by
// channel name, and the app's calls out are kept for the UI side to read.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MethodChannel {
    public static final Map<String, MethodChannel> CHANNELS = new HashMap<>();
    public final String name;
    public final List<String> toUi = new ArrayList<>();
    public MethodCallHandler handler;

    /**
     * Flutter's constructor also takes a BinaryMessenger; here the name alone registers the
     * channel, replacing any earlier one of that name.
     */
    public MethodChannel(String name) {
        this.name = name;
        CHANNELS.put(name, this);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result) throws Exception;
    }

    public interface Result {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }

    // The answer to one call, kept for the UI side.
    public static final class RecordedResult implements Result {
        // null while pending, then success, error or notImplemented
        public String kind;
        public Object value;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            kind = "error";
            value = code + " " + message;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            return kind == null ? "pending" : value == null ? kind : kind + " " + value;
        }
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    public void invokeMethod(String method, Object arguments) {
        // Flutter sends the call to the Dart side; this stub only records it as text.
        toUi.add(name + " " + method + " " + arguments);
    }

    // a call from the UI side; its answer may come later
    public static RecordedResult call(String channel, String method, Object arguments) {
        RecordedResult result = new RecordedResult();
        try {
            CHANNELS.get(channel).handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (Exception e) {
            result.error("error", e.toString(), null);
        }
        return result;
    }
}
