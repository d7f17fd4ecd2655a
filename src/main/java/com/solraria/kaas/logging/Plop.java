/*
 * Sends each static log call to every added Tree. All of the v, d, i, w, e and wtf overloads pass
 * into log. log takes the one-shot tag, then calls one of the three Tree forms for the level,
 * chosen by whether a throwable and a format were given. The tree list and the per-thread tag are
 * static state shared by every caller. Calling tag affects only the calling thread's next log
 * call; after that call the default tag applies again.
 */
package com.solraria.kaas.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's logging facade: every call is handed to each {@link Tree} that was added, under a tag
 * that {@link #tag(String)} sets for the next call of the same thread.
 */
public final class Plop {

    /** Receives the SDK's log lines. */
    public interface Tree {
        /**
         * Each level has three forms: message only, throwable only, and throwable with message.
         * log picks the form by whether throwable and format are null. args is the caller's
         * varargs array, so a call with no arguments arrives as an empty array.
         */
        void v(String tag, String format, Object[] args);

        void v(String tag, Throwable throwable);

        void v(String tag, Throwable throwable, String format, Object[] args);

        void d(String tag, String format, Object[] args);

        void d(String tag, Throwable throwable);

        void d(String tag, Throwable throwable, String format, Object[] args);

        void i(String tag, String format, Object[] args);

        void i(String tag, Throwable throwable);

        void i(String tag, Throwable throwable, String format, Object[] args);

        void w(String tag, String format, Object[] args);

        void w(String tag, Throwable throwable);

        void w(String tag, Throwable throwable, String format, Object[] args);

        void e(String tag, String format, Object[] args);

        void e(String tag, Throwable throwable);

        void e(String tag, Throwable throwable, String format, Object[] args);

        void wtf(String tag, String format, Object[] args);

        void wtf(String tag, Throwable throwable);

        void wtf(String tag, Throwable throwable, String format, Object[] args);
    }

    /**
     * Used only by log's switches, where WTF is reached through the default branch.
     */
    private enum Level { V, D, I, W, E, WTF }

    /**
     * Used when the calling thread set no tag, or set null, before the call.
     */
    private static final String DEFAULT_TAG = "KAAS";
    /**
     * Copy-on-write, so a tree added from another thread during a log loop does not disturb it;
     * the loop walks the list as it was when the loop began.
     */
    private static final List<Tree> TREES = new CopyOnWriteArrayList<>();
    /**
     * Holds a tag for one call only, per thread; log removes it, so it never carries into later
     * calls on the same thread.
     */
    private static final ThreadLocal<String> NEXT_TAG = new ThreadLocal<>();

    private Plop() {
    }

    /**
     * Duplicates are not checked: a tree added twice receives every line twice.
     */
    public static void addTree(Tree tree) {
        if (tree == null) {
            throw new IllegalArgumentException("tree cannot be null");
        }
        TREES.add(tree);
    }

    /** Sets the tag of the next call made on this thread. */
    public static void tag(String tag) {
        // Setting null counts as no tag, and the next call gets the default.
        NEXT_TAG.set(tag);
    }

    public static void v(String format, Object... args) { log(Level.V, null, format, args); }

    public static void v(Throwable throwable, String format, Object... args) { log(Level.V, throwable, format, args); }

    /**
     * Null format and args send the call to log's throwable-only branch.
     */
    public static void v(Throwable throwable) { log(Level.V, throwable, null, null); }

    public static void d(String format, Object... args) { log(Level.D, null, format, args); }

    public static void d(Throwable throwable, String format, Object... args) { log(Level.D, throwable, format, args); }

    public static void d(Throwable throwable) { log(Level.D, throwable, null, null); }

    public static void i(String format, Object... args) { log(Level.I, null, format, args); }

    public static void i(Throwable throwable, String format, Object... args) { log(Level.I, throwable, format, args); }

    public static void i(Throwable throwable) { log(Level.I, throwable, null, null); }

    public static void w(String format, Object... args) { log(Level.W, null, format, args); }

    public static void w(Throwable throwable, String format, Object... args) { log(Level.W, throwable, format, args); }

    public static void w(Throwable throwable) { log(Level.W, throwable, null, null); }

    public static void e(String format, Object... args) { log(Level.E, null, format, args); }

    public static void e(Throwable throwable, String format, Object... args) { log(Level.E, throwable, format, args); }

    public static void e(Throwable throwable) { log(Level.E, throwable, null, null); }

    public static void wtf(String format, Object... args) { log(Level.WTF, null, format, args); }

    public static void wtf(Throwable throwable, String format, Object... args) { log(Level.WTF, throwable, format, args); }

    public static void wtf(Throwable throwable) { log(Level.WTF, throwable, null, null); }

    private static void log(Level level, Throwable throwable, String format, Object[] args) {
        // The tag is taken and removed before the loop, so it is used up even when no tree has
        // been added.
        String tag = NEXT_TAG.get();
        NEXT_TAG.remove();
        if (tag == null) {
            tag = DEFAULT_TAG;
        }
        for (Tree tree : TREES) {
            // With no throwable, the message form is called. With a throwable and a null format,
            // the throwable-only form is called: Plop.e(ex) arrives as tree.e(tag, ex). Otherwise
            // both are passed: Plop.w(ex, "x %d", 3) arrives as tree.w(tag, ex, "x %d", [3]).
            if (throwable == null) {
                switch (level) {
                    case V: tree.v(tag, format, args); break;
                    case D: tree.d(tag, format, args); break;
                    case I: tree.i(tag, format, args); break;
                    case W: tree.w(tag, format, args); break;
                    case E: tree.e(tag, format, args); break;
                    // Level.WTF lands here as the default case, in each of the three switches.
                    default: tree.wtf(tag, format, args); break;
                }
            } else if (format == null) {
                switch (level) {
                    case V: tree.v(tag, throwable); break;
                    case D: tree.d(tag, throwable); break;
                    case I: tree.i(tag, throwable); break;
                    case W: tree.w(tag, throwable); break;
                    case E: tree.e(tag, throwable); break;
                    default: tree.wtf(tag, throwable); break;
                }
            } else {
                switch (level) {
                    case V: tree.v(tag, throwable, format, args); break;
                    case D: tree.d(tag, throwable, format, args); break;
                    case I: tree.i(tag, throwable, format, args); break;
                    case W: tree.w(tag, throwable, format, args); break;
                    case E: tree.e(tag, throwable, format, args); break;
                    default: tree.wtf(tag, throwable, format, args); break;
                }
            }
        }
    }
}
