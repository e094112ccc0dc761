/*
 * Stand-in for the delivery and entitlement servers (see StandInServer): reading and writing the
 * JSON they keep in their files and send.
 */
package stubs.server;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON as plain Java values: objects are Maps (in file order), arrays Lists, numbers Long or
 * Double, and String, Boolean or null.
 */
final class StandInJson {

    private static final JsonFactory FACTORY = new JsonFactory();

    private StandInJson() {
    }

    static Object read(File file) throws IOException {
        JsonParser parser = FACTORY.createParser(file);
        try {
            parser.nextToken();
            return readValue(parser);
        } finally {
            parser.close();
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> readObject(File file) throws IOException {
        Object value = read(file);
        if (!(value instanceof Map)) {
            throw new IOException("Not a JSON object: " + file);
        }
        return (Map<String, Object>) value;
    }

    private static Object readValue(JsonParser parser) throws IOException {
        JsonToken token = parser.currentToken();
        if (token == null) {
            throw new IOException("Empty JSON");
        }
        switch (token) {
            case START_OBJECT:
                Map<String, Object> object = new LinkedHashMap<String, Object>();
                while (parser.nextToken() == JsonToken.FIELD_NAME) {
                    String name = parser.currentName();
                    parser.nextToken();
                    object.put(name, readValue(parser));
                }
                return object;
            case START_ARRAY:
                List<Object> array = new ArrayList<Object>();
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    array.add(readValue(parser));
                }
                return array;
            case VALUE_STRING:
                return parser.getText();
            case VALUE_NUMBER_INT:
                return parser.getLongValue();
            case VALUE_NUMBER_FLOAT:
                return parser.getDoubleValue();
            case VALUE_TRUE:
                return Boolean.TRUE;
            case VALUE_FALSE:
                return Boolean.FALSE;
            case VALUE_NULL:
                return null;
            default:
                throw new IOException("Unexpected JSON token " + token);
        }
    }

    static String write(Object value) {
        StringWriter out = new StringWriter();
        try {
            JsonGenerator generator = FACTORY.createGenerator(out);
            writeValue(generator, value);
            generator.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    private static void writeValue(JsonGenerator generator, Object value) throws IOException {
        if (value == null) {
            generator.writeNull();
        } else if (value instanceof Map) {
            generator.writeStartObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                generator.writeFieldName(String.valueOf(entry.getKey()));
                writeValue(generator, entry.getValue());
            }
            generator.writeEndObject();
        } else if (value instanceof List) {
            generator.writeStartArray();
            for (Object item : (List<?>) value) {
                writeValue(generator, item);
            }
            generator.writeEndArray();
        } else if (value instanceof Boolean) {
            generator.writeBoolean((Boolean) value);
        } else if (value instanceof Long || value instanceof Integer) {
            generator.writeNumber(((Number) value).longValue());
        } else if (value instanceof Number) {
            generator.writeNumber(((Number) value).doubleValue());
        } else {
            generator.writeString(value.toString());
        }
    }

    /**
     * The object at the path of member names, or null.
     */
    @SuppressWarnings("unchecked")
    static Object get(Object root, String... path) {
        Object node = root;
        for (String name : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(name);
        }
        return node;
    }

    static String getString(Object root, String... path) {
        Object value = get(root, path);
        return value == null ? null : value.toString();
    }

    @SuppressWarnings("unchecked")
    static List<Object> getList(Object root, String... path) {
        Object value = get(root, path);
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }
}
