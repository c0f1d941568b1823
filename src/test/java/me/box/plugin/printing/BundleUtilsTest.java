/*
 * Converts a map to a Bundle and back with BundleUtils. Ints, string lists, nulls and nested maps
 * survive the trip, and a nested map comes back equal to the original. A float value is rejected
 * with IllegalArgumentException.
 */
package me.box.plugin.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BundleUtilsTest {

    @Test
    public void mapToBundleAndBack() {
        Map<String, Object> nested = new HashMap<>();
        nested.put("mdlId", "7");
        Map<String, Object> map = new HashMap<>();
        map.put("billType", 2);
        map.put("printWithoutPreview", true);
        map.put("fields", new ArrayList<>(Arrays.asList("goodsname", "price")));
        map.put("extra", nested);
        // A null value reads back as a null string from the bundle.
        map.put("title", null);

        Bundle bundle = BundleUtils.fromMap(map);
        assertEquals(2, bundle.getInt("billType"));
        assertEquals(Arrays.asList("goodsname", "price"), bundle.getStringArrayList("fields"));
        assertNull(bundle.getString("title"));

        Bundle outer = new Bundle();
        // Wrapping the bundle in an outer one checks that toMap also turns nested bundles into
        // maps.
        outer.putBundle("inner", bundle);
        Map<String, Object> back = BundleUtils.toMap(outer);
        assertEquals(true, ((Map<?, ?>) back.get("inner")).get("printWithoutPreview"));
        assertEquals(nested, ((Map<?, ?>) back.get("inner")).get("extra"));
    }

    @Test
    public void unsupportedValueType() {
        Map<String, Object> map = new HashMap<>();
        // 1.5f is a float, a type fromMap does not accept.
        map.put("scale", 1.5f);
        assertThrows(IllegalArgumentException.class, () -> BundleUtils.fromMap(map));
    }
}
