// Stand-in for the encoders library's field descriptor: a name and its properties by type.
package r1;

import java.util.Map;

public final class c_2 {
    public final Map b;

    public c_2(String name, Map properties) {
        this.b = properties;
    }
}
