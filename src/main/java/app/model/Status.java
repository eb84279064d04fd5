/*
 * Abstract state type with Idle as its one shown subclass, shared through INSTANCE and reaching
 * the base through the marker constructor.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Status {
    public Status() {
    }

    public /* synthetic */ Status(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Idle extends Status {
        public static final Status.Idle INSTANCE = new Status.Idle();

        public Idle() {
            super(null);
        }
    }
}
