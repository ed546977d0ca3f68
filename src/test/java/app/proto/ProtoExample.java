/*
 * Values are typed by parse and grouped by field number in first-seen order. Each group goes to
 * one ProtoWriter.add with a descriptor built for it, so the output follows the order in which
 * fields first appear. A lone value is passed bare and several as a List, which the writer writes
 * as repeated fields.
 */
package app.proto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;

/**
 * Encodes its arguments FIELD=VALUE as one message and prints the bytes in hex: an integer as a
 * Long, a decimal as a Double, true or false as a Boolean, anything else as a String; a field
 * given more than once as a list.
 */
public class ProtoExample {
    public static void main(String[] args) throws IOException {
        Map<Integer, List<Object>> fields = new LinkedHashMap<>();
        for (String arg : args) {
            // Limit 2 keeps any = inside VALUE; an argument without = fails on parts[1].
            String[] parts = arg.split("=", 2);
            fields.computeIfAbsent(Integer.valueOf(parts[0]), number -> new ArrayList<>()).add(parse(parts[1]));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ProtoWriter writer = new ProtoWriter(out, new HashMap(), new HashMap(), null);
        for (Map.Entry<Integer, List<Object>> field : fields.entrySet()) {
            List<Object> values = field.getValue();
            FieldDescriptor descriptor = FieldDescriptor.builder("f" + field.getKey()).withProperty(AtProtobuf.builder().tag(field.getKey()).build()).build();
            // A lone value is skipped when it is a default, so 1=0 prints nothing, while 1=0 1=0
            // writes 0800 twice.
            writer.add(descriptor, values.size() == 1 ? values.get(0) : values);
        }
        System.out.println(HexFormat.of().formatHex(out.toByteArray()));
    }

    private static Object parse(String value) {
        // The match is exact, so TRUE goes on and ends up as a String.
        if (value.equals("true") || value.equals("false")) {
            return Boolean.valueOf(value);
        }
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException notAnInteger) {
            try {
                return Double.valueOf(value);
            } catch (NumberFormatException notADecimal) {
                return value;
            }
        }
    }
}
