/*
 * Runs one deferred step chosen by an integer tag, using the two stored operands as the objects
 * that step acts on. The steps include forwarding video and audio renderer events into a player
 * and its analytics collector, swapping a video output surface, notifying or cancelling background
 * work, applying a batched playback info update, refreshing HLS playlists, parsing and answering
 * one received RTSP message, writing bytes to an RTSP output, and adjusting views of the main
 * activity. The task keeps no state beyond its three final fields, so every effect lands on the
 * target or payload. Every effect happens on whatever thread calls run(), and each case reads its
 * operands only at that moment.
 */
package androidx.media3.exoplayer.video;

import actions.DelayedAction;

import analytics.EventMessage;
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;
import analytics.AnalyticsCollector;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import work.TimeLimiter;

import builders.Acceptor;
import builders.HeaderBuilder;

import collect.HeaderArrays;
import collect.HeaderMap;
import com.google.common.collect.ImmutableList;
import collect.RtspResponseBuilder;

import kotlin.collections.CollectionsKt;

import com.milavan.tv.MainActivity;

import java.util.concurrent.CancellationException;
import concurrent.SettableFuture;

import androidx.work.impl.model.WorkGenerationalId;
import connection.DescribeResponse;
import connection.RtspConnection;

import constraints.ConstraintListener;

import app.tv.ui.ControllerAction;
import app.tv.ui.EmojiDialog;
import app.tv.ui.EmojiDialogKt;

import androidx.media3.exoplayer.audio.AudioSink;
import events.AudioEventDispatcher;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;

import com.google.common.util.concurrent.ListenableFuture;

import hls.SampleStreamWrapper;
import hls.PlaylistTracker;
import hls.PlaylistRequest;

import kotlin.jvm.internal.Intrinsics;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import media.ParseException;
import androidx.media3.common.Timeline.Period;
import androidx.media3.common.Timeline;
import androidx.media3.common.VideoSize;

import com.google.common.base.Joiner;
import metadata.Metadata2;

import player.PlayerImpl;
import player.PlaylistTimeline;
import player.PlaybackInfo;
import player.PlaybackInfoUpdate;
import player.ComponentListener;
import androidx.media3.exoplayer.DecoderCounters;
import player.SourceHolder;
import player.VideoSizeEvent;

import kotlin.ranges.RangesKt;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

import rtsp.KeepAliveTimer;
import rtsp.PendingRequest;
import rtsp.PlaybackRange;
import rtsp.RtpInfoParser;
import rtsp.RtspClient;
import rtsp.RtspHeaders;
import rtsp.RtspOutput;
import rtsp.RtspUtil;
import rtsp.SdpParser;
import rtsp.SessionDescription;
import rtsp.UnsupportedTransportException;

import shared.RtspException;
import shared.SessionInfo;

import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import source.PlayerCallback;

import surface.VideoSurface;

import hls.MediaPlaylistBundle;

import tasks.FutureTask;

import trackers.ConstraintTracker;

import androidx.media3.common.util.Assertions;
import app.events.Holder;
import java.util.function.Consumer;
import androidx.media3.common.util.Util;

import app.dispatch.Processor;
import androidx.work.impl.ExecutionListener;
import app.dispatch.WorkerWrapper;
import androidx.work.impl.StartStopToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one of many small actions chosen by the tag, with target and payload as its two operands, cast to
 * whatever that case needs. A tag with no case of its own runs the default branch, so a wrong tag
 * fails with a ClassCastException rather than being ignored.
 */
public final class PairDispatchTask implements Runnable {
    /**
     * Chooses the branch of run(); 0 to 14, 16 and 18 to 28 have their own cases, and every other
     * value, including 15 and 17, reaches the default branch.
     */
    public final int tag;
    /**
     * First operand, cast by each case to the object the step acts on, such as a dispatcher, a
     * player, a view or an RTSP connection.
     */
    public final Object target;
    /**
     * Second operand, cast by each case to the value handed to the target, such as a format, a
     * future, a bitmap or the lines of an RTSP message.
     */
    public final Object payload;

