/*
 * Sums write sizes without storing any data: one for each single byte and the length argument for
 * each array write, whatever the offset.
 */
package app.proto;

import java.io.OutputStream;

// Writes nothing and only counts the bytes written to it, in length.
public final class LengthCountingOutputStream extends OutputStream {
    public long length;

    @Override
    public void write(int b) {
        this.length++;
    }

    @Override
    public void write(byte[] bytes, int offset, int length) {
        this.length += length;
    }
}
