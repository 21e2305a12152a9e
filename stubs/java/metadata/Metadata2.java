// Stand-in for the unidentified value that f0_2 (tag 21) passes on.
package metadata;

public class Metadata2 {}
