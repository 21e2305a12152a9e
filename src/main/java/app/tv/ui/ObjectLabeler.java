/*
 * A one-argument function whose meaning depends on mode. Mode 0 tests whether a device map entry
 * matches a given network service, mode 1 turns a PIN slot index into a dot, and other modes
 * render an element as text.
 */
package app.tv.ui;

import android.net.nsd.NsdServiceInfo;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ObjectLabeler implements Function1 {
    public final int mode;
    public final Object target;

    public ObjectLabeler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                NsdServiceInfo nsdServiceInfo = (NsdServiceInfo) this.target;
                Map.Entry entry = (Map.Entry) obj;
                // The device's name is tested against the service name, and its map key against the id
                // that service resolved to (CastDiscovery.serviceIds).
                return Intrinsics.areEqual(((Device) entry.getValue()).name, nsdServiceInfo.getServiceName()) || Intrinsics.areEqual(entry.getKey(), CastDiscovery.serviceIds.get(nsdServiceInfo.getServiceName()));
            case 1:
                StringBuilder input = (StringBuilder) this.target;
                int slot = (Integer) obj;
                // Slots below the number of typed characters are filled. With 2 characters
                // entered, slots 0 and 1 give ● and slot 2 gives ○.
                return slot < input.length() ? "●" : "○";
            default:
                // An element that is the target itself prints as "(this Collection)", so a
                // collection that contains itself does not recurse.
                return obj == this.target ? "(this Collection)" : String.valueOf(obj);
        }
    }
}
