package app.proto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.proto.a_2;
import app.proto.b_2;
import app.proto.c_2;
import app.proto.e_2;
import app.proto.h_2;

/**
 * Writes protobuf wire format to out. Each field starts with a tag of (field number << 3) | wire
 * type, where wire type 0 is varint, 1 is 8 bytes, 2 is length-prefixed and 5 is 4 bytes. For
 * example, a string in field 3 gets tag 26.
 */
public final class ProtoWriter implements r1.e_2 {
    public static final Charset UTF_8;
    public static final r1.c_2 KEY_DESC;
    public static final r1.c_2 VALUE_DESC;
    public static final t1.a_2 DEFAULT_TYPE;
    public final h_2 nestedContext = new h_2(this);
    public final HashMap objectEncoders;
    public OutputStream out;
    public final HashMap valueEncoders;
    public final r1.d_2 fallbackEncoder;

    static {
        HashMap keyAnnotations = x.e_2.b(e_2.class, new a_2(1));
        KEY_DESC = new r1.c_2("key", x.e_2.c(keyAnnotations));
        HashMap valueAnnotations = x.e_2.b(e_2.class, new a_2(2));
        VALUE_DESC = new r1.c_2("value", x.e_2.c(valueAnnotations));
        DEFAULT_TYPE = new t1.a_2(1);
        UTF_8 = Charset.forName("UTF-8");
    }

