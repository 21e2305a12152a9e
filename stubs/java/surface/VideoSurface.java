// Stand-in for media3-exoplayer's SphericalGLSurfaceView (its private surface fields), as PairDispatchTask (tag 4) and SingleDispatchTask (tag 2) use them.
package surface;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import java.util.concurrent.CopyOnWriteArrayList;
import player.ComponentListener;

public class VideoSurface {
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public CopyOnWriteArrayList<ComponentListener> listeners;
}
