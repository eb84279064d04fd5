package h.a;

import io.flutter.embedding.engine.deferredcomponents.DeferredComponentManager;
import io.flutter.embedding.engine.loader.FlutterLoader;

public final class a {
    public static a c;
    public FlutterLoader a;
    public DeferredComponentManager b;

    public a(FlutterLoader flutterLoader, DeferredComponentManager deferredComponentManager) {
        a = flutterLoader;
        b = deferredComponentManager;
    }

    /** Lazily builds the shared instance. */
    public static a c() {
        if (c == null) {
            c = new b().a();
        }
        return c;
    }

    public DeferredComponentManager a() {
        return b;
    }

    public FlutterLoader b() {
        return a;
    }

    public static final class b {
        public FlutterLoader a;
        public DeferredComponentManager b;

        /**
         * b() runs first, so the loader field is never null in the built instance. The deferred
         * component manager is passed through as set, so it is null if never assigned.
         */
        public a a() {
            b();
            return new a(a, b);
        }

        public final void b() {
            if (a == null) {
                a = new FlutterLoader();
            }
        }
    }
}
