/*
 * Adapts an EmojiDialog to a Kotlin no-argument callback returning Unit, so it can be passed where
 * a Function0 is expected.
 */
package app.tv.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Обёртка вокруг диалога: при любом kind диалог закрывается.
public final class ControllerAction implements Function0<Unit>
{
	public final int kind;
	public final EmojiDialog dialog;

	public ControllerAction (EmojiDialog dialog, int kind)
	{
		this.kind=kind;
		this.dialog=dialog;
	}

	@Override public Unit invoke ()
	{
		EmojiDialog c=dialog;
		// kind selects nothing different: each arm, default included, makes the same call.
		switch(kind)
		{
			case 0   -> c.dismissDialog();
			case 1   -> c.dismissDialog();
			case 2   -> c.dismissDialog();
			case 3   -> c.dismissDialog();
			case 4   -> c.dismissDialog();
			case 5   -> c.dismissDialog();
			case 6   -> c.dismissDialog();
			case 7   -> c.dismissDialog();
			case 8   -> c.dismissDialog();
			case 9   -> c.dismissDialog();
			default  -> c.dismissDialog();
		}
		return Unit.INSTANCE;
	}
}
