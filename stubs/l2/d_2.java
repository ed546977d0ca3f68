// Stand-in for the runtime's pair.
package l2;

public final class d_2 {
    public final Object f;
    public final Object g;

    public d_2(Object first, Object second) {
        this.f = first;
        this.g = second;
    }
}
