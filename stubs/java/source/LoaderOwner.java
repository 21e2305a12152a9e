// Stand-in for the unidentified media3 loader owner that SingleDispatchTask (tag 6) releases.
package source;

public class LoaderOwner {
    public void releaseLoader() {}
}
