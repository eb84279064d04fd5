// Stand-in for the Flutter engine's loader component, under the shrinker's name that h.a.a uses: no
// registry serves the engine, and nothing here calls a member of it.
package h.a.d.b.f;

public interface a {}
