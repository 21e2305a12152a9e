// Stand-in for media3's ParserException, as the RTSP code of PairDispatchTask (tag 18) throws and catches it.
package media;

public class ParseException extends RuntimeException {
    public static ParseException malformed(String message, Throwable cause) { return new ParseException(); }
}
