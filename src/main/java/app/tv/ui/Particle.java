package app.tv.ui;

/** One confetti piece of ParticleBurstView: pixels, pixels per second, radians, seconds of life left. */
public final class Particle {
    public float x;
    public float y;
    public float vx;
    public float vy;
    public final float size;
    public final int color;
    public final int shape;
    public float rotation;
    public final float spin;
    public float life;

    public Particle(float x, float y, float vx, float vy, float size, int color, int shape, float rotation, float spin,
            float life) {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        this.size = size;
        this.color = color;
        this.shape = shape;
        this.rotation = rotation;
        this.spin = spin;
        this.life = life;
    }
}
