/*
 * Checks that Plop hands each call to a tree added through addTree. The tag set by tag() applies
 * to the next call only, and the call after it falls back to "KAAS".
 */
package com.solraria.kaas.logging;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class PlopTest {

    @Test
    public void messageReachesAddedTreeWithItsTag() {
        List<String> lines = new ArrayList<>();
        // The proxy records each call as its method name plus the deepToString of its arguments.
        // So "[Session, opened %s, [vk-1]]" shows Plop passes the format and its varargs through
        // unformatted.
        Plop.Tree tree = (Plop.Tree) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Logger.class},
                (proxy, method, args) -> {
                    lines.add(method.getName() + " " + Arrays.deepToString(args));
                    return null;
                });
        Plop.addTree(tree);

        Plop.tag("Session");
        Plop.i("opened %s", "vk-1");
        RuntimeException failure = new RuntimeException("boom");
        Plop.e(failure);

        assertEquals(Arrays.asList("i [Session, opened %s, [vk-1]]", "e [KAAS, " + failure + "]"), lines);
    }
}
