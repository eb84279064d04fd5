// Stand-in for the Flutter engine's StandardMessageCodec: no registry serves the engine. Messages pass
// as objects in the stand-in, so there is nothing to encode.
package io.flutter.plugin.common;

public final class StandardMessageCodec {}
