/*
 * Writes objects in protobuf wire format to an output stream, serving as the ObjectEncoderContext
 * that Firebase-encoders object encoders call back into. Every add overload ends in encode or
 * encodeIntField, which choose a wire type from the value's runtime type and write a varint key of
 * field number shifted left three bits, OR-ed with that wire type, then the payload. Nested
 * messages go through encodeNested, which runs the encoder twice on the same writer: once with
 * `out` swapped for a counting stream to learn the length prefix, then for real. The swapped `out`
 * and the reused value-encoder context are state shared by these recursive calls; inline and
 * nested are refused.
 */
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

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.ProtoEnum;
import com.google.firebase.encoders.proto.Protobuf;

public final class ProtoWriter implements ObjectEncoderContext {
    public static final Charset UTF_8;
    /**
     * Tags 1 and 2 are the field numbers a protobuf map entry uses for its key and value.
     */
    public static final FieldDescriptor KEY_DESC;
    public static final FieldDescriptor VALUE_DESC;
    public static final MapEntryEncoder MAP_ENTRY_ENCODER;
    public final ProtobufValueEncoderContext valueEncoderContext = new ProtobufValueEncoderContext(this);
    /**
     * Looked up by exact runtime class in encode, so a subclass of a registered type does not
     * match its entry.
     */
    public final HashMap objectEncoders;
    public OutputStream out;
    public final HashMap valueEncoders;
    public final ObjectEncoder<Object> fallbackEncoder;

    static {
        KEY_DESC = FieldDescriptor.builder("key").withProperty(AtProtobuf.builder().tag(1).build()).build();
        VALUE_DESC = FieldDescriptor.builder("value").withProperty(AtProtobuf.builder().tag(2).build()).build();
        MAP_ENTRY_ENCODER = new MapEntryEncoder();
        UTF_8 = Charset.forName("UTF-8");
    }

