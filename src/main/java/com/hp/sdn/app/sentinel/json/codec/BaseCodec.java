package com.hp.sdn.app.sentinel.json.codec;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hp.sdn.app.sentinel.exceptions.CompletionException;

/**
 * Base of the codecs that turn an object into a JSON node and back.
 *
 * @param <T> the type of object encoded
 */
public abstract class BaseCodec<T> {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String root;
    private final String roots;

    /**
     * @param root the JSON name of one encoded object
     * @param roots the JSON name of a list of them
     */
    protected BaseCodec(String root, String roots) {
        this.root = root;
        this.roots = roots;
    }

    public abstract ObjectNode encode(T pojo);

    public abstract T decode(ObjectNode node);

    protected ObjectNode objectNode() {
        return MAPPER.createObjectNode();
    }

    /**
     * Throws CompletionException (INVALID) naming the first field that is absent or null.
     */
    protected void checkMandatoryFields(ObjectNode node, String[] names) {
        for (String name : names) {
            JsonNode field = node.get(name);
            if (field == null || field.isNull()) {
                throw new CompletionException(CompletionException.FailureReason.INVALID,
                        "Missing mandatory field: " + name);
            }
        }
    }

    /**
     * Returns true when one of the fields is absent, null or empty.
     */
    protected boolean isMissingContent(ObjectNode node, String[] names) {
        for (String name : names) {
            JsonNode field = node.get(name);
            if (field == null || field.isNull() || field.asText().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
