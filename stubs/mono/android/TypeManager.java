/*
 * Stand-in for the .NET for Android runtime's Java side (mono.android.TypeManager). The real one
 * creates the managed object behind a new Java peer; this one only records which peer asked for
 * which managed type. Not the real runtime; see README.
 */
package mono.android;

import java.util.Map;
import java.util.WeakHashMap;

public final class TypeManager {

    private static final Map<Object, String> ACTIVATED = new WeakHashMap<>();

    private TypeManager() {
    }

    public static void Activate(String typeName, String signature, Object instance, Object[] parameters) {
        synchronized (ACTIVATED) {
            ACTIVATED.put(instance, typeName);
        }
    }

    /** The managed type name a peer was activated as, or null. */
    public static String activatedTypeName(Object instance) {
        synchronized (ACTIVATED) {
            return ACTIVATED.get(instance);
        }
    }
}