    public ProtoWriter(ByteArrayOutputStream out, HashMap objectEncoders, HashMap valueEncoders, ObjectEncoder<Object> fallbackEncoder) {
        this.out = out;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Throws EncodingException when the descriptor has no Protobuf property, which is the case for
     * every descriptor built from a name alone.
     */
    public static int getFieldNumber(FieldDescriptor descriptor) {
        Protobuf protobuf = descriptor.getProperty(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        return protobuf.tag();
    }

    /**
     * Writes a varint field with wire type 0; with skipDefault set a zero is left out entirely, as
     * protobuf readers treat a missing field as zero.
     */
    public final void encodeIntField(FieldDescriptor descriptor, int value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return;
        }
        writeVarint32(getFieldNumber(descriptor) << 3);
        writeVarint32(value);
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor descriptor, long value) throws IOException {
        if (value == 0) {
            return this;
        }
        writeVarint32(getFieldNumber(descriptor) << 3);
        writeVarint64(value);
        return this;
    }

    // the first pass only measures the encoded length, the second writes the message
    public final void encodeNested(ObjectEncoder encoder, FieldDescriptor descriptor, Object obj, boolean skipDefault) throws IOException {
        // Both passes must produce the same bytes, so the encoder has to be deterministic; the
        // finally block restores the real stream even if the measuring pass throws.
        long length;
        try (LengthCountingOutputStream counter = new LengthCountingOutputStream()) {
            counter.length = 0L;
            OutputStream outputStream = this.out;
            this.out = counter;
            try {
                encoder.encode(obj, this);
            } finally {
                this.out = outputStream;
            }
            length = counter.length;
        }
        // With skipDefault set, a message that encodes to nothing is dropped; with it clear, a key
        // and a zero length are still written.
        if (skipDefault && length == 0) {
            return;
        }
        writeVarint32((getFieldNumber(descriptor) << 3) | 2);
        writeVarint64(length);
        encoder.encode(obj, this);
    }

    // base-128 varint, lowest seven bits first
    public final void writeVarint32(int value) throws IOException {
        // Example: 300 writes 0xAC (low seven bits 44 with the continuation bit) and then 0x02;
        // the unsigned shift ends the loop for negative values instead of looping forever.
        while ((value & (-128)) != 0) {
            this.out.write((value & 127) | 128);
            value >>>= 7;
        }
        this.out.write(value & 127);
    }

    public final void writeVarint64(long value) throws IOException {
        while (((-128) & value) != 0) {
            this.out.write((((int) value) & 127) | 128);
            value >>>= 7;
        }
        this.out.write(((int) value) & 127);
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor descriptor, Object obj) throws IOException {
        // Top-level fields pass skipDefault true, so null, empty strings or bytes, and zero
        // numbers are omitted.
        encode(descriptor, obj, true);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor descriptor, int value) throws IOException {
        encodeIntField(descriptor, value, true);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor descriptor, double value) throws IOException {
        // The double, float and boolean overloads box the value so that encode's type dispatch
        // writes it.
        return add(descriptor, (Object) value);
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor descriptor, float value) throws IOException {
        return add(descriptor, (Object) value);
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor descriptor, boolean value) throws IOException {
        return add(descriptor, (Object) value);
    }

    // A field given by name alone carries no number, so these throw unless the value is skipped.
    @Override
    public final ObjectEncoderContext add(String name, Object obj) throws IOException {
        return add(FieldDescriptor.of(name), obj);
    }

    @Override
    public final ObjectEncoderContext add(String name, double value) throws IOException {
        return add(FieldDescriptor.of(name), value);
    }

    @Override
    public final ObjectEncoderContext add(String name, int value) throws IOException {
        return add(FieldDescriptor.of(name), value);
    }

    @Override
    public final ObjectEncoderContext add(String name, long value) throws IOException {
        return add(FieldDescriptor.of(name), value);
    }

    @Override
    public final ObjectEncoderContext add(String name, boolean value) throws IOException {
        return add(FieldDescriptor.of(name), value);
    }

    @Override
    public final ObjectEncoderContext inline(Object obj) {
        throw new EncodingException("inline is not supported by the protobuf writer");
    }

    @Override
    public final ObjectEncoderContext nested(String name) {
        throw new EncodingException("nested is not supported by the protobuf writer");
    }

    @Override
    public final ObjectEncoderContext nested(FieldDescriptor descriptor) {
        throw new EncodingException("nested is not supported by the protobuf writer");
    }

    public final void encode(FieldDescriptor descriptor, Object obj, boolean skipDefault) throws IOException {
        if (obj == null) {
            return;
        }
        if (obj instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) obj;
            if (skipDefault && charSequence.length() == 0) {
                return;
            }
            // Wire type 2: key, byte length of the UTF-8 form, then the bytes; the length is in
            // bytes, not characters.
            writeVarint32((getFieldNumber(descriptor) << 3) | 2);
            byte[] bytes = charSequence.toString().getBytes(UTF_8);
            writeVarint32(bytes.length);
            this.out.write(bytes);
        } else if (obj instanceof Collection) {
            // Each element is written as its own tagged field with skipDefault off, so zeros and
            // empty strings inside a list are kept.
            for (Object element : (Collection) obj) {
                encode(descriptor, element, false);
            }
        } else if (obj instanceof Map) {
            for (Object entry : ((Map) obj).entrySet()) {
                // Each entry becomes a length-delimited nested message under the map field's tag,
                // written even when empty.
                encodeNested(MAP_ENTRY_ENCODER, descriptor, entry, false);
            }
        } else if (obj instanceof Double) {
            double doubleValue = ((Double) obj).doubleValue();
            if (skipDefault && doubleValue == 0.0d) {
                return;
            }
            // Wire type 1 carries eight little-endian bytes; Double and Float are tested before
            // the generic Number branch, which would otherwise send them as truncated varints.
            writeVarint32((getFieldNumber(descriptor) << 3) | 1);
            this.out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(doubleValue).array());
        } else {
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
                // A boolean becomes a varint 1 or 0; false is dropped when skipDefault is set.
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
                // Registered object encoders win over value encoders, and both win over the enum
                // and fallback handling below.
                ObjectEncoder objectEncoder = (ObjectEncoder) this.objectEncoders.get(obj.getClass());
                if (objectEncoder != null) {
                    encodeNested(objectEncoder, descriptor, obj, skipDefault);
                    return;
                }
                ValueEncoder valueEncoder = (ValueEncoder) this.valueEncoders.get(obj.getClass());
                if (valueEncoder != null) {
                    ProtobufValueEncoderContext context = this.valueEncoderContext;
                    // The single context object is reset before each use so it carries this field
                    // and skip setting, not those of the previous value.
                    context.encoded = false;
                    context.field = descriptor;
                    context.skipDefault = skipDefault;
                    valueEncoder.encode(obj, context);
                } else if (obj instanceof ProtoEnum) {
                    // Enums always skip their zero value, even inside a collection where
                    // skipDefault is off; a ProtoEnum writes its declared number, a plain enum its
                    // ordinal.
                    encodeIntField(descriptor, ((ProtoEnum) obj).getNumber(), true);
                } else if (obj instanceof Enum) {
                    encodeIntField(descriptor, ((Enum) obj).ordinal(), true);
                } else {
                    // Any other object is written as a nested message by the fallback encoder.
                    encodeNested(this.fallbackEncoder, descriptor, obj, skipDefault);
                }
            }
        }
    }
}
