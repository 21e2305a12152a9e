// Stand-in for work-runtime's StartStopToken, as PairDispatchTask (tag 7) passes it on.
package app.dispatch;

public class Token {}
