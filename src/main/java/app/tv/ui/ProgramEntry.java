/*
 * Holds one programme's start and end times, title and description in final fields; a null title
 * is rejected by the Kotlin null check, while the description is not checked.
 */
package app.tv.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ProgramEntry {

    public final long startTime;
    public final long endTime;
    public final String title;
    public final String description;

    public ProgramEntry(long startTime, long endTime, String t, String d) {
        Intrinsics.checkNotNullParameter(t, "t");
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = t;
        this.description = d;
    }
}
