/*
 * Lets the left and right D-pad keys step a picture setting by one. The value is read and written
 * through the supplied getter and setter, then the activity's brightness and contrast are saved to
 * uiPrefs, the video surface is updated and the label is refreshed.
 */
package app.tv.ui;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

// Стрелки влево/вправо меняют значение ползунка в пределах -5..5;
// яркость и контраст сразу сохраняются и применяются.
public final class VolumeKeyListener implements View.OnKeyListener
{
	public final String valueKey;
	public final Function0 valueGetter;
	public final Function1 valueSetter;
	public final TextView label;
	public final MainActivity activity;

	public VolumeKeyListener (Function0 valueGetter, Function1 valueSetter, MainActivity activity, TextView label, String valueKey)
	{
		this.valueGetter=valueGetter;
		this.valueSetter=valueSetter;
		this.activity=activity;
		this.label=label;
		this.valueKey=valueKey;
	}

	@Override public boolean onKey (View v, int keyCode, KeyEvent event)
	{
		// Only key-down events act; key-up events and all other keys return false and pass on.
		if(event.getAction()==KeyEvent.ACTION_DOWN)
		{
			int step=switch(keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_LEFT -> -1;
				case KeyEvent.KEYCODE_DPAD_RIGHT -> 1;
				default -> 0;
			};
			if(step!=0)
			{
				// Example: value 5 with right gives 6, clamped to 5; it equals the current value,
				// so nothing is set or saved.
				int val=RangesKt.coerceIn(((Number)valueGetter.invoke()).intValue()+step,-5,5);
				if(val!=((Number)valueGetter.invoke()).intValue())
				{
					valueSetter.invoke(Integer.valueOf(val));
					// Сохраняем яркость и контраст.
					SharedPreferences prefs=(SharedPreferences)activity.uiPrefs.getValue();
					prefs.edit().putInt("pic_b",activity.brightness).putInt("pic_c",activity.contrast).apply();
					activity.updateVideoSurface();
					MainActivity.bindScaleLabel(label,valueKey,valueGetter);
				}
				// Left and right are consumed even at a limit, so the key does not move focus
				// away.
				return true;
			}
		}
		return false;
	}
}
