// Stand-in for the runtime's small string and map helpers.
package x;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class e_2 {
    public static String a(String first, String second) {
        return first + second;
    }

    public static HashMap b(Class key, Object value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    public static Map c(HashMap map) {
        return Collections.unmodifiableMap(new HashMap(map));
    }
}
