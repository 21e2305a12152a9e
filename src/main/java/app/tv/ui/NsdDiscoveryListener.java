/*
 * Follows network service discovery for CastDiscovery. Found services are queued for resolution,
 * lost ones are removed from the device map, and a failed start clears the stored listener.
 */
package app.tv.ui;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Set;

public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Intrinsics.checkNotNullParameter(serviceType, "type");
    }

    @Override
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Intrinsics.checkNotNullParameter(serviceType, "type");
        // Clearing the shared listener reference after a failed start leaves CastDiscovery without
        // a listener recorded as active.
        CastDiscovery.discoveryListener = null;
    }

    @Override
    public final void onDiscoveryStarted(String serviceType) {
        Intrinsics.checkNotNullParameter(serviceType, "type");
    }

    @Override
    public final void onDiscoveryStopped(String serviceType) {
        Intrinsics.checkNotNullParameter(serviceType, "type");
    }

    @Override
    public final void onServiceFound(NsdServiceInfo service) {
        Intrinsics.checkNotNullParameter(service, "s");
        CastDiscovery discovery = CastDiscovery.INSTANCE;
        // Enqueueing and calling resolveNext under the CastDiscovery lock keeps them from
        // interleaving with other threads that use the same pending queue.
        synchronized (discovery) {
            CastDiscovery.pendingServices.add(service);
            discovery.resolveNext();
        }
    }

    @Override
    public final void onServiceLost(NsdServiceInfo service) {
        Intrinsics.checkNotNullParameter(service, "s");
        // Entries in castDevices are removed under the map's own lock when ObjectLabeler with type
        // 0 and the lost service returns true for them.
        LinkedHashMap devices = CastDiscovery.castDevices;
        synchronized (devices) {
            Set entries = devices.entrySet();
            CollectionsKt.removeAll(entries, new ObjectLabeler(0, service));
        }
    }
}
