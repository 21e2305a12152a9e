// Stand-in for the guard type of transport-runtime's Uploader (not served here), as ConnectivityRetryTask casts it to SynchronizationGuard.
package transport;

public interface UploaderGuard {}
