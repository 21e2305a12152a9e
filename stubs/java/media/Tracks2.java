// Stand-in for media3-common's VideoSize, as PairDispatchTask (tag 0) passes it on.
package media;

public class Tracks2 {}
