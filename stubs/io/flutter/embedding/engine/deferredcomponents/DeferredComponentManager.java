// Stand-in for the Flutter engine's DeferredComponentManager, which h.a.a holds: no registry serves
// the engine, and nothing here calls a member of it.
package io.flutter.embedding.engine.deferredcomponents;

public interface DeferredComponentManager {}
