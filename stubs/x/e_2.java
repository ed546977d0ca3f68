// Stand-in for the runtime's small string helper.
package x;

public final class e_2 {
    public static String a(String first, String second) {
        return first + second;
    }
}
