// Stand-in for the UI engine's method channel: the UI side calls in by channel name, and the
// app's calls out are kept for the UI side to read.
package c2;

import b2.m_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MethodChannel {
    public static final Map<String, MethodChannel> CHANNELS = new HashMap<>();
    public final String name;
    public final List<String> toUi = new ArrayList<>();
    public o_2 handler;

    public MethodChannel(String name) {
        this.name = name;
        CHANNELS.put(name, this);
    }

    public void setMethodCallHandler(o_2 handler) {
        this.handler = handler;
    }

    public void invokeMethod(String method, Object arguments) {
        toUi.add(name + " " + method + " " + arguments);
    }

    // a call from the UI side; its answer may come later
    public static m_2 call(String channel, String method, Object arguments) {
        m_2 result = new m_2();
        try {
            CHANNELS.get(channel).handler.onMethodCall(new n_2(method, arguments), result);
        } catch (Exception e) {
            result.error("error", e.toString(), null);
        }
        return result;
    }
}
