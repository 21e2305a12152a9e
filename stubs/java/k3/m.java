// Stand-in for transport-runtime's WorkScheduler (not served here), as ConnectivityRetryTask calls it.
package k3;

public class m {
    public void E(s3.b_2 transportContext, int attempt, boolean force) {}
}
