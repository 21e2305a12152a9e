/*
 * Loads programme-guide data off the UI thread and reports the outcome to the WebView. invoke
 * parses the id and name JSON arrays, passes them with the device id and force flag to
 * EpgLoader.fetchSlice, and wraps the returned channel count or the error class in a JSON reply.
 * The reply is passed to window.onNativeEpg with pid as the first argument. mode 0 is a quiet full
 * load guarded by a memory check; any other mode is a slice load whose reply also carries the
 * requested count and the force flag as "last".
 */
package app.tv.ui;

import com.milavan.tv.MainActivity;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Загрузка программы передач по списку id каналов; результат уходит в
// WebView через onNativeEpg, ch в ответе — сколько каналов загружено.
public final class EpgTask implements Function0
{
    /**
     * 0 selects the quiet load; every other value selects the slice branch.
     */
    public final int mode;
	public final String idsJson;
	public final String namesJson;
	public final MainActivity activity;
	public final String pid;
	public final boolean force;

	public EpgTask (String idsJson, String namesJson, MainActivity activity, String pid, boolean force, int mode)
	{
		this.mode=mode;
		this.idsJson=idsJson;
		this.namesJson=namesJson;
		this.activity=activity;
		this.pid=pid;
		this.force=force;
	}

	@Override public Object invoke ()
	{
		try
		{
        switch(mode)
        {
            case 0:{
            boolean forceSave=force;
        try
        {
            // Uses Linux priority values, where higher means lower priority; if the call fails,
            // loading continues at the current priority.
            android.os.Process.setThreadPriority(14);
        }
        catch (Throwable ignored)
        {
        }

        Runtime rt=Runtime.getRuntime();
        double used=rt.totalMemory()-rt.freeMemory();
        // Example: maxMemory of 256 MB gives a limit of 204.8 MB, so 210 MB in use skips the load.
        double limit=rt.maxMemory()*0.8;

        JSONObject out;

        try
        {
            // При нехватке памяти загрузку пропускаем.
            if(used>limit)
            {
                // A skipped load still answers, reporting ok with ch 0.
                out=new JSONObject().put("ok",true).put("quiet",true).put("skipped",true).put("ch",0);
            }
            else
            {
                JSONArray idArray=new JSONArray(idsJson);
                ArrayList<String> ids=new ArrayList<>();
                // Ids are lowercased with Locale.ROOT so the result does not depend on the device
                // language.
                for(int i=0,n=idArray.length();i<n;++i)ids.add(idArray.getString(i).toLowerCase(Locale.ROOT));
                JSONArray nameArray=new JSONArray(namesJson);
                ArrayList<String> names=new ArrayList<>();
                for(int i=0,n=nameArray.length();i<n;++i)names.add(nameArray.getString(i));
                    out=new JSONObject().put("ok",true).put("quiet",true)
                        .put("ch",EpgLoader.fetchSlice(activity.getApplicationContext(),pid,activity.getAndroidId(),ids,names,forceSave));
            }
        }
        catch(Throwable x)
        {
            // Any failure, including a malformed array, becomes ok:false with only the exception
            // class name.
            out=new JSONObject().put("ok",false).put("quiet",true).put("error",x.getClass().getSimpleName());
        }

            // The pid is quoted as a JS string literal, and the call runs only if
            // window.onNativeEpg exists.
            String script="window.onNativeEpg&&onNativeEpg("+JSONObject.quote(pid)+", "+out+")";
        activity.runWebScript(script);
        break;}
            default:
            {
                // Нарезанная догрузка: ответ помечен slice.
                boolean forceSave=force;
                JSONObject out;
                try
                {
                    JSONArray idArray=new JSONArray(idsJson);
                    ArrayList<String> ids=new ArrayList<>();
                    for(int i=0,n=idArray.length();i<n;++i)ids.add(idArray.getString(i).toLowerCase(Locale.ROOT));
                    JSONArray nameArray=new JSONArray(namesJson);
                    ArrayList<String> names=new ArrayList<>();
                    for(int i=0,n=nameArray.length();i<n;++i)names.add(nameArray.getString(i));
                    int ch=EpgLoader.fetchSlice(activity.getApplicationContext(),pid,activity.getAndroidId
                            (),ids,names,forceSave);
                    // want is the number of ids asked for, so the page can compare it with ch;
                    // last echoes force.
                    out=new JSONObject().put("ok",true).put("slice",true).put("ch",ch).put("want",ids.size()).put("last",forceSave);
                }
                catch(Throwable x)
                {
                    // Slice errors also include the exception message, or an empty string when it
                    // has none.
                    out=new JSONObject().put("ok",false).put("slice",true).put("last",forceSave).put("error",
                                    x.getClass().getSimpleName()+": "+(x.getMessage()!=null?x.getMessage():""));
                }
                String script="window.onNativeEpg&&onNativeEpg("+JSONObject.quote(pid)+", "+out+")";
                activity.runWebScript(script);
                break;
            }
        }
		}
		catch(JSONException x)
		{
			// A JSONException from code outside the inner catches is rethrown unchecked, since
			// invoke cannot declare it.
			throw rethrow(x);
		}

		return Unit.INSTANCE;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
