// Stand-in for work-runtime's StartStopToken, as f0_2 (tag 7) passes it on.
package app.dispatch;

public class Token {}
