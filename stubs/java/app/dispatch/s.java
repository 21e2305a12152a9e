// Stand-in for transport-runtime's Uploader (not served here): the context (a), event store (c), work scheduler (d) and guard (f), and the upload (a), as ConnectivityRetryTask uses them.
package app.dispatch;

public class s {
    public Object a, c, d, f;

    public void a(s3.b_2 transportContext, int attempt) {}
}
