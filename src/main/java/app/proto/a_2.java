package app.proto;

public final class a_2 implements e_2 {
    // the field number
    public final int a;

    public a_2(int i) {
        this.a = i;
    }
}
