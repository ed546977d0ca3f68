/*
 * Lets a ValueEncoder write a single value into ProtoWriter: the caller sets field and skipDefault
 * beforehand, and each add, whatever its type, passes its one value to writer.encode under that
 * field. The encoded flag makes a second add throw EncodingException. Nothing in this class clears
 * it, so whoever reuses the context for another value must reset it first.
 */
package app.proto;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * The context a value encoder writes its one value through, as field with skipDefault.
 */
public final class ProtobufValueEncoderContext implements ValueEncoderContext {
    // a value was written in this use
    public boolean encoded;
    public boolean skipDefault;
    public FieldDescriptor field;
    public final ProtoWriter writer;

    public ProtobufValueEncoderContext(ProtoWriter writer) {
        this.writer = writer;
    }

    /**
     * Primitive arguments arrive boxed. The flag is set before encode runs, so a failing encode
     * still counts as the one value.
     */
    private ValueEncoderContext write(Object value) throws IOException {
        if (this.encoded) {
            throw new EncodingException("A value encoder writes one value only");
        }
        this.encoded = true;
        this.writer.encode(this.field, value, this.skipDefault);
        return this;
    }

    @Override
    public ValueEncoderContext add(String value) throws IOException {
        return write(value);
    }

    @Override
    public ValueEncoderContext add(float value) throws IOException {
        return write(value);
    }

    @Override
    public ValueEncoderContext add(double value) throws IOException {
        return write(value);
    }

    @Override
    public ValueEncoderContext add(int value) throws IOException {
        return write(value);
    }

    @Override
    public ValueEncoderContext add(long value) throws IOException {
        return write(value);
    }

    @Override
    public ValueEncoderContext add(boolean value) throws IOException {
        return write(value);
    }

    @Override
    public ValueEncoderContext add(byte[] bytes) throws IOException {
        return write(bytes);
    }
}
