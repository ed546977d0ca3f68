// Stand-in for Play services: the work of the call that starts the SMS retriever.
package w1;

import Z0.c_2;

public final class d_2 {
    public d_2(c_2 client) {
    }
}
