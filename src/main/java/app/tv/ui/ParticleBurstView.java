package app.tv.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Confetti layer over the screen (bridge tvBurst, ActivityActionTask2 4). Each frame moves the
 * particles under gravity and air drag, turns them, fades them over their last half second and
 * drops the dead ones; the view hides itself when none are left.
 */
public final class ParticleBurstView extends View {
    public final List<Particle> particles = new ArrayList<>();
    public int[] colors = {0xFFFFA23C, 0xFFFFD166, 0xFFFF5D8F, 0xFF4C7DFF, 0xFF3DDC97, 0xFFFFFFFF};
    public long lastFrameTime;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ParticleBurstView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.nanoTime();
        // A long pause between frames is taken as one 50 ms step, so nothing jumps across the screen.
        float dt = Math.min((now - lastFrameTime) / 1e9f, 0.05f);
        lastFrameTime = now;
        float gravity = 1400f * getResources().getDisplayMetrics().density;
        for (Iterator<Particle> it = particles.iterator(); it.hasNext();) {
            Particle p = it.next();
            p.life -= dt;
            if (p.life <= 0f) {
                it.remove();
                continue;
            }
            p.vy += gravity * dt;
            p.vx -= p.vx * 1.2f * dt;
            p.x += p.vx * dt;
            p.y += p.vy * dt;
            p.rotation += p.spin * dt;
            paint.setColor(p.color);
            paint.setAlpha((int) (255 * Math.min(1f, p.life / 0.5f)));
            canvas.save();
            canvas.translate(p.x, p.y);
            canvas.rotate((float) Math.toDegrees(p.rotation));
            if (p.shape == 0) {
                // paper strip
                canvas.drawRect(-p.size / 2, -p.size / 5, p.size / 2, p.size / 5, paint);
            } else if (p.shape == 1) {
                // square flake
                canvas.drawRect(-p.size / 2, -p.size / 2, p.size / 2, p.size / 2, paint);
            } else {
                // spark
                canvas.drawCircle(0f, 0f, p.size, paint);
            }
            canvas.restore();
        }
        if (particles.isEmpty()) {
            setVisibility(GONE);
        } else {
            postInvalidateOnAnimation();
        }
    }
}
