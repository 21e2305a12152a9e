/*
 * Checks a PIN entered by the user and reports the outcome to the web page. invoke returns null on
 * success and an error message otherwise, so callers can tell the two apart by null. The
 * constructors differ only in argument order: (pin, activity) sets mode 0 and (activity, pin) sets
 * mode 1.
 */
package app.tv.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.milavan.tv.MainActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Mode 0 confirms a newly entered PIN, otherwise the input is checked against the stored PIN hash. */
public final class PinCheck implements Function1 {
    public final int mode;

    public final String pin;

    public final MainActivity activity;

    public PinCheck(String pin, MainActivity activity) {
        this.mode = 0;
        this.pin = pin;
        this.activity = activity;
    }

    public PinCheck(MainActivity activity, String pin) {
        this.mode = 1;
        this.activity = activity;
        this.pin = pin;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String error;
        String input = (String) obj;
        switch (mode) {
            case 0: {
                // Plain string comparison with the PIN entered the first time. Only on a match is
                // its hash stored and the page told "set".
                if (input.equals(pin)) {
                    activity.storePinHash(pin);
                    activity.sendPinToWeb("set", true);
                    error = null;
                } else {
                    error = "PIN не совпал";
                }
                return error;
            }
            default: {
                // The salt "s" and the hash "h" both come from this private preference file, and a
                // missing salt is treated as an empty one.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("kalisha_tv_parent", Context.MODE_PRIVATE);
                String salt = sharedPreferences.getString("s", "");
                if (salt == null) {
                    salt = "";
                }
                // Hashes the input with the stored salt and compares the result with the stored
                // hash. In this mode the pin field is passed where mode 0 passes "set", so it
                // carries the name reported to the page.
                if (Intrinsics.areEqual(MainActivity.hashPin(input, salt), sharedPreferences.getString("h", ""))) {
                    activity.sendPinToWeb(pin, true);
                    error = null;
                } else {
                    error = "Неверный PIN";
                }
                return error;
            }
        }
    }
}
