/*
 * Prints a map schema built with no key or value schema, then builds a struct schema named "Jsonb"
 * whose one field holds a string-to-string map, and fills that field with a one-entry map.
 */
import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.connect.data.Schema;
import org.apache.kafka.connect.data.Schema.Type;
import org.apache.kafka.connect.data.SchemaBuilder;
import org.apache.kafka.connect.data.Struct;

public class Prova {

    public static void main(String... args) throws Exception {
        System.out.println(new SchemaBuilder(Type.MAP).build());
        Schema schema = new SchemaBuilder(Type.STRUCT)
                .field("a field", SchemaBuilder.map(Schema.STRING_SCHEMA, Schema.STRING_SCHEMA).build())
                .name("Jsonb")
                .build();
        Struct struct = new Struct(schema);
        Map m = new HashMap();
        m.put("dino", "un crodino");
        // Struct.put checks the value against the field's map schema, so a non-string key or value
        // here would throw a DataException.
        struct.put("a field", m);
    }
}
