/*
 * Streams manifest.json into a DynamicContentManifestDescriptor with a Jackson token parser,
 * picking out the index, the href-keyed resources and the shared resources and skipping everything
 * else. The top-level loop reads a field name, then its value token, and dispatches on both, so a
 * known name with an unexpected kind of value is skipped just like an unknown one. readResource
 * starts just after a resource's opening brace and returns on its closing brace, leaving the array
 * loop to read the next token.
 */
package br.com.normerio.revboaformanoandroid3.articlemodel.parser;

import br.com.normerio.revboaformanoandroid3.model.vo.DynamicContentManifestDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.Resource;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads a content folder's manifest.json:
 * {"index": {"type", "href"}, "resources": [{"href", "length", "md5"}], "sharedResources": [...]}.
 */
@Singleton
public class ManifestJsonReader {

    private final JsonFactory _jsonFactory;

    @Inject
    public ManifestJsonReader(JsonFactory jsonFactory) {
        _jsonFactory = jsonFactory;
    }

    /**
     * Closes the stream when done.
     */
    public DynamicContentManifestDescriptor readManifestJson(InputStream json) throws IOException {
        JsonParser parser = _jsonFactory.createParser(json);
        try {
            // Anything but an object at the top, an empty stream's null token included, fails with
            // a JsonParseException, which is an IOException.
            if (parser.nextToken() != JsonToken.START_OBJECT) {
                throw new JsonParseException(parser, "manifest.json is not a JSON object");
            }

            DynamicContentManifestDescriptor manifest = new DynamicContentManifestDescriptor();
            // Stops at the top object's closing brace.
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                String name = parser.currentName();
                JsonToken value = parser.nextToken();

                // "index": "x" has a string value, so it falls through to skipChildren, which does
                // nothing for a scalar and leaves indexType and indexHref null.
                if ("index".equals(name) && value == JsonToken.START_OBJECT) {
                    while (parser.nextToken() == JsonToken.FIELD_NAME) {
                        String field = parser.currentName();
                        // Moves onto the value so that getValueAsString reads it; other fields'
                        // values are skipped whole, nested ones included.
                        parser.nextToken();
                        if ("type".equals(field)) {
                            manifest.indexType = parser.getValueAsString();
                        } else if ("href".equals(field)) {
                            manifest.indexHref = parser.getValueAsString();
                        } else {
                            parser.skipChildren();
                        }
                    }
                } else if ("resources".equals(name) && value == JsonToken.START_ARRAY) {
                    // Reads elements while each one starts an object; the closing bracket ends the
                    // loop.
                    while (parser.nextToken() == JsonToken.START_OBJECT) {
                        Resource resource = readResource(parser);
                        manifest.resources.put(resource.href, resource);
                    }
                } else if ("sharedResources".equals(name) && value == JsonToken.START_ARRAY) {
                    List<Resource> shared = new ArrayList<Resource>();
                    while (parser.nextToken() == JsonToken.START_OBJECT) {
                        shared.add(readResource(parser));
                    }
                    // A JSON manifest without sharedResources leaves this field at the
                    // descriptor's default.
                    manifest.sharedResources = shared.toArray(new Resource[shared.size()]);
                } else {
                    parser.skipChildren();
                }
            }
            return manifest;
        } finally {
            // The parser and the stream are both closed whether or not reading succeeded, and a
            // failing close replaces the result with its exception.
            parser.close();
            json.close();
        }
    }

    private static Resource readResource(JsonParser parser) throws IOException {
        Resource resource = new Resource();
        // The parser is already past the opening brace, so this reads fields up to the closing
        // brace.
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String field = parser.currentName();
            parser.nextToken();
            if ("href".equals(field)) {
                resource.href = parser.getValueAsString();
            } else if ("length".equals(field)) {
                // getValueAsLong gives 0 when the value cannot be converted to a number.
                resource.length = parser.getValueAsLong();
            } else if ("md5".equals(field)) {
                resource.md5 = parser.getValueAsString();
            } else {
                parser.skipChildren();
            }
        }
        // A resource without href is refused, because the resources are keyed by it.
        if (resource.href == null) {
            throw new JsonParseException(parser, "manifest.json resource without href");
        }
        return resource;
    }
}
