// Stand-in for the runtime's map capacity helper.
package m2;

public final class o_2 {
    // a hash map of this capacity holds n entries without growing at load factor 0.75
    public static int W(int n) {
        return (int) Math.ceil(n / 0.75);
    }
}
