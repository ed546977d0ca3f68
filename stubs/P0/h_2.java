// Stand-in for Play services: the client's default settings.
package P0;

public final class h_2 {
    public static final h_2 b = new h_2();
}
