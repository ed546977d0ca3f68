// Stand-in for Play services: a client call and its builder.
package Q0;

import O0.c_2;

import w1.d_2;

public final class h_2 {
    public c_2[] a;
    public int c;
    public d_2 d;

    public static h_2 b() {
        return new h_2();
    }

    public final h_2 a() {
        return this;
    }
}
