package app.proto;

import java.io.OutputStream;

// Writes nothing and only counts the bytes written to it, in f.
public final class b_2 extends OutputStream {
    public long f;

    @Override
    public void write(int b) {
        this.f++;
    }

    @Override
    public void write(byte[] bytes, int offset, int length) {
        this.f += length;
    }
}
