/*
 * Checks JSONParser's mapping of JSON values to Java types and its null result for unusable input.
 */
package com.evleto.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class JSONParserTest {
    @Test
    public void parsesNestedObjectsAndArrays() {
        Map<String, Object> map = JSONParser.parse("{\"list\":[{\"id\":7},[false]],\"name\":\"x\",\"d\":1.5,\"l\":12345678901}");
        assertEquals("x", map.get("name"));
        assertEquals(1.5, map.get("d"));
        assertEquals(12345678901L, map.get("l"));
        // Whole numbers within int range come back as Integer, larger ones as Long, and fractions
        // as Double.
        assertEquals(Arrays.asList(Collections.singletonMap("id", 7), Arrays.asList(false)), map.get("list"));
    }

    @Test
    public void givesNullForNullOrBrokenJson() {
        assertNull(JSONParser.parse(null));
        assertNull(JSONParser.parse("{\"a\":"));
    }
}
