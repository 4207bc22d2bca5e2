/*
 * Checks that CommonJSONParser turns nested objects into maps and arrays into lists holding
 * integers, strings and booleans.
 */
package com.evleto.tools;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class CommonJSONParserTest {
    @Test
    public void parsesNestedObjectsAndArrays() {
        Map<String, Object> map = CommonJSONParser.parse("{\"name\":\"a\",\"inner\":{\"list\":[1,\"b\",true]}}");
        assertEquals("a", map.get("name"));
        assertEquals(Collections.singletonMap("list", Arrays.asList(1, "b", true)), map.get("inner"));
    }
}
