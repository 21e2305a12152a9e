/*
 * Runs a Cast sender over a TLS socket and implements Player on top of it. Frames are a 4-byte
 * length followed by a protobuf message whose string fields carry a JSON payload. The caller must
 * set sock and out: sendMessage drops frames while out is null, and readLoop reads until closed is
 * set or a CLOSE arrives. readLoop fills the volatile playback fields and the transport and
 * session ids from status messages. The player commands build requests from those fields, and a
 * load issued before any transport is known is held in pendingLoad and replayed once
 * RECEIVER_STATUS supplies one.
 */
package app.tv.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cast.CastMessage;
import cast.PendingLoad;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

// TLS-клиент протокола Cast. Сообщения читает readLoop, отправка идёт
// через sendMessage под блокировкой.
public final class CastSession implements Player
{
	/**
	 * Routing used below: media commands go to the app's transportId, receiver commands to
	 * "receiver-0", PONG back to the pinger, and CONNECT to a newly seen transport.
	 */
	private static final String NS_MEDIA="urn:x-cast:com.google.cast.media";
	private static final String NS_RECEIVER="urn:x-cast:com.google.cast.receiver";
	private static final String NS_HEARTBEAT="urn:x-cast:com.google.cast.tp.heartbeat";
	private static final String NS_CONNECTION="urn:x-cast:com.google.cast.tp.connection";

	public final Device device;
	public SSLSocket sock;
	public DataOutputStream out;
	/**
	 * closed ends readLoop and is set by close() or when the receiver reports no applications;
	 * playing enables extrapolation in position().
	 */
	public volatile boolean closed, playing, mediaStatusSeen;
	/**
	 * state takes the values connecting, casting, paused, error and idle; an empty tvToken is left
	 * out of the LOAD customData.
	 */
	public volatile String state, title, tvToken = "";
	/**
	 * volume stays -1 until a status or setVolume sets it; resumePosition is used once by the next
	 * load, and pendingSeek is the resume target that MEDIA_STATUS keeps re-seeking to.
	 */
	public volatile double currentTime, duration, volume = -1, resumePosition, pendingSeek;
	public volatile int statusCount, seekRetries;
	public volatile long lastUpdateTime, lastSeekTime;
	/**
	 * Holds at most one deferred load; a second call before the transport exists replaces the
	 * first.
	 */
	public PendingLoad pendingLoad;

	// Приложения перебираем: что не примет — следующее.
	public String transportId = "";
	public volatile String appId = "YOUR_CAST_APP_ID";
	public String sessionId = "";
	/**
	 * mediaSessionId 0 means no media session yet, so seekTo and sendCmd send nothing; requestId
	 * grows by one per request.
	 */
	public int mediaSessionId, requestId = 1;

	public CastSession (Device device)
	{
		this.device=device;
		state="connecting";
		title="";
	}

	@Override public void setVolume (double level)
	{
		// The level sent is clamped to 0..1, so 1.3 goes out as 1.0.
		try{sendMessage(NS_RECEIVER,"receiver-0",new JSONObject()
			.put("type","SET_VOLUME")
			.put("volume",new JSONObject().put("level",RangesKt.coerceIn(level, 0.0, 1.0)))
			.put("requestId",requestId++));
		volume=level;}
		catch(Exception x){throw rethrow(x);}
	}

	@Override public double getDuration (){return duration;}
	@Override public double getVolume (){return volume;}
	@Override public String getTitle (){return title;}
	@Override public String getState (){return state;}
	@Override public String getDeviceName (){return device.name;}
	@Override public String getDeviceId (){return device.id;}

	@Override public double position ()
	{
		// Extrapolates from the last status, e.g. currentTime 30 with an update 2500 ms ago gives
		// 32.5.
		if(playing)
			return currentTime+(System.currentTimeMillis()-lastUpdateTime)/1000.0;
		return currentTime;
	}

	@Override public void load (String url, String title, String poster, boolean live)
	{
		try{loadImpl(url,title,poster,live);}
		catch(Exception x){throw rethrow(x);}
	}

