// Stand-in for work-runtime's WorkSpecKt.generationalId, as DispatchTask.kt (kind 0) calls it.
package app.model;

import connection.LoadResult;

public class ResultMapper {
    public static LoadResult resolve(Object workSpec) { return null; }
}
