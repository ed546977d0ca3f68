package app.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import org.junit.Test;

public class ProtoWriterTest {
    private static final r1.c_2 F1 = field(1);
    private static final r1.c_2 F3 = field(3);
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final HashMap objectEncoders = new HashMap();
    private final HashMap valueEncoders = new HashMap();
    private final ProtoWriter writer = new ProtoWriter(out, objectEncoders, valueEncoders, (obj, context) -> context.e(F1, 7));

    private record Point(long x) {
    }

    private enum Numbered implements c_2 {
        A;

        @Override
        public int a() {
            return 5;
        }
    }

    private static r1.c_2 field(int number) {
        return new r1.c_2("f" + number, Map.of(e_2.class, new a_2(number)));
    }

    private String written() {
        String hex = HexFormat.of().formatHex(out.toByteArray());
        out.reset();
        return hex;
    }

    @Test
    public void scalarsAreWrittenWithTheirWireTypes() throws IOException {
        writer.a(F3, "hi");
        assertEquals("1a026869", written());
        writer.d(F1, 150L).e(F1, 150);
        assertEquals("089601089601", written());
        writer.e(F1, -1).d(F1, -1L);
        assertEquals("08ffffffff0f" + "08ffffffffffffffffff01", written());
        writer.a(F1, 1.0d).a(F1, 1.0f);
        assertEquals("09000000000000f03f" + "0d0000803f", written());
        writer.a(F1, true).a(F1, new byte[]{1, 2});
        assertEquals("0801" + "0a020102", written());
    }

    @Test
    public void defaultsAreSkippedButWrittenInsideAList() throws IOException {
        writer.a(F1, 0L).a(F1, "").a(F1, null).a(F1, 0.0d).a(F1, false).a(F1, new byte[0]).e(F1, 0).d(F1, 0L);
        assertEquals("", written());
        writer.a(F1, Arrays.asList(0L, "", null));
        assertEquals("0800" + "0a00", written());
    }

    @Test
    public void mapsAndObjectsAreLengthPrefixedMessages() throws IOException {
        writer.a(F1, Map.of("k", 1L));
        assertEquals("0a05" + "0a016b" + "1001", written());
        writer.a(F3, new Point(150));
        assertEquals("1a02" + "0807", written());
        objectEncoders.put(Point.class, (r1.d_2) (obj, context) -> context.d(F1, ((Point) obj).x()));
        writer.a(F3, new Point(150)).a(F3, new Point(0));
        assertEquals("1a03089601", written());
    }

    @Test
    public void enumsWriteTheirOwnNumberOrTheirOrdinal() throws IOException {
        writer.a(F1, Numbered.A).a(F1, Thread.State.RUNNABLE).a(F1, Thread.State.NEW);
        assertEquals("0805" + "0801", written());
    }

    @Test
    public void aValueEncoderWritesOneValueThroughItsContext() throws IOException {
        valueEncoders.put(Point.class, (r1.f_2) (obj, context) -> context.a(((Point) obj).x()));
        writer.a(F3, new Point(150)).a(F3, new Point(1));
        assertEquals("189601" + "1801", written());
        valueEncoders.put(Point.class, (r1.f_2) (obj, context) -> context.a(1L).a(2L));
        assertThrows(r1.b_2.class, () -> writer.a(F3, new Point(1)));
    }

    @Test
    public void aFieldWithoutANumberThrows() {
        assertThrows(r1.b_2.class, () -> writer.a(new r1.c_2("f", Map.of()), "x"));
    }
}
