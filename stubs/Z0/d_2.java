// Stand-in for Play services: the SMS retriever's features.
package Z0;

import O0.c_2;

public final class d_2 {
    public static final c_2 a = new c_2();
}
