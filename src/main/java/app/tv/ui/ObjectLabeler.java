package app.tv.ui;

import android.net.nsd.NsdServiceInfo;

import com.milavan.tv.MainActivity;

import java.util.Map;

import l6.l_2;
import m6.h_2;

public final class ObjectLabeler implements l_2 {
    public final int mode;
    public final Object target;

    public ObjectLabeler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // l6.l_2
    public final Object b(Object obj) {
        switch (this.mode) {
            case 0:
                NsdServiceInfo nsdServiceInfo = (NsdServiceInfo) this.target;
                Map.Entry entry = (Map.Entry) obj;
                // Both the device's name and its map key are tested against the service name.
                return h_2.a(((Device) entry.getValue()).name, nsdServiceInfo.getServiceName()) || h_2.a(entry.getKey(), nsdServiceInfo.getServiceName());
            case 1:
                StringBuilder input = (StringBuilder) this.target;
                int intValue = (Integer) obj;
                int i = MainActivity.defaultIndex;
                // Slots before the input length are filled and the rest hollow. For example, 2
                // typed characters over 4 slots give ●●○○.
                return intValue < input.length() ? "●" : "○";
            default:
                // The collection itself prints as "(this Collection)", so a collection that
                // contains itself does not recurse.
                return obj == this.target ? "(this Collection)" : String.valueOf(obj);
        }
    }
}
