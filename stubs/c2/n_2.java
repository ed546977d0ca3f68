// Stand-in for the UI engine's method call: the method name and its arguments.
package c2;

import java.util.Map;

public final class n_2 {
    public final String a;
    public final Object b;

    public n_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }

    public final Object a(String key) {
        return b instanceof Map ? ((Map) b).get(key) : null;
    }
}
