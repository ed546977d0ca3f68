// Stand-in for Play services: the SMS retriever's API.
package K0;

public final class a_2 {
    public static final a_2 j = new a_2();
}
