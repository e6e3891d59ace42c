/*
 * Checks that PrefStore writes values to lasting storage, not only to its in-memory singleton. It
 * writes a list, discards the singleton, then reads the list back through a new instance.
 */
package com.utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PrefStoreTest {

    @Test
    public void storedObjectsOutliveTheProcess() throws Exception {
        PrefStore store = PrefStore.getInstance(RuntimeEnvironment.getApplication());
        assertNull(store.readObject("folderlist"));
        store.writeObject("folderlist", new ArrayList<>(Arrays.asList("DCIM", "Pictures")));

        // Clears the private static instance by reflection so the next getInstance builds a new
        // object; the read can then only succeed from stored data.
        Field instance = PrefStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(Arrays.asList("DCIM", "Pictures"),
                PrefStore.getInstance(RuntimeEnvironment.getApplication()).readObject("folderlist"));
    }
}
