// Stand-in for the Guava empty-iterator type read by the RTSP code of PairDispatchTask (tag 18).
package collect;

public class ListType {}
