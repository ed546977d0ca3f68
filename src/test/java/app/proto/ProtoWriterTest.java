/*
 * Checks ProtoWriter's bytes as hex: written() reads and empties out, so each assertion covers
 * only the adds since the last one. The encoder maps are shared with the writer, so a test that
 * puts an encoder changes later adds. The fallback encoder writes 7 in field 1 for any object with
 * no encoder.
 */
package app.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.ProtoEnum;
import org.junit.Test;

public class ProtoWriterTest {
    private static final FieldDescriptor F1 = field(1);
    private static final FieldDescriptor F3 = field(3);
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final HashMap objectEncoders = new HashMap();
    private final HashMap valueEncoders = new HashMap();
    private final ProtoWriter writer = new ProtoWriter(out, objectEncoders, valueEncoders, (obj, context) -> context.add(F1, 7));

    private record Point(long x) {
    }

    private enum Numbered implements ProtoEnum {
        A;

        @Override
        public int getNumber() {
            return 5;
        }
    }

    private static FieldDescriptor field(int number) {
        return FieldDescriptor.builder("f" + number).withProperty(AtProtobuf.builder().tag(number).build()).build();
    }

    private String written() {
        String hex = HexFormat.of().formatHex(out.toByteArray());
        out.reset();
        return hex;
    }

    @Test
    public void scalarsAreWrittenWithTheirWireTypes() throws IOException {
        writer.add(F3, "hi");
        // 1a is field 3 with wire type 2 (3<<3|2), followed by length 2 and the bytes of hi.
        assertEquals("1a026869", written());
        writer.add(F1, 150L).add(F1, 150);
        assertEquals("089601089601", written());
        writer.add(F1, -1).add(F1, -1L);
        // A negative int takes 5 bytes and a negative long 10.
        assertEquals("08ffffffff0f" + "08ffffffffffffffffff01", written());
        writer.add(F1, 1.0d).add(F1, 1.0f);
        // A double is tag 09 with 8 little-endian bytes, and a float is tag 0d with 4.
        assertEquals("09000000000000f03f" + "0d0000803f", written());
        writer.add(F1, true).add(F1, new byte[]{1, 2});
        assertEquals("0801" + "0a020102", written());
    }

    @Test
    public void defaultsAreSkippedButWrittenInsideAList() throws IOException {
        writer.add(F1, 0L).add(F1, "").add(F1, null).add(F1, 0.0d).add(F1, false).add(F1, new byte[0]).add(F1, 0).add(F1, 0L);
        assertEquals("", written());
        writer.add(F1, Arrays.asList(0L, "", null));
        // In a list 0L gives 0800 and the empty string gives 0a00, but null writes nothing.
        assertEquals("0800" + "0a00", written());
    }

    @Test
    public void mapsAndObjectsAreLengthPrefixedMessages() throws IOException {
        writer.add(F1, Map.of("k", 1L));
        // Field 1, length 5: key field 1 holding k, then value field 2 holding 1.
        assertEquals("0a05" + "0a016b" + "1001", written());
        writer.add(F3, new Point(150));
        // Point has no encoder yet, so the fallback fills the message with 0807.
        assertEquals("1a02" + "0807", written());
        objectEncoders.put(Point.class, (ObjectEncoder<Point>) (point, context) -> context.add(F1, point.x()));
        writer.add(F3, new Point(150)).add(F3, new Point(0));
        // Point(0) encodes only a default, which is skipped, and the empty message then writes
        // nothing.
        assertEquals("1a03089601", written());
    }

    @Test
    public void enumsWriteTheirOwnNumberOrTheirOrdinal() throws IOException {
        writer.add(F1, Numbered.A).add(F1, Thread.State.RUNNABLE).add(F1, Thread.State.NEW);
        // A plain enum writes its ordinal: RUNNABLE gives 1, and NEW's 0 is a skipped default.
        assertEquals("0805" + "0801", written());
    }

    @Test
    public void aValueEncoderWritesOneValueThroughItsContext() throws IOException {
        valueEncoders.put(Point.class, (ValueEncoder<Point>) (point, context) -> context.add(point.x()));
        writer.add(F3, new Point(150)).add(F3, new Point(1));
        // A value encoder's value goes straight into field 3 as a varint (tag 18), not into a
        // nested message.
        assertEquals("189601" + "1801", written());
        valueEncoders.put(Point.class, (ValueEncoder<Point>) (point, context) -> context.add(1L).add(2L));
        assertThrows(EncodingException.class, () -> writer.add(F3, new Point(1)));
    }

    @Test
    public void aFieldWithoutANumberThrows() {
        // FieldDescriptor.of has no AtProtobuf tag to take the field number from.
        assertThrows(EncodingException.class, () -> writer.add(FieldDescriptor.of("f"), "x"));
    }
}
