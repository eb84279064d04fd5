// Stand-in for the Flutter engine's FlutterLoader, which h.a.a holds: no registry serves the engine,
// and nothing here calls a member of it.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {}
