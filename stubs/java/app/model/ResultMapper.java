// Stand-in for work-runtime's WorkSpecKt.generationalId, as DispatchTask.kt (kind 0) calls it.
package app.model;

import androidx.work.impl.model.WorkGenerationalId;

public class ResultMapper {
    public static WorkGenerationalId resolve(Object workSpec) { return null; }
}
