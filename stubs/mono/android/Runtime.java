/*
 * Stand-in for the .NET for Android runtime's Java side (mono.android.Runtime). The real runtime
 * binds a peer's native methods to managed code; this one only records each registration so that
 * the peers can load and be created on a plain JVM. Not the real runtime; see README.
 */
package mono.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {

    private static final Map<Class<?>, String> REGISTERED = new ConcurrentHashMap<>();

    private Runtime() {
    }

    /** Records that {@code type} is the peer of the managed type {@code typeName}. */
    public static void register(String typeName, Class<?> type, String methods) {
        REGISTERED.put(type, typeName);
    }

    /** The managed type name a peer class was registered under, or null. */
    public static String registeredTypeName(Class<?> type) {
        return REGISTERED.get(type);
    }
}
