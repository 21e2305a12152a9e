package cast;

/** One Cast v2 channel message as read from the socket; the payload is the JSON text. */
public final class CastMessage {
    public final String sourceId;
    public final String destinationId;
    public final String namespace;
    public final String payload;

    public CastMessage(String sourceId, String destinationId, String namespace, String payload) {
        this.sourceId = sourceId;
        this.destinationId = destinationId;
        this.namespace = namespace;
        this.payload = payload;
    }
}
