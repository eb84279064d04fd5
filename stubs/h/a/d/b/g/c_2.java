// Stand-in for the Flutter engine's loader, under the shrinker's name that h.a.a uses: no registry
// serves the engine, and nothing here calls a member of it.
package h.a.d.b.g;

public class c_2 {}
