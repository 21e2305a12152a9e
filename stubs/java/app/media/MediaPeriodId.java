// Stand-in for media3-exoplayer's MediaSource.MediaPeriodId under the name DispatchTask.kt (kind 1) casts to.
package app.media;

public class MediaPeriodId {}
