/*
 * Writes one map entry as a nested message's fields through the context, key then value;
 * ProtoWriterTest shows {k: 1} coming out as 0a016b then 1001.
 */
package app.proto;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.Map;

// Encodes a map entry as its key in field 1 and its value in field 2.
public final class MapEntryEncoder implements ObjectEncoder<Map.Entry> {
    @Override
    public final void encode(Map.Entry entry, ObjectEncoderContext context) throws IOException {
        context.add(ProtoWriter.KEY_DESC, entry.getKey());
        context.add(ProtoWriter.VALUE_DESC, entry.getValue());
    }
}
