// Stand-in for kotlinx-coroutines' internal Incomplete state, as SuspendRunner returns it.
package app.job;

public class PendingState {}
