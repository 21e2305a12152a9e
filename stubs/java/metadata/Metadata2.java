// Stand-in for the unidentified value that PairDispatchTask (tag 21) passes on.
package metadata;

public class Metadata2 {}
