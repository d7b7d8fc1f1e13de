package l.a;

import timber.log.Timber;

/**
 * Stand-in under the scrambled name that decompiling gave Timber's facade: each call is handed on
 * to timber.log.Timber (a = debug, or error with a Throwable; b = error; c = info).
 */
public final class a_2 {
    private a_2() {
    }

    public static void a(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void a(Throwable t) {
        Timber.e(t);
    }

    public static void a(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void b(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void c(String message, Object... args) {
        Timber.i(message, args);
    }
}
