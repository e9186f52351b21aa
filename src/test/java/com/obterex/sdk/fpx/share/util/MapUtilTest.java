/*
 * Checks MapUtil's typed getters: converting stored values, and falling back to the default for
 * missing keys, an empty or null map, and values that do not parse.
 */
package com.obterex.sdk.fpx.share.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapUtilTest {

    @Test
    public void valuesAreReadOrFallBackToTheDefault() {
        Map<String, Object> m = new HashMap<>();
        m.put("s", "text");
        m.put("n", 5);
        m.put("i", "42");
        m.put("f", "4.2");
        m.put("big", "99999999999");
        m.put("e", "1e3");
        m.put("list", Arrays.asList("a", "b"));

        assertEquals("text", MapUtil.getString(m, "s", "d"));
        // A stored Integer comes back as its string form.
        assertEquals("5", MapUtil.getString(m, "n", "d"));
        assertEquals("d", MapUtil.getString(m, "absent", "d"));
        assertEquals("d", MapUtil.getString(new HashMap<>(), "s", "d"));
        assertEquals("d", MapUtil.getString(null, "s", "d"));

        assertEquals(Integer.valueOf(5), MapUtil.getInt(m, "n", -1));
        assertEquals(Integer.valueOf(42), MapUtil.getInt(m, "i", -1));
        // "4.2" is not a whole number, so the int getter falls back to -1.
        assertEquals(Integer.valueOf(-1), MapUtil.getInt(m, "f", -1));
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so getInt falls back, while
        // getLong on the next line reads it.
        assertEquals(Integer.valueOf(-1), MapUtil.getInt(m, "big", -1));
        assertEquals(Long.valueOf(99999999999L), MapUtil.getLong(m, "big", -1L));
        assertEquals(Long.valueOf(5L), MapUtil.getLong(m, "n", -1L));
        // Exponent notation parses as a double: "1e3" gives 1000.0.
        assertEquals(Double.valueOf(1000.0), MapUtil.getDouble(m, "e", -1.0));
        assertEquals(Double.valueOf(-1.0), MapUtil.getDouble(m, "s", -1.0));

        // The typed null picks the List overload of getString, which returns the stored list as
        // is.
        List<String> none = null;
        assertEquals(Arrays.asList("a", "b"), MapUtil.getString(m, "list", none));
    }
}
