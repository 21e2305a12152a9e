// Stand-in for the Guava empty-iterator type read by the RTSP code of f0_2 (tag 18).
package collect;

public class ListType {}
