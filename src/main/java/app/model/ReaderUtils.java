/*
 * Drains a Reader into a String in chunks of 8192 chars, and any failure, checked or not, is
 * rethrown undeclared through a generic cast.
 */
package app.model;

import java.io.Reader;
import java.io.StringWriter;

public abstract class ReaderUtils {

    public static final String readAll(Reader reader) {
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[8192];
            // read returns -1 at end of stream, which ends the loop. The reader is not closed
            // here.
            for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                writer.write(buffer, 0, read);
            }
            return writer.toString();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