	private void loadImpl (String url, String title, String poster, boolean live) throws Exception
	{
		// Приложение ещё не стартовало — отложим: загрузим, как только
		// придёт сообщение о запуске.
		if(StringsKt.isBlank(transportId))
		{
			// The real load runs from readLoop when RECEIVER_STATUS reports this app's
			// transportId.
			pendingLoad=new PendingLoad(url,title,poster,live);
			return;
		}
		this.title=title;
		JSONObject md=new JSONObject()
			.put("metadataType",0)
			.put("title",title);
		if(!StringsKt.isBlank(poster))
			md.put("images",new JSONArray().put(new JSONObject().put("url",poster)));

		// Тип содержимого определяем по расширению пути без query-части.
		String path=StringsKt.substringBefore(url,'?',url).toLowerCase(Locale.ROOT);
		// Used when no listed extension matches.
		String mime="video/mp4";
		if(path.endsWith(".m3u8"))mime="application/x-mpegURL";
		else if(path.endsWith(".mpd"))mime="application/dash+xml";
		else if(path.endsWith(".mkv"))mime="video/x-matroska";
		else if(path.endsWith(".webm"))mime="video/webm";
		else if(path.endsWith(".ts"))mime="video/mp2t";
		else if(path.endsWith(".avi"))mime="video/x-msvideo";
		else if(path.endsWith(".mov"))mime="video/quicktime";
		else if(path.endsWith("/manifest")||path.endsWith(".ism"))mime="application/vnd.ms-sstr+xml";

		JSONObject media=new JSONObject()
			.put("contentId",url)
			.put("streamType",live?"LIVE":"BUFFERED")
			.put("contentType",mime)
			.put("metadata",md);
		// Признак для ресивера и, если есть, токен.
		JSONObject customData=new JSONObject().put("tv",true);
		if(tvToken.length()>0)customData.put("tvToken",tvToken);
		media.put("customData",customData);

		// Новый поток — новый счёт позиции.
		mediaSessionId=0;
		playing=false;
		duration=0;
		currentTime=0;

		// Возобновление: стартуем с запомненной позиции и запоминаем её
		// для повторного seek, если плеер начнёт не оттуда.
		double resume=resumePosition;
		// The resume value is consumed here, so a later load starts from zero unless it is set
		// again.
		resumePosition=0;
		JSONObject load=new JSONObject()
			.put("type","LOAD")
			.put("requestId",requestId++)
			.put("sessionId",sessionId)
			.put("media",media)
			.put("autoplay",true);
		// Only positions of at least 1 s on non-live streams are resumed; e.g. 95.5 puts
		// currentTime 95.5 into LOAD and arms pendingSeek with 95.5.
		if(resume>=1&&!live)
		{
			load.put("currentTime",resume);
			currentTime=resume;
			pendingSeek=resume;
		}
		sendMessage(NS_MEDIA,transportId,load);
		// Stays connecting until a MEDIA_STATUS maps a playerState.
		state="connecting";
	}

	@Override public void setPaused (boolean paused)
	{
		try{sendCmd(paused?"PAUSE":"PLAY");}
		catch(Exception x){throw rethrow(x);}
	}

	@Override public void seekTo (double sec)
	{
		try
		{
			if(StringsKt.isBlank(transportId)||mediaSessionId==0)return;
			sendMessage(NS_MEDIA,transportId,new JSONObject()
				.put("type","SEEK")
				.put("mediaSessionId",mediaSessionId)
				.put("currentTime",sec<0?0:sec)
				.put("requestId",requestId++));
			// Updated locally so position() reflects the seek before the next status arrives.
			currentTime=sec;
			lastUpdateTime=System.currentTimeMillis();
		}
		catch(Exception x){throw rethrow(x);}
	}

	private void sendCmd (String type) throws Exception
	{
		if(StringsKt.isBlank(transportId)||mediaSessionId==0)return;
		sendMessage(NS_MEDIA,transportId,new JSONObject()
			.put("type",type)
			.put("mediaSessionId",mediaSessionId)
			.put("requestId",requestId++));
	}