    public ProtoWriter(ByteArrayOutputStream out, HashMap objectEncoders, HashMap valueEncoders, r1.d_2 fallbackEncoder) {
        this.out = out;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Throws when the descriptor carries no protobuf annotation, so every encoded field needs one.
     */
    public static int getFieldNumber(r1.c_2 descriptor) {
        e_2 protobuf = (e_2) descriptor.b.get(e_2.class);
        if (protobuf == null) {
            throw new r1.b_2("Field has no @Protobuf config");
        }
        return ((a_2) protobuf).a;
    }

    /**
     * Zero is the default value and is omitted when skipDefault is set. A negative int takes five
     * bytes because writeVarint32 shifts without sign.
     */
    public final void encodeIntField(r1.c_2 descriptor, int i, boolean skipDefault) throws IOException {
        if (skipDefault && i == 0) {
            return;
        }
        writeVarint32(getFieldNumber(descriptor) << 3);
        writeVarint32(i);
    }

    @Override
    public final r1.e_2 d(r1.c_2 descriptor, long value) throws IOException {
        if (value == 0) {
            return this;
        }
        writeVarint32(getFieldNumber(descriptor) << 3);
        writeVarint64(value);
        return this;
    }

    // the first pass only measures the encoded length, the second writes the message
    public final void encodeNested(r1.d_2 encoder, r1.c_2 descriptor, Object obj, boolean skipDefault) throws IOException {
        long length;
        // out is restored in finally, so a throwing encoder cannot leave the counter installed.
        // The encoder must write the same bytes on both passes, or the length prefix will not
        // match.
        try (b_2 counter = new b_2()) {
            counter.f = 0L;
            OutputStream outputStream = this.out;
            this.out = counter;
            try {
                encoder.a(obj, this);
            } finally {
                this.out = outputStream;
            }
            length = counter.f;
        }
        // An empty nested message is dropped entirely, tag included, when skipDefault is set.
        if (skipDefault && length == 0) {
            return;
        }
        writeVarint32((getFieldNumber(descriptor) << 3) | 2);
        writeVarint64(length);
        encoder.a(obj, this);
    }

    // base-128 varint, lowest seven bits first
    public final void writeVarint32(int i) throws IOException {
        while ((i & (-128)) != 0) {
            this.out.write((i & 127) | 128);
            i >>>= 7;
        }
        this.out.write(i & 127);
    }

    /**
     * Negative longs always take ten bytes.
     */
    public final void writeVarint64(long value) throws IOException {
        while (((-128) & value) != 0) {
            this.out.write((((int) value) & 127) | 128);
            value >>>= 7;
        }
        this.out.write(((int) value) & 127);
    }

    @Override
    public final r1.e_2 a(r1.c_2 descriptor, Object obj) throws IOException {
        encode(descriptor, obj, true);
        return this;
    }

    @Override
    public final r1.e_2 e(r1.c_2 descriptor, int i) throws IOException {
        encodeIntField(descriptor, i, true);
        return this;
    }

    public final void encode(r1.c_2 descriptor, Object obj, boolean skipDefault) throws IOException {
        // Null is never written, whatever skipDefault says.
        if (obj == null) {
            return;
        }
        if (obj instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) obj;
            if (skipDefault && charSequence.length() == 0) {
                return;
            }
            writeVarint32((getFieldNumber(descriptor) << 3) | 2);
            byte[] bytes = charSequence.toString().getBytes(UTF_8);
            writeVarint32(bytes.length);
            this.out.write(bytes);
        } else if (obj instanceof Collection) {
            for (Object element : (Collection) obj) {
                // Elements are written with skipDefault false, so zeros and empty strings in a
                // list are still emitted.
                encode(descriptor, element, false);
            }
        } else if (obj instanceof Map) {
            for (Object entry : ((Map) obj).entrySet()) {
                // Each map entry is written as its own length-prefixed nested message, even when
                // it is empty.
                encodeNested(DEFAULT_TYPE, descriptor, entry, false);
            }
        } else if (obj instanceof Double) {
            // Double must be tested before Number, or it would be truncated by longValue.
            double doubleValue = ((Double) obj).doubleValue();
            if (skipDefault && doubleValue == 0.0d) {
                return;
            }
            writeVarint32((getFieldNumber(descriptor) << 3) | 1);
            this.out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(doubleValue).array());
        } else {
            // Float is tested before Number for the same reason.
            if (obj instanceof Float) {
                float floatValue = ((Float) obj).floatValue();
                if (skipDefault && floatValue == 0.0f) {
                    return;
                }
                writeVarint32((getFieldNumber(descriptor) << 3) | 5);
                this.out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatValue).array());
            } else if (obj instanceof Number) {
                long longValue = ((Number) obj).longValue();
                if (skipDefault && longValue == 0) {
                    return;
                }
                writeVarint32(getFieldNumber(descriptor) << 3);
                writeVarint64(longValue);
            } else if (obj instanceof Boolean) {
                encodeIntField(descriptor, ((Boolean) obj).booleanValue() ? 1 : 0, skipDefault);
            } else if (obj instanceof byte[]) {
                byte[] bytes = (byte[]) obj;
                if (skipDefault && bytes.length == 0) {
                    return;
                }
                writeVarint32((getFieldNumber(descriptor) << 3) | 2);
                writeVarint32(bytes.length);
                this.out.write(bytes);
            } else {
                // Lookups use the exact class, so subclasses do not match. Object encoders win
                // over value encoders.
                r1.d_2 objectEncoder = (r1.d_2) this.objectEncoders.get(obj.getClass());
                if (objectEncoder != null) {
                    encodeNested(objectEncoder, descriptor, obj, skipDefault);
                    return;
                }
                r1.f_2 valueEncoder = (r1.f_2) this.valueEncoders.get(obj.getClass());
                if (valueEncoder != null) {
                    // The one shared context is reset before each use.
                    h_2 context = this.nestedContext;
                    context.a = false;
                    context.c = descriptor;
                    context.b = skipDefault;
                    valueEncoder.a(obj, context);
                } else if (obj instanceof c_2) {
                    encodeIntField(descriptor, ((c_2) obj).a(), true);
                } else if (obj instanceof Enum) {
                    // The ordinal is written, so reordering enum constants changes the encoded
                    // values. Zero is always skipped here.
                    encodeIntField(descriptor, ((Enum) obj).ordinal(), true);
                } else {
                    encodeNested(this.fallbackEncoder, descriptor, obj, skipDefault);
                }
            }
        }
    }
}
