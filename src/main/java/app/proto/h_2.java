package app.proto;

import java.io.IOException;

/**
 * The context a value encoder writes its one value through, as field c with skipDefault b.
 */
public final class h_2 {
    // a value was written in this use
    public boolean a;
    public boolean b;
    public r1.c_2 c;
    public final ProtoWriter d;

    public h_2(ProtoWriter writer) {
        this.d = writer;
    }

    public final h_2 a(Object value) throws IOException {
        if (this.a) {
            throw new r1.b_2("A value encoder writes one value only");
        }
        this.a = true;
        this.d.encode(this.c, value, this.b);
        return this;
    }
}
