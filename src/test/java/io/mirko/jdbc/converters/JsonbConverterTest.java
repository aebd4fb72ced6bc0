/*
 * Checks JsonbConverter in both directions through one shared instance, which is reconfigured
 * before each test with field_name doc and schemas.enable false. One test turns a Struct into
 * bytes, one turns JSON bytes into a Struct and its inferred schema, and one feeds bytes that are
 * not JSON.
 */
package io.mirko.jdbc.converters;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.kafka.connect.data.Schema;
import org.apache.kafka.connect.data.Schema.Type;
import org.apache.kafka.connect.data.SchemaAndValue;
import org.apache.kafka.connect.data.SchemaBuilder;
import org.apache.kafka.connect.data.Struct;
import org.apache.kafka.connect.errors.DataException;
import org.junit.Before;
import org.junit.Test;

public class JsonbConverterTest {

	private final JsonbConverter converter = new JsonbConverter();

	@Before
	public void configure() {
		// Runs before every test, so each test starts from the same settings.
		converter.configure(Map.of("field_name", "doc", "schemas.enable", "false"), false);
	}

	@Test
	public void fromConnectDataWritesTheConfiguredFieldAlone() {
		Schema schema = SchemaBuilder.struct().field("id", Schema.INT32_SCHEMA).field("doc", Schema.STRING_SCHEMA).build();
		Struct struct = new Struct(schema).put("id", 7).put("doc", "{\"x\":[1,2]}");
		byte[] bytes = converter.fromConnectData("t", schema, struct);
		// Only the doc value is written, as a JSON string with its inner quotes escaped, so the id
		// 7 is absent.
		assertEquals("\"{\\\"x\\\":[1,2]}\"", new String(bytes, StandardCharsets.UTF_8));
	}

	@Test
	public void toConnectDataInfersAStructSchemaFromTheKeys() {
		byte[] json = "{\"name\":\"dino\",\"id\":1,\"price\":2.5,\"tags\":{\"drink\":\"crodino\"},\"ok\":true,\"none\":null,\"sizes\":[1,2]}".getBytes(StandardCharsets.UTF_8);
		SchemaAndValue result = converter.toConnectData("t", json);
		Schema schema = result.schema();
		// The whole number 1 is expected as INT64 and 2.5 as FLOAT64; the ok, none and sizes keys
		// are not asserted.
		assertEquals(Type.STRING, schema.field("name").schema().type());
		assertEquals(Type.INT64, schema.field("id").schema().type());
		assertEquals(Type.FLOAT64, schema.field("price").schema().type());
		Struct value = (Struct) result.value();
		// The nested tags object comes back as a nested Struct.
		assertEquals("crodino", value.getStruct("tags").get("drink"));
	}

	@Test(expected = DataException.class)
	public void toConnectDataRejectsBytesThatAreNotJson() {
		converter.toConnectData("t", "not json".getBytes(StandardCharsets.UTF_8));
	}
}
