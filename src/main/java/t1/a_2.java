package t1;

import app.proto.ProtoWriter;

import java.io.IOException;
import java.util.Map;

// Encodes a map entry as its key in field 1 and its value in field 2.
public final class a_2 implements r1.d_2 {
    // i picks the encoder; 1, the only one used, encodes map entries
    public a_2(int i) {
    }

    @Override
    public final void a(Object obj, r1.e_2 context) throws IOException {
        Map.Entry entry = (Map.Entry) obj;
        context.a(ProtoWriter.KEY_DESC, entry.getKey());
        context.a(ProtoWriter.VALUE_DESC, entry.getValue());
    }
}
