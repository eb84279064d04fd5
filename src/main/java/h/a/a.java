package h.a;

import h.a.d.b.g.c_2;

public final class a {
    public static a c;
    public c_2 a;
    public h.a.d.b.f.a b;

    public a(c_2 settings, h.a.d.b.f.a loader) {
        a = settings;
        b = loader;
    }

    /** Lazily builds the shared instance. */
    public static a c() {
        if (c == null) {
            c = new b().a();
        }
        return c;
    }

    public h.a.d.b.f.a a() {
        return b;
    }

    public c_2 b() {
        return a;
    }

    public static final class b {
        public c_2 a;
        public h.a.d.b.f.a b;

        /**
         * b() runs first, so the settings field is never null in the built instance. The loader is
         * passed through as set, so it is null if never assigned.
         */
        public a a() {
            b();
            return new a(a, b);
        }

        public final void b() {
            if (a == null) {
                a = new c_2();
            }
        }
    }
}
