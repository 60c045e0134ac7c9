/*
 * Checks IMCCodec in both directions. Valid settings decode to the expected IMCConfig, and
 * encoding drops the password. Each of several broken inputs must be refused with reason INVALID.
 */
package com.hp.sdn.app.sentinel.user.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hp.sdn.app.sentinel.exceptions.CompletionException;

import org.junit.Test;

public class IMCCodecTest {
    /**
     * The port is JSON text, not a number, and IMCConfig keeps it as a string.
     */
    private static final String VALID = "{\"active\":true,\"server\":\"imc.example.com\",\"port\":\"8443\","
            + "\"username\":\"admin\",\"password\":\"secret\",\"proxyRequired\":false}";

    private final IMCCodec codec = new IMCCodec();

    private static ObjectNode json(String text) throws Exception {
        return (ObjectNode) new ObjectMapper().readTree(text);
    }

    @Test
    public void decodesSettingsAndEncodesThemWithoutPassword() throws Exception {
        IMCConfig cfg = codec.decode(json(VALID));
        assertEquals(new IMCConfig(true, "imc.example.com", "8443", "admin", "secret", false), cfg);

        // The password is missing from the encoded node, so decoding it again yields an empty
        // password.
        ObjectNode encoded = codec.encode(cfg);
        assertFalse(encoded.has("password"));
        assertEquals(new IMCConfig(true, "imc.example.com", "8443", "admin", "", false), codec.decode(encoded));
    }

    @Test
    public void refusesInvalidSettings() throws Exception {
        // Each string breaks one rule of VALID: the server field is renamed, the host name is
        // invalid, the port is out of range, the port is not numeric, or the user name is empty.
        String[] invalid = {
            VALID.replace("\"server\"", "\"host\""),
            VALID.replace("imc.example.com", "bad host!"),
            VALID.replace("8443", "70000"),
            VALID.replace("8443", "https"),
            VALID.replace("admin", ""),
        };
        for (String text : invalid) {
            try {
                codec.decode(json(text));
                // fail throws AssertionError, which is not a CompletionException, so an accepted
                // input escapes the catch and fails the test.
                fail("accepted " + text);
            } catch (CompletionException e) {
                assertEquals(CompletionException.FailureReason.INVALID, e.reason());
            }
        }
    }
}
