/*
 * Runs one of three player choices from a dialog as a Kotlin no-argument callback. Each choice
 * sets the shared handled flag and dismisses the dialog first. Mode 0 opens live TV in the page,
 * mode 1 opens the senior list, and any other mode resumes native playback.
 */
package app.tv.ui;

import com.milavan.tv.MainActivity;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class PlayerAction implements Function0
{
	public final int mode;
	public final Ref.BooleanRef handled;
	public final EmojiDialog dialog;
	public final MainActivity activity;

	public PlayerAction (Ref.BooleanRef handled, EmojiDialog dialog, MainActivity activity, int mode)
	{
		this.mode=mode;
		this.handled=handled;
		this.dialog=dialog;
		this.activity=activity;
	}

	@Override public Object invoke ()
	{
		switch(mode)
		{
			case 0:{
			// Set before dismissal so any holder of the same BooleanRef sees that a choice was
			// made.
			handled.element=true;
            dialog.dismissDialog();
            // На ТВ перед переходом к эфиру сбрасываем оверлей и прячем панель.
            if(activity.isTvDevice())
            {
                activity.resetOverlay(true,false);
                activity.setPanelVisible(false);
            }
            activity.runWebScript("window.onNativePlayer&&onNativePlayer('ts:live')");break;}
			case 1:{
			handled.element=true;
            dialog.dismissDialog();
            activity.runWebScript("window.onNativeSeniorList&&onNativeSeniorList()");break;}
			default:{
			handled.element=true;
			dialog.dismissDialog();
			ExoPlayer player=activity.player;
			// The player may not exist yet; startPlayback runs in either case.
			if(player!=null)player.setPlayWhenReady(true);
			activity.startPlayback();
			break;}
		}
		return Unit.INSTANCE;
	}
}