	@Override public void stop ()
	{
		// STOP is sent only once a sessionId is known; send errors are ignored so close() still
		// runs.
		try{if(!StringsKt.isBlank(sessionId))sendMessage(NS_RECEIVER,"receiver-0",new JSONObject().put("type","STOP").put("sessionId",sessionId).put("requestId",requestId++));}
		catch(Exception ignored){}
		close();
	}

	@Override public void close ()
	{
		// Setting closed first lets readLoop stop after its current frame; closing the socket
		// makes a blocked read fail with an exception.
		closed=true;
		state="idle";
		try{if(sock!=null)sock.close();}
		catch(Exception ignored){}
	}

	/**
	 * Цикл чтения сообщений из сокета.
	 */
	public void readLoop (DataInputStream in) throws IOException, JSONException
	{
		while(!closed)
		{
			int n=in.readInt();
			// Frames of 0 bytes, negative length or over 1,000,000 bytes abort the loop with
			// IOException.
			if(n<=0||n>1_000_000)throw new IOException("bad frame "+n);
			byte[] b=new byte[n];
			in.readFully(b);
			// Разбор protobuf-кадра: нужны строковые поля 2, 3, 4 и 6.
			Ref.IntRef pos=new Ref.IntRef();
			String source="",destination="",namespace="",payload="";
			CastMessage m;
			while(true)
			{
				if(pos.element>=n){m=new CastMessage(source,destination,namespace,payload);break;}
				int tag=CastDiscovery.readVarint(b,pos);
				// Example: tag 26 gives field 3 (destination) and wire type 2 (length-delimited).
				int field=tag>>>3,wire=tag&7;
				if(wire==0){CastDiscovery.readVarint(b,pos);continue;}
				// Any wire type other than 0 or 2 stops parsing, keeping the fields read so far.
				if(wire!=2){m=new CastMessage(source,destination,namespace,payload);break;}
				int len=CastDiscovery.readVarint(b,pos);
				String value=new String(b,pos.element,len,Charsets.UTF_8);
				pos.element+=len;
				if(field==2)source=value;
				else if(field==3)destination=value;
				else if(field==4)namespace=value;
				else if(field==6)payload=value;
			}
			JSONObject o;
			// Frames whose payload is not a JSON object are skipped.
			try{o=new JSONObject(m.payload);}catch(Exception x){continue;}
			String type=o.optString("type");
			switch(type)
			{
				case "PING":
					sendMessage(NS_HEARTBEAT,m.sourceId,new JSONObject().put("type","PONG"));
					break;
				case "RECEIVER_STATUS":
					JSONObject status=o.optJSONObject("status");
					if(status==null)break;
					JSONObject vol=status.optJSONObject("volume");
					// A missing level keeps the current volume.
					if(vol!=null)volume=vol.optDouble("level",volume);
					JSONArray apps=status.optJSONArray("applications");
					if(apps==null||apps.length()==0)
					{
						// Приложение закрылось — сеанс окончен.
						if(!StringsKt.isBlank(transportId)&&!closed){state="idle";closed=true;try{if(sock!=null)sock.close();}catch(Exception ignored){}}
						break;
					}
					for(int i=0,e=apps.length();i<e;i++)
					{
						JSONObject a=apps.getJSONObject(i);
						// Нужно именно то приложение, которое целевое.
						if(!a.optString("appId").equals(appId))continue;
						String t=a.optString("transportId"),s=a.optString("sessionId");
						// Only a new transportId triggers CONNECT, so repeated statuses for the
						// same app do not reconnect.
						if(!StringsKt.isBlank(t)&&!t.equals(transportId))
						{
							transportId=t;
							sessionId=s;
							sendMessage(NS_CONNECTION,t,new JSONObject().put("type","CONNECT"));
							// Приложение запущено — выполняем отложенную загрузку.
							PendingLoad p=pendingLoad;
							if(p!=null)
							{
								pendingLoad=null;
								// Goes through load() again; transportId is now set, so LOAD is
								// sent at once.
								load(p.url,p.title,p.poster,p.live);
							}
						}
					}
					break;
				case "MEDIA_STATUS":
					JSONArray arr=o.optJSONArray("status");
					if(arr==null||arr.length()==0)break;
					JSONObject st=arr.getJSONObject(0);
					// A status without mediaSessionId keeps the previous id.
					mediaSessionId=st.optInt("mediaSessionId",mediaSessionId);
					String ps=st.optString("playerState");
					state=ps!=null?switch(ps)
					{
						case "PLAYING"       -> "casting";
						case "PAUSED"        -> "paused";
						case "BUFFERING"     -> "casting";
						// IDLE sets error only when idleReason is ERROR; otherwise the previous
						// state is kept.
						case "IDLE"          -> st.optString("idleReason").equals("ERROR")?"error":state;
						default              -> state;
					}:state;
					if(!mediaStatusSeen)
					{
						mediaStatusSeen=true;
					}
					currentTime=st.optDouble("currentTime",currentTime);
					lastUpdateTime=System.currentTimeMillis();
					// BUFFERING shows as casting but does not extrapolate position.
					playing=ps.equals("PLAYING");
					// Счётчик первых статусов, не больше 12.
					if(statusCount<12)++statusCount;
					// Возобновление: если плеер начал не с запомненной позиции,
					// повторяем seek не чаще раза в 4 с и не больше 4 раз.
					if(pendingSeek>=1&&ps.equals("PLAYING")&&mediaSessionId!=0)
					{
						// Example: target 600 and currentTime 2 sends a seek (at most every 4 s, 4
						// times); once currentTime reaches 592 the target is cleared. Requiring
						// currentTime of at least 1 waits for playback to start.
						double target=pendingSeek;
						// Позиция достигнута — повторять seek больше не нужно.
						if(currentTime>=target-8)
							pendingSeek=0;
						else if(currentTime>=1&&System.currentTimeMillis()-lastSeekTime>4000&&seekRetries<4)
						{
							++seekRetries;
							lastSeekTime=System.currentTimeMillis();
							// seekTo sends SEEK and resets currentTime and lastUpdateTime.
							seekTo(target);
						}
					}
					JSONObject md=st.optJSONObject("media");
					// duration changes only when the media object carries the key.
					if(md!=null&&md.has("duration"))duration=md.optDouble("duration",duration);
					break;
				case "LAUNCH_ERROR":
				case "LOAD_FAILED":
				case "LOAD_CANCELLED":
				case "INVALID_REQUEST":
					// Основное приложение не запустилось — пробуем запасное.
					if(type.equals("LAUNCH_ERROR")&&appId.equals("YOUR_CAST_APP_ID"))
					{
						appId="YOUR_FALLBACK_CAST_APP_ID";
						sendMessage(NS_RECEIVER,"receiver-0",new JSONObject().put("type","LAUNCH").put("appId",appId).put("requestId",requestId++));
					}
					else if(!type.equals("INVALID_REQUEST"))
						state="error";
					break;
				case "CLOSE":
					// CLOSE ends readLoop without setting closed; state becomes idle only if the
					// session was not already closed locally.
					if(!closed)state="idle";
					return;
			}
		}
	}

	/**
	 * Потокобезопасная отправка: кадр собирается заранее, в сокет пишется под блокировкой.
	 */
	public void sendMessage (String namespace, String destination, JSONObject payload) throws IOException
	{
		// The frame is encoded outside the lock so only the socket write is serialized.
		String json=payload.toString();
		ByteArrayOutputStream buf=new ByteArrayOutputStream();
		// Теги 8 и 40 — поля 1 и 5 со значением 0.
		CastDiscovery.writeVarint(buf,8);
		CastDiscovery.writeVarint(buf,0);
		// Every frame names "sender-0" as its source.
		CastDiscovery.writeStringField(buf,2,"sender-0");
		CastDiscovery.writeStringField(buf,3,destination);
		CastDiscovery.writeStringField(buf,4,namespace);
		CastDiscovery.writeVarint(buf,40);
		CastDiscovery.writeVarint(buf,0);
		CastDiscovery.writeStringField(buf,6,json);
		byte[] body=buf.toByteArray();
		synchronized(this)
		{
			DataOutputStream o=out;
			// With no stream set, the message is dropped silently.
			if(o==null)return;
			// The 4-byte length prefix matches what readLoop reads.
			o.writeInt(body.length);
			o.write(body);
			o.flush();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