    /**
     * Stores the three values as given; nothing is checked here, so a mismatch between tag and
     * operand types only shows as a cast failure inside run().
     */
    public PairDispatchTask(int tag, Object target, Object payload) {
        this.tag = tag;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Takes the tag last and accepts a third operand that is not stored; only tag, target and
     * payload reach the fields.
     */
    public PairDispatchTask(Object target, Object payload, Object extra, int tag) {
        this.tag = tag;
        this.target = target;
        this.payload = payload;
    }

    // Handles one received RTSP message: either a response to a pending request,
    // or a request from the server, which is answered with 405.
    private final void handleRtspMessage() {
        // The payload holds the message as lines: a status or request line first, then header
        // lines, one empty line, and then the body lines.
        RtspConnection connection = (RtspConnection) target;
        ImmutableList list = (ImmutableList) payload;

        RtspClient client = (RtspClient) connection.client;
        client.getClass();
        RtspResponseBuilder responseBuilder = client.messageSender;

        SparseArray requests = client.pendingRequests;

        // A first line that matches the status pattern is handled as a response to a request of
        // ours; any other first line goes to the request branch, where a line matching neither
        // pattern fails checkArgument with IllegalArgumentException.
        Pattern statusRegex = RtspUtil.STATUS_LINE_PATTERN;
        if (statusRegex.matcher((CharSequence) list.get(0)).matches()) {
            Matcher statusMatcher = statusRegex.matcher((CharSequence) list.get(0));
            Assertions.checkArgument(statusMatcher.matches());
            String statusText = statusMatcher.group(1);
            statusText.getClass();
            // The status code comes from the first regex group, so a line such as "RTSP/1.0 200
            // OK" yields 200.
            int statusCode = Integer.parseInt(statusText);
            // The first empty line ends the headers; without one, indexOf returns -1 and
            // checkArgument fails. For lines ["RTSP/1.0 200 OK", "CSeq: 3", "", "v=0"] the index
            // is 2, the headers are sublist(1, 2) and the body is "v=0".
            int headerEndIndex = list.indexOf("");
            Assertions.checkArgument(headerEndIndex > 0);
            List headerLines = list.subList(1, headerEndIndex);

            HeaderBuilder headerBuilder = new HeaderBuilder(27);
            headerBuilder.addLines(headerLines);

            RtspHeaders headers = new RtspHeaders(headerBuilder);

            String separator = RtspUtil.CRLF;
            // Body lines are rejoined with CRLF, so a multi-line body is passed on as one string.
            Joiner bodyParser = Joiner.on(separator);
            String body = bodyParser.join(list.subList(headerEndIndex + 1, list.size()));

            // A missing CSeq header makes getClass throw NullPointerException if get returns null,
            // and a non-numeric value makes parseInt throw; both happen before the try below and
            // so leave run() uncaught.
            String cSeqText = headers.get("CSeq");
            cSeqText.getClass();
            int cSeq = Integer.parseInt(cSeqText);
            HeaderBuilder errorSink = client.sessionInfoListener;
            // Pending requests are keyed by CSeq; a response whose CSeq matches none is dropped
            // without any error, and removing the entry means a second response with the same CSeq
            // is dropped too.
            PendingRequest pendingRequest = (PendingRequest) requests.get(cSeq);
            if (pendingRequest == null) {
                return;
            }
            requests.remove(cSeq);
            int requestMethod = pendingRequest.method;

            Exception error;
            try {
                // Only a 200 goes on to method-specific handling; redirects, 401 and 461 have
                // their own cases, and every other status becomes an error for the client.
                switch (statusCode) {
                    case 200:
                        // The method code of the request this response answers decides the
                        // follow-up; codes 1, 3, 7, 8, 9, 11 and 12 need nothing more after a 200.
                        switch (requestMethod) {
                            case 1:
                            case 3:
                            case 7:
                            case 8:
                            case 9:
                            case 11:
                            case 12:
                                return;
                            case 2: {
                                // For method 2 the body is parsed as SDP, and the parsed
                                // description plus the headers go to the connection in one event.
                                SessionDescription session = SdpParser.parse(body);
                                DescribeResponse event = new DescribeResponse(0);
                                event.headers = headers;
                                event.description = session;
                                connection.onDescribeResponse(event);
                                return;
                            }
                            case 4: {
                                // The Public header is turned into a list of method codes; once a
                                // keep-alive monitor exists, the reply ends here.
                                String publicOptions = headers.get("Public");
                                ImmutableList supportedMethods = ImmutableList.copyOf(RtspUtil.parsePublicHeader(publicOptions));
                                if (client.keepAliveMonitor != null) {
                                    return;
                                }

                                // An empty list is taken as no restriction, so the follow-up
                                // request with method 2 is sent unless the server lists methods
                                // and leaves 2 out.
                                if (!supportedMethods.isEmpty() && !supportedMethods.contains(2)) {
                                    errorSink.reportFailure("DESCRIBE not supported.", null);
                                    return;
                                }

                                Uri describeUri = client.uri;
                                String sessionId = client.sessionId;
                                responseBuilder.getClass();
                                // The follow-up request goes to the current URI with the current
                                // session id and asks for application/sdp in the Accept header.
                                responseBuilder.sendRequest(responseBuilder.buildRequest(
                                        2,
                                        sessionId,
                                        HeaderArrays.create(1, new Object[]{"Accept", "application/sdp"}, null),
                                        describeUri));
                                return;
                            }
                            case 5:
                                connection.onPauseResponse();
                                return;
                            case 6: {
                                String rangeHeader = headers.get("Range");
                                // A missing Range header falls back to the default range, so
                                // playback can still start without one.
                                PlaybackRange playbackRange = rangeHeader == null ? PlaybackRange.DEFAULT : PlaybackRange.parse(rangeHeader);

                                ImmutableList rtpInfo;
                                // A malformed RTP-Info header is treated like an absent one,
                                // giving an empty list instead of failing the whole response.
                                try {
                                    String rtpInfoString = headers.get("RTP-Info");
                                    if (rtpInfoString == null) {
                                        rtpInfo = ImmutableList.of();
                                    } else {
                                        rtpInfo = RtpInfoParser.parse(client.uri, rtpInfoString);
                                    }
                                } catch (ParseException parseError) {
                                    rtpInfo = ImmutableList.of();
                                }

                                ImmutableList trackTimingList = ImmutableList.copyOf(rtpInfo);
                                int playbackState = client.state;
                                // This response is only accepted in state 1 or 2, and it leaves
                                // the client in state 2.
                                Assertions.checkState(playbackState == 1 || playbackState == 2);
                                client.state = 2;
                                if (client.keepAliveMonitor == null) {
                                    long keepAliveIntervalMs;
                                    // The keep-alive interval is half the session timeout, for
                                    // example a 60000 ms timeout gives a ping every 30000 ms; the
                                    // monitor is created only once per client.
                                    KeepAliveTimer keepAliveTimer = new KeepAliveTimer(client, keepAliveIntervalMs = client.sessionTimeoutMs / 2L);
                                    client.keepAliveMonitor = keepAliveTimer;
                                    // The started flag keeps the timer from being posted to its
                                    // handler twice.
                                    if (!keepAliveTimer.started) {
                                        keepAliveTimer.started = true;
                                        keepAliveTimer.handler.postDelayed(keepAliveTimer, keepAliveIntervalMs);
                                    }
                                }

                                // Any pending seek is cleared before the listener is told playback
                                // started at the range start, converted to microseconds, so 1500
                                // ms becomes 1500000 us.
                                client.pendingSeekPositionUs = C.TIME_UNSET;
                                client.playbackListener.onPlaybackStarted(Util.msToUs(playbackRange.startTimeMs), trackTimingList);
                                return;
                            }
                            case 10: {
                                String sessionHeader = headers.get("Session");
                                String transportHeader = headers.get("Transport");
                                // Both Session and Transport are required; a missing one throws
                                // ParseException, which the catch below turns into an
                                // RtspException for the client.
                                if (sessionHeader == null || transportHeader == null) {
                                    throw ParseException.malformed("Missing mandatory session or transport header", (Throwable) null);
                                }

                                SessionInfo sessionInfo = RtspUtil.parseSessionHeader(sessionHeader);
                                // State -1 rejects this response; otherwise the client moves to
                                // state 1 and stores the session id and timeout before
                                // continueSetup runs.
                                Assertions.checkState(client.state != -1);
                                client.state = 1;
                                client.sessionId = (String) sessionInfo.value;
                                client.sessionTimeoutMs = sessionInfo.timeoutMs;
                                client.continueSetup();
                                return;
                            }
                            default:
                                // An unexpected method code throws IllegalStateException, which
                                // the catches below do not take, so it leaves run().
                                throw new IllegalStateException();
                        }
                    case 301:
                    case 302: {
                        // A redirect drops the client back to state 0 unless it is in state -1,
                        // which is kept.
                        if (client.state != -1) {
                            client.state = 0;
                        }

                        String relocationLocation = headers.get("Location");
                        if (relocationLocation == null) {
                            errorSink.reportFailure("Redirection without new location.", null);
                            return;
                        }

                        // User info is stripped from the new URI and kept apart as credentials,
                        // and the request with method 2 is then sent again to the new location.
                        Uri redirectionUri = Uri.parse(relocationLocation);
                        client.uri = RtspUtil.removeUserInfo(redirectionUri);
                        client.authUserInfo = RtspUtil.parseUserInfo(redirectionUri);
                        Uri describeUri = client.uri;
                        String sessionId = client.sessionId;
                        responseBuilder.getClass();
                        responseBuilder.sendRequest(responseBuilder.buildRequest(2, sessionId, HeaderArrays.create(1, new Object[]{"Accept", "application/sdp"}, null), describeUri));
                        return;
                    }
                    case 401: {
                        // Authentication is tried only when credentials are present and no 401 has
                        // been answered yet; receivedAuthRequest makes a second 401 an error
                        // instead of a retry loop.
                        if (client.authUserInfo != null && !client.receivedAuthRequest) {
                            String authHeaderName = RtspHeaders.toStandardCase("WWW-Authenticate");
                            ImmutableList authenticateHeaders = headers.headerMap.getAll(authHeaderName);
                            if (authenticateHeaders.isEmpty()) {
                                throw ParseException.malformed("Missing WWW-Authenticate header in a 401 response.", (Throwable) null);
                            }

                            int i = 0;

                            // Headers are parsed in order and the loop stops at the first one with
                            // scheme 2; if none has it, authInfo holds the last header parsed.
                            while (i < authenticateHeaders.size()) {
                                String authHeader = (String) authenticateHeaders.get(i);
                                client.authInfo = RtspUtil.parseWwwAuthenticateHeader(authHeader);
                                if (client.authInfo.scheme == 2) {
                                    break;
                                }

                                ++i;
                            }

                            // The last request is resent, presumably carrying the new authInfo,
                            // and the flag is set so only one retry happens.
                            responseBuilder.retryLastRequest();
                            client.receivedAuthRequest = true;
                            return;
                        }

                        // The error text is the method name, a space and the status code.
                        RtspClient.dispatchError(client, new RtspException(RtspUtil.toMethodString(requestMethod) + " " + statusCode));
                        return;
                    }
                    case 461: {
                        String errorMessage = RtspUtil.toMethodString(requestMethod) + " " + statusCode;
                        // The Transport header of our own request is read; a request without one
                        // fails at getClass with NullPointerException.
                        String transportHeader = pendingRequest.headers.get("Transport");
                        transportHeader.getClass();
                        Exception transportError;
                        // Only a method 10 request whose Transport did not mention TCP gets
                        // UnsupportedTransportException; any other 461 is a plain RtspException.
                        if (requestMethod == 10 && !transportHeader.contains("TCP")) {
                            transportError = new UnsupportedTransportException(errorMessage);
                        } else {
                            transportError = new RtspException(errorMessage);
                        }

                        RtspClient.dispatchError(client, transportError);
                        return;
                    }
                    default:
                        RtspClient.dispatchError(client, new RtspException(RtspUtil.toMethodString(requestMethod) + " " + statusCode));
                        return;
                }
            } catch (ParseException parseError) {
                error = parseError;
            } catch (IllegalArgumentException argumentError) {
                error = argumentError;
            }

            // Reached only through a catch, since every branch of the switch either returns or
            // throws; the parse or argument error is wrapped as the cause.
            RtspClient.dispatchError(client, new RtspException(error));
        } else {
            // A request from the server: the method and URI are parsed only so that a malformed
            // line fails, and their values are not used.
            Matcher requestLineMatcher = RtspUtil.REQUEST_LINE_PATTERN.matcher((CharSequence) list.get(0));
            Assertions.checkArgument(requestLineMatcher.matches());
            String methodText = requestLineMatcher.group(1);
            methodText.getClass();
            RtspUtil.parseMethod(methodText);
            String uriText = requestLineMatcher.group(2);
            uriText.getClass();
            Uri.parse(uriText);
            int headerEndIndex = list.indexOf("");
            Assertions.checkArgument(headerEndIndex > 0);
            List headerLines = list.subList(1, headerEndIndex);
            HeaderBuilder headerBuilder = new HeaderBuilder(27);
            headerBuilder.addLines(headerLines);
            RtspHeaders requestHeaders = new RtspHeaders(headerBuilder);
            String separator = RtspUtil.CRLF;
            Joiner bodyParser = Joiner.on(separator);
            // The body is joined but not kept; only the CSeq matters for the reply.
            bodyParser.join(list.subList(headerEndIndex + 1, list.size()));
            String cSeqText = requestHeaders.get("CSeq");
            cSeqText.getClass();
            int cSeq = Integer.parseInt(cSeqText);

            RtspClient owner = (RtspClient) responseBuilder.second;
            // Reply headers carry the request's CSeq, our user agent and our session id.
            HeaderBuilder sessionInfo = new HeaderBuilder(cSeq, owner.userAgent, owner.sessionId);
            RtspHeaders buildRequestHeaders = new RtspHeaders(sessionInfo);
            RtspResponseBuilder response = new RtspResponseBuilder(0);
            // Every server request gets status 405, with an empty body.
            response.number = 405;
            response.first = buildRequestHeaders;
            response.second = "";
            RtspHeaders sessionHeaders = (RtspHeaders) response.first;
            int statusCode = response.number;
            Assertions.checkArgument(sessionHeaders.get("CSeq") != null);
            ImmutableList.Builder messageBuilder = ImmutableList.builderWithExpectedSize(4);
            String reason;
            // Maps a status code to its reason phrase; because the status is fixed at 405 just
            // above, only that case runs here, and an unlisted code would throw
            // IllegalArgumentException.
            switch (statusCode) {
                case 200:
                    reason = "OK";
                    break;
                case 301:
                    reason = "Move Permanently";
                    break;
                case 302:
                    reason = "Move Temporarily";
                    break;
                case 400:
                    reason = "Bad Request";
                    break;
                case 401:
                    reason = "Unauthorized";
                    break;
                case 404:
                    reason = "Not Found";
                    break;
                case 405:
                    reason = "Method Not Allowed";
                    break;
                case 454:
                    reason = "Session Not Found";
                    break;
                case 455:
                    reason = "Method Not Valid In This State";
                    break;
                case 456:
                    reason = "Header Field Not Valid";
                    break;
                case 457:
                    reason = "Invalid Range";
                    break;
                case 461:
                    reason = "Unsupported Transport";
                    break;
                case 500:
                    reason = "Internal Server Error";
                    break;
                case 505:
                    reason = "RTSP Version Not Supported";
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            // Gives "RTSP/1.0 405 Method Not Allowed".
            String statusLine = "RTSP/1.0 " + statusCode + " " + reason;
            messageBuilder.add(statusLine);
            HeaderMap headerMap = sessionHeaders.headerMap;
            // Each header name is written once per value as "Name: value"; Locale.US keeps the
            // formatting independent of the device locale.
            Iterator keyIterator = headerMap.map.keySet().iterator();

            while (keyIterator.hasNext()) {
                String headerName = (String) keyIterator.next();
                ImmutableList headerValues = headerMap.getAll(headerName);

                for (int i = 0; i < headerValues.size(); ++i) {
                    Object[] formatArgs = new Object[]{headerName, headerValues.get(i)};
                    messageBuilder.add(String.format(Locale.US, "%s: %s", formatArgs));
                }
            }

            // The empty line ends the header block, and the body follows as the last line.
            messageBuilder.add("");
            messageBuilder.add((String) response.second);
            ImmutableList message = messageBuilder.build();
            owner.messageChannel.send(message);
            int lastSequence = responseBuilder.number;
            // The next outgoing sequence number must follow the one just answered.
            cSeq++;
            // For example, if the last outgoing number is 4 and the server sent CSeq 7, the next
            // is 8; if it is already 10, it stays 10.
            responseBuilder.number = Math.max(lastSequence, cSeq);
        }
    }

    @Override
    public final void run() {
        switch (this.tag) {
            // The new size is stored on the player before event 25 is sent, so listeners reading
            // the player at that point see it.
            case 0: {
                VideoEventDispatcher dispatcher = (VideoEventDispatcher) this.target;
                VideoSize videoSize = (VideoSize) this.payload;
                VideoRendererEventListener listener = dispatcher.listener;
                PlayerImpl player = ((ComponentListener) listener).player;
                player.videoSize = videoSize;
                player.listeners.sendEvent(25, new VideoSizeEvent(videoSize));
                return;
            }
            // Records the new video format on the player, then reports event 1017 stamped with the
            // reading period's event time.
            case 1: {
                VideoEventDispatcher dispatcher = (VideoEventDispatcher) this.target;
                Format format = (Format) this.payload;
                VideoRendererEventListener listener = dispatcher.listener;
                PlayerImpl player = ((ComponentListener) listener).player;
                player.videoFormat = format;
                AnalyticsCollector analyticsCollector = player.analyticsCollector;
                analyticsCollector.sendEvent(analyticsCollector.generateReadingPeriodEventTime(), 1017, new EventMessage(5));
                return;
            }
            // Sends event 1020 stamped with the playing period's time together with the counters,
            // then clears the video format.
            case 2: {
                VideoEventDispatcher dispatcher = (VideoEventDispatcher) this.target;
                DecoderCounters counters = (DecoderCounters) this.payload;
                // Waits until pending counter updates are visible.
                synchronized (counters) {
                }

                VideoRendererEventListener listener = dispatcher.listener;
                PlayerImpl player = ((ComponentListener) listener).player;
                AnalyticsCollector analyticsCollector = player.analyticsCollector;
                EventTime eventTime = analyticsCollector.generateEventTime((MediaPeriodId) analyticsCollector.queueTracker.playingPeriodId);
                analyticsCollector.sendEvent(eventTime, 1020, new DelayedAction(eventTime, counters, 12));
                player.videoFormat = null;
                return;
            }
            // The holder's value is read at run time, not when the task was built.
            case 3: {
                Holder holder = (Holder) this.target;
                ((Acceptor) this.payload).accept(holder.getValue());
                return;
            }
            // The new texture and its Surface are stored before the listeners run, and each player
            // is moved to the new surface.
            case 4: {
                VideoSurface videoSurface = (VideoSurface) this.target;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.payload;
                SurfaceTexture oldSurfaceTexture = videoSurface.surfaceTexture;
                Surface oldSurface = videoSurface.surface;
                Surface surface = new Surface(surfaceTexture);
                videoSurface.surfaceTexture = surfaceTexture;
                videoSurface.surface = surface;
                for (ComponentListener holder : (CopyOnWriteArrayList<ComponentListener>) videoSurface.listeners) {
                    holder.player.setVideoOutput(surface);
                }

                // The old texture and surface are released only after every listener has been
                // given the new surface; on the first call both are null and nothing is released.
                if (oldSurfaceTexture != null) {
                    oldSurfaceTexture.release();
                }

                if (oldSurface != null) {
                    oldSurface.release();
                }

                return;
            }
            case 5: {
                Processor processor = (Processor) this.target;
                WorkGenerationalId id = (WorkGenerationalId) this.payload;
                // Listeners are called while processor.lock is held, with the list size read once
                // before the loop, and each is told false for this work id.
                synchronized (processor.lock) {
                    ArrayList listeners = processor.listeners;
                    int size = listeners.size();
                    int index = 0;
                    while (index < size) {
                        Object listener = listeners.get(index);
                        index++;
                        ((ExecutionListener) listener).onExecuted(id, false);
                    }
                }
                return;
            }
            // Passes cancellation on: if the wrapper's result holds a CancellationException, the
            // given future is cancelled with interruption; otherwise nothing happens.
            case 6: {
                WorkerWrapper wrapper = (WorkerWrapper) this.target;
                Future future = (ListenableFuture) this.payload;
                if (wrapper.resultFuture.value instanceof CancellationException) {
                    future.cancel(true);
                }

                return;
            }
            // Both operands must be non-null, otherwise the checks throw before any work is
            // stopped; the token's work is then stopped with code 3.
            case 7: {
                TimeLimiter timeLimiter = (TimeLimiter) this.target;
                StartStopToken token = (StartStopToken) this.payload;
                Intrinsics.checkNotNullParameter(timeLimiter, "this$0");
                Intrinsics.checkNotNullParameter(token, "$token");
                timeLimiter.launcher.stopWork(token, 3);
                return;
            }
            case 8: {
                PlayerImpl player = (PlayerImpl) this.target;
                PlaybackInfoUpdate update = (PlaybackInfoUpdate) this.payload;
                // Acks from each update are subtracted and discontinuity info is kept across
                // updates; the new info is applied only when the count reaches zero. With 3
                // pending and an update carrying 2, the count becomes 1 and only the discontinuity
                // flag and reason change.
                int pendingAcks = player.pendingOperationAcks -= update.operationAcks;
                if (update.positionDiscontinuity) {
                    player.pendingDiscontinuityReason = update.discontinuityReason;
                    player.pendingDiscontinuity = true;
                }

                if (pendingAcks == 0) {
                    Timeline timeline = ((PlaybackInfo) update.playbackInfo).timeline;
                    // Going from a non-empty to an empty timeline resets the masked window index
                    // to -1 and its position to 0.
                    if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        player.maskingWindowIndex = -1;
                        player.maskingWindowPositionMs = 0L;
                    }

                    // The combined timeline must have exactly one child per source holder, and
                    // each child is copied to the holder at the same index.
                    if (!timeline.isEmpty()) {
                        List timelines = Arrays.asList(((PlaylistTimeline) timeline).timelines);
                        Assertions.checkState(timelines.size() == player.sourceHolders.size());

                        for (int index = 0; index < timelines.size(); ++index) {
                            ((SourceHolder) player.sourceHolders.get(index)).timeline = (Timeline) timelines.get(index);
                        }
                    }

                    boolean positionDiscontinuity = true;
                    long discontinuityPositionUs = C.TIME_UNSET;
                    if (player.pendingDiscontinuity) {
                        // No discontinuity is reported when the period is unchanged and the
                        // requested position equals the current position.
                        if (((PlaybackInfo) update.playbackInfo).periodId.equals(player.playbackInfo.periodId)
                                && ((PlaybackInfo) update.playbackInfo).requestedPositionUs == player.playbackInfo.positionUs) {
                            positionDiscontinuity = false;
                        }

                        if (positionDiscontinuity) {
                            // For a non-ad period in a non-empty timeline, the reported position
                            // is relative to the window: a requested 2000000 us in a period offset
                            // by 500000 us gives 2500000 us. Otherwise the requested position is
                            // used as it is.
                            if (!timeline.isEmpty() && !((PlaybackInfo) update.playbackInfo).periodId.isAd()) {
                                PlaybackInfo newInfo = (PlaybackInfo) update.playbackInfo;
                                MediaPeriodId periodId = newInfo.periodId;
                                long requestedPositionUs = newInfo.requestedPositionUs;
                                Object periodUid = periodId.periodUid;
                                Period period = player.period;
                                timeline.getPeriodByUid(periodUid, period);
                                discontinuityPositionUs = requestedPositionUs + period.positionInWindowUs;
                            } else {
                                discontinuityPositionUs = ((PlaybackInfo) update.playbackInfo).requestedPositionUs;
                            }
                        }
                    } else {
                        positionDiscontinuity = false;
                    }

                    // The pending flag is cleared before the update is applied, so a later batch
                    // starts fresh; the stored reason is passed along.
                    player.pendingDiscontinuity = false;
                    player.updatePlaybackInfo((PlaybackInfo) update.playbackInfo, 1, positionDiscontinuity, player.pendingDiscontinuityReason, discontinuityPositionUs, -1, false);
                }

                return;
            }
            case 9: {
                // Same as the video format case, but for audio, using event 1009.
                AudioEventDispatcher dispatcher = (AudioEventDispatcher) this.target;
                Format format = (Format) this.payload;
                AudioRendererEventListener listener = dispatcher.listener;
                PlayerImpl player = ((ComponentListener) listener).player;
                player.audioFormat = format;
                AnalyticsCollector analyticsCollector = player.analyticsCollector;
                analyticsCollector.sendEvent(analyticsCollector.generateReadingPeriodEventTime(), 1009, new EventMessage(8));
                return;
            }
            case 10: {
                // Sends event 1013 stamped with the playing period's time, then clears the audio
                // format.
                AudioEventDispatcher dispatcher = (AudioEventDispatcher) this.target;
                // Waits until pending counter updates are visible.
                synchronized ((DecoderCounters) this.payload) {
                }

                AudioRendererEventListener listener = dispatcher.listener;
                PlayerImpl player = ((ComponentListener) listener).player;
                AnalyticsCollector analyticsCollector = player.analyticsCollector;
                analyticsCollector.sendEvent(analyticsCollector.generateEventTime((MediaPeriodId) analyticsCollector.queueTracker.playingPeriodId), 1013, new EventMessage(3));
                player.audioFormat = null;
                return;
            }
            case 11:
                ((AudioSink.Listener) this.target).onAudioTrackReleased((AudioSink.AudioTrackConfig) this.payload);
                return;
            case 12: {
                // Each listener in the given list receives the tracker's current state, read again
                // for every listener at run time.
                Iterable listeners = (List) this.target;
                ConstraintTracker tracker = (ConstraintTracker) this.payload;
                Intrinsics.checkNotNullParameter(listeners, "$listenersList");
                Intrinsics.checkNotNullParameter(tracker, "this$0");
                for (ConstraintListener listener : (Iterable<ConstraintListener>) listeners) {
                    listener.onConstraintChanged(tracker.currentState);
                }

                return;
            }
            // A cancelled task future cancels the settable future with interruption; otherwise the
            // worker is started and its future is handed to setFuture.
            case 13: {
                FutureTask task = (FutureTask) this.target;
                SettableFuture future = (SettableFuture) this.payload;
                if (!(task.future.value instanceof CancellationException)) {
                    future.setFuture(task.worker.startWork());
                } else {
                    future.cancel(true);
                }

                return;
            }
            case 14: {
                SampleStreamWrapper task = (SampleStreamWrapper) this.target;
                PlaylistRequest request = (PlaylistRequest) this.payload;
                // The bundle for the request's URL is looked up in the tracker's cache and
                // refreshed with true; the URL is expected to be in the cache.
                HeaderBuilder loader = task.loader;
                Uri url = request.url;
                ((MediaPlaylistBundle) ((PlaylistTracker) loader.delegate).cache.entries.get(url)).refresh(true);
                return;
            }
            case 16: {
                // Clears loadPending first, then loads the given URL right away.
                MediaPlaylistBundle target = (MediaPlaylistBundle) this.target;
                Uri url = (Uri) this.payload;
                target.loadPending = false;
                target.loadNow(url);
                return;
            }
            case 18:
                handleRtspMessage();
                return;
            case 19: {
                // Writes the bytes to the output stream; a failed write is swallowed and the task
                // still returns normally.
                RtspOutput rtspOutput = (RtspOutput) this.target;
                byte[] data = (byte[]) this.payload;
                rtspOutput.getClass();

                try {
                    rtspOutput.outputStream.write(data);
                } catch (Exception ignored) {
                }

                return;
            }
            case 20:
                ((Consumer) this.target).accept(this.payload);
                return;
            case 21:
                ((PlayerCallback) this.target).handle((Metadata2) this.payload);
                return;
            case 22: {
                PlayerView playerView = (PlayerView) this.target;
                ExoPlayer player = (ExoPlayer) this.payload;
                // The player is attached before hideController() is called.
                playerView.setPlayer(player);
                playerView.hideController();
                return;
            }
            case 23: {
                PlayerView playerView = (PlayerView) this.target;
                MainActivity mainActivity = (MainActivity) this.payload;
                View surfaceView = playerView.getVideoSurfaceView();
                TextureView textureView = surfaceView instanceof TextureView ? (TextureView) surfaceView : null;
                if (textureView != null) {
                    // The paint from buildColorFilter is applied only when the video view is a
                    // TextureView, and any other view is left unchanged.
                    textureView.setLayerType(View.LAYER_TYPE_HARDWARE, mainActivity.buildColorFilter());
                }
                return;
            }
            case 24: {
                MainActivity mainActivity = (MainActivity) this.target;
                TextView statusView = (TextView) this.payload;
                // Sizes below are given in dp and converted to pixels with the display density.
                float density = mainActivity.getResources().getDisplayMetrics().density;
                TextView titleView = mainActivity.titleView;
                if (titleView != null) {
                    // At density 2, the end margin becomes 84*2 + 26*2 = 220 px while loading and
                    // 18*2 + 26*2 = 88 px otherwise.
                    int extraPadding = (int) ((mainActivity.isLoading ? 84 : 18) * density);
                    int rightMargin = extraPadding + (int) (26 * density);
                    ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
                    FrameLayout.LayoutParams lpx = layoutParams instanceof FrameLayout.LayoutParams
                            ? (FrameLayout.LayoutParams) layoutParams
                            : null;
                    // Layout params are set again only when the margin really changes, so an
                    // unchanged margin does not trigger a new layout pass; non-FrameLayout params
                    // are left alone.
                    if (lpx != null && lpx.getMarginEnd() != rightMargin) {
                        lpx.setMarginEnd(rightMargin);
                        statusView.setLayoutParams(lpx);
                    }

                    // A visible status view reserves its width plus
                    // 50 dp. Otherwise a fixed 28 px is reserved, which is not scaled by density.
                    int reservedWidth = statusView.getVisibility() == View.VISIBLE ? statusView.getWidth() + (int) (50 * density) : 28;
                    // Right padding is also set only on change, and the other three paddings are
                    // kept; for a visible 200 px status view at density 2 it becomes 300 px.
                    if (titleView.getPaddingRight() != reservedWidth) {
                        titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(), reservedWidth, titleView.getPaddingBottom());
                    }
                }
                return;
            }
            case 25: {
                HorizontalScrollView scrollView = (HorizontalScrollView) this.target;
                View settledView = (View) this.payload;
                // Centres the view horizontally: left 600, scroll width 1000 and view width 200
                // give 600 - 400 = 200; a negative result is clamped to 0.
                scrollView.smoothScrollTo(Math.max(0, settledView.getLeft() - (scrollView.getWidth() - settledView.getWidth()) / 2), 0);
                return;
            }
            case 26: {
                ScrollView scrollView = (ScrollView) this.target;
                LinearLayout row = (LinearLayout) this.payload;
                // Centres the row vertically and jumps without animation: top 100, height 800 and
                // row height 200 give -200, clamped to 0.
                scrollView.scrollTo(0, Math.max(0, row.getTop() - (scrollView.getHeight() - row.getHeight()) / 2));
                return;
            }
            case 27: {
                ImageView imageView = (ImageView) this.target;
                Bitmap bitmap = (Bitmap) this.payload;
                // Replaces the image shown by the view with the given bitmap.
                imageView.setImageBitmap(bitmap);
                return;
            }
            case 28: {
                MainActivity mainActivity = (MainActivity) this.target;
                SharedPreferences preferences = (SharedPreferences) this.payload;
                // Nothing happens while the activity is finishing; otherwise the shown flag is
                // saved first through apply(), which writes in the background, and then the dialog
                // is built.
                if (!mainActivity.isFinishing()) {
                    preferences.edit().putBoolean("fav_hint_shown", true).apply();
                    TextView[] buttons = new TextView[1];
                    EmojiDialog dialog = new EmojiDialog(mainActivity);
                    dialog.createReactionIcon("\u2b50");
                    dialog.addTitle("\u0427\u0442\u043e\u0431\u044b \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u0431\u044b\u043b\u043e \u043f\u0435\u0440\u0432\u044b\u043c");
                    dialog.addCaption("\u041d\u0430 \u0433\u043b\u0430\u0432\u043d\u043e\u043c \u044d\u043a\u0440\u0430\u043d\u0435 \u043f\u0440\u0438\u0441\u0442\u0430\u0432\u043a\u0438 \u043d\u0430\u0439\u0434\u0438\u0442\u0435 \u0437\u043d\u0430\u0447\u043e\u043a Demo Player, \u0437\u0430\u0436\u043c\u0438\u0442\u0435 \u043d\u0430 \u043d\u0451\u043c \u043a\u043d\u043e\u043f\u043a\u0443 \u041e\u041a \u0438 \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u00ab\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0432 \u0438\u0437\u0431\u0440\u0430\u043d\u043d\u043e\u0435\u00bb (\u0438\u043b\u0438 \u00ab\u041f\u0435\u0440\u0435\u043c\u0435\u0441\u0442\u0438\u0442\u044c\u00bb). \u0422\u043e\u0433\u0434\u0430 \u0437\u043d\u0430\u0447\u043e\u043a \u0432\u0441\u0435\u0433\u0434\u0430 \u0431\u0443\u0434\u0435\u0442 \u0432 \u0441\u0430\u043c\u043e\u043c \u0432\u0435\u0440\u0445\u0443.\n\n\u0410 \u043a\u0430\u043d\u0430\u043b\u044b \u0438 \u0444\u0438\u043b\u044c\u043c\u044b, \u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u0432\u044b \u043d\u0435\u0434\u0430\u0432\u043d\u043e \u0441\u043c\u043e\u0442\u0440\u0435\u043b\u0438, \u0442\u0435\u043f\u0435\u0440\u044c \u0432\u0438\u0434\u043d\u044b \u043d\u0430 \u0433\u043b\u0430\u0432\u043d\u043e\u043c \u044d\u043a\u0440\u0430\u043d\u0435 \u0432 \u0440\u044f\u0434\u0443 \u00ab\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u00bb.");
                    // The single button's action is bound to the dialog itself.
                    buttons[0] = dialog.createButton("\u041f\u043e\u043d\u044f\u0442\u043d\u043e", true, new ControllerAction(dialog, 0));
                    dialog.addButtonRow(buttons);
                    // The dialog is shown only after its icon, title, caption and button row have
                    // been added.
                    EmojiDialogKt.showDialog(dialog, 340, true);
                }

                return;
            }
            default: {
                ViewGroup container = (LinearLayout) this.target;
                MainActivity mainActivity = (MainActivity) this.payload;
                // RangesKt.until excludes its end, so the range covers indices 0 to childCount - 1.
                // An empty container yields no candidates and changes no focus.
                IntRange range = RangesKt.until(0, container.getChildCount());
                // Children are gathered in index order, so the first match below is the lowest
                // index.
                ArrayList<View> candidates = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                IntIterator iterator = range.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    candidates.add(container.getChildAt(iterator.nextInt()));
                }

                // Picks the first visible, focusable child.
                View focus = null;
                int size = candidates.size();
                int index = 0;
                while (index < size) {
                    View candidate = candidates.get(index);
                    index++;
                    if (candidate.getVisibility() == View.VISIBLE && candidate.isFocusable()) {
                        focus = candidate;
                        break;
                    }
                }

                // Nothing is focused unless the activity allows auto focus; programmaticFocus is
                // set before requestFocus so it is already true while any focus callbacks run.
                if (focus != null && mainActivity.autoFocusEnabled) {
                    mainActivity.programmaticFocus = true;
                    focus.requestFocus();
                }
                return;
            }
        }
    }
}
