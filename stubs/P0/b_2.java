// Stand-in for Play services: the client's default options.
package P0;

public final class b_2 {
    public static final b_2 a = new b_2();
}
