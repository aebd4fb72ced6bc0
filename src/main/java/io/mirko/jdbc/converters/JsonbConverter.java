/*
 * Converter that, on write, serializes only one configured field of an incoming struct as JSON
 * through an inner JsonConverter, and on read decodes JSON into a map and turns it into a struct
 * whose schema is inferred from that map. configure must run first, since it sets up the inner
 * converter and stores the field name. On read, createSchema and createStruct walk the same map so
 * that each nested map gets a matching nested struct schema and value.
 */
package io.mirko.jdbc.converters;

import java.util.Map;
import java.util.Map.Entry;

import org.apache.kafka.connect.data.Schema;
import org.apache.kafka.connect.data.Schema.Type;
import org.apache.kafka.connect.data.SchemaAndValue;
import org.apache.kafka.connect.data.SchemaBuilder;
import org.apache.kafka.connect.data.Struct;
import org.apache.kafka.connect.data.Values;
import org.apache.kafka.connect.json.JsonConverter;
import org.apache.kafka.connect.storage.Converter;

public class JsonbConverter implements Converter {

	private final JsonConverter jsonConverter = new JsonConverter();
	
	/**
	 * Set from "field_name" in configure and read on each write; volatile makes the value written
	 * in configure visible to other threads.
	 */
	private volatile String field;
	
	public void configure(Map<String, ?> configs, boolean isKey)
	{
		jsonConverter.configure(configs, isKey);
		System.out.println("JsonbConverter Configs: " + configs);
		
		field = (String)configs.get("field_name");
		System.out.println("*********************************** set field " + field);
	}
	
	@Override
	public byte[] fromConnectData(String topic, Schema schema, Object o) {
		if (o == null) return null;
		System.out.println("JsonbConverter.fromConnectData: " + o.getClass());
		Struct struct = (Struct)o;
		// Only the named field's value is serialized, using that field's own schema rather than
		// the whole struct's.
		return jsonConverter.fromConnectData(topic, schema.field(field).schema(), struct.get(field));
	}
	
	// Adds one field per map entry to the builder, recursing into nested maps.
	private void createSchema(Map<String,Object> m, SchemaBuilder builder) {
		for (Entry<String,Object> e : m.entrySet()) {
			// A nested map gets its own struct schema, built recursively, so {"a":{"b":1}} becomes
			// field a of type struct{b}.
			if (e.getValue() instanceof Map) {
				SchemaBuilder subMapBuilder = new SchemaBuilder(Type.STRUCT);
				createSchema((Map)e.getValue(), subMapBuilder);
				builder.field(e.getKey(), subMapBuilder.build());
			} else if (e.getValue() instanceof String) {
				builder.field(e.getKey(), new SchemaBuilder(Type.STRING).build());
			}
			else if (e.getValue() instanceof Long)
				builder.field(e.getKey(), new SchemaBuilder(Type.INT64).build());
			else if (e.getValue() instanceof Double)
				builder.field(e.getKey(), new SchemaBuilder(Type.FLOAT64).build());
			else
				builder.field(e.getKey(), e.getValue() == null ? Schema.OPTIONAL_STRING_SCHEMA : Values.inferSchema(e.getValue()));
 
		}
	}

	// Puts each map entry into a struct of the schema, nested maps into nested structs.
	private Struct createStruct(Map<String,Object> m, Schema schema) {
		Struct struct = new Struct(schema);
		for (Entry<String,Object> e : m.entrySet())
			struct.put(e.getKey(), e.getValue() instanceof Map ? createStruct((Map)e.getValue(), schema.field(e.getKey()).schema()) : e.getValue());
		return struct;
	}

	@Override
	public SchemaAndValue toConnectData(String topic, byte[] bytes) {
		System.out.println("JsonbConverter.toConnectData");
		
		Object value = jsonConverter.toConnectData(topic, bytes).value();
		// The casts below require the decoded value to be a Map.
		if (value == null) return SchemaAndValue.NULL;

		// The schema is rebuilt on each call, so records with different keys get different
		// schemas.
		SchemaBuilder schemaBuilder = new SchemaBuilder(Type.STRUCT);
		createSchema((Map<String,Object>)value, schemaBuilder);
		Schema schema = schemaBuilder.build();
		Struct struct = createStruct((Map<String,Object>)value, schema);
		System.out.println("*********************************** put in " + field);
		System.out.println("*********************************** put value " + value + ", " + value.getClass());

		System.out.println("DINO! RETURNING schema " + schema);
		return new SchemaAndValue(schema, struct);
	}
}
