/*
 * Handles the result of one network service resolution for cast discovery, then hands control back
 * to CastDiscovery. Both callbacks clear CastDiscovery.resolving while holding the
 * CastDiscovery.INSTANCE lock, and only then call resolveNext. A successful resolution becomes a
 * Device in CastDiscovery.castDevices keyed by its id, and serviceIds records which id each
 * service name resolved to.
 */
package app.tv.ui;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.util.Map;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class NsdResolveListener implements NsdManager.ResolveListener {
    /**
     * Returns the named TXT attribute decoded as UTF-8, or an empty string when the key is absent.
     * Callers can therefore test the result with isBlank instead of checking for null.
     */
    public static final String getAttribute(NsdServiceInfo nsdServiceInfo, String key) {
        byte[] bytes = nsdServiceInfo.getAttributes().get(key);
        String value = "";
        if (bytes != null) {
            value = new String(bytes, Charsets.UTF_8);
        }
        return value == null ? "" : value;
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onResolveFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
        synchronized (CastDiscovery.INSTANCE) {
            CastDiscovery.resolving = false;
        }
        CastDiscovery.INSTANCE.resolveNext();
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
        try {
            InetAddress host = nsdServiceInfo.getHost();
            String hostAddress = host == null ? null : host.getHostAddress();
            if (hostAddress == null) {
                hostAddress = "";
            }
            String id = getAttribute(nsdServiceInfo, "id");
            String friendlyName = getAttribute(nsdServiceInfo, "fn");
            // A blank friendly name or id falls back to the service name, so a service without
            // those TXT entries still gets a label and a map key.
            if (StringsKt.isBlank(friendlyName)) {
                friendlyName = nsdServiceInfo.getServiceName();
            }
            if (StringsKt.isBlank(id)) {
                id = nsdServiceInfo.getServiceName();
            }
            // A device is only recorded when the host is non-blank and the port is positive.
            // Otherwise the service is dropped, but resolution still moves on.
            if (!StringsKt.isBlank(hostAddress) && nsdServiceInfo.getPort() > 0) {
                Map map = CastDiscovery.castDevices;
                synchronized (map) {
                    // Both maps are updated under the castDevices lock. A later resolution with
                    // the same id replaces the earlier Device.
                    map.put(id, new Device(id, friendlyName, getAttribute(nsdServiceInfo, "md"), hostAddress, nsdServiceInfo.getPort()));
                    CastDiscovery.serviceIds.put(nsdServiceInfo.getServiceName(), id);
                }
            }
        } catch (Exception ignored) {
        }
        synchronized (CastDiscovery.INSTANCE) {
            CastDiscovery.resolving = false;
        }
        CastDiscovery.INSTANCE.resolveNext();
    }
}
