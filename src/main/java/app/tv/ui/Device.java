/*
 * Immutable value holding a device's id, name, model, host and port. Its equality, hash and text
 * form each cover all five fields.
 */
package app.tv.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Device {
    public final String id;
    public final String name;
    public final String model;
    public final String host;
    public final int port;

    public Device(String id, String name, String model, String host, int port) {
        this.id = id;
        this.name = name;
        this.model = model;
        this.host = host;
        this.port = port;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Device)) {
            return false;
        }
        Device device = (Device) other;
        // The strings are compared with areEqual, so two null fields count as equal, and port is
        // compared by value.
        if (!Intrinsics.areEqual(this.id, device.id) || !Intrinsics.areEqual(this.name, device.name) || !Intrinsics.areEqual(this.model, device.model) || !Intrinsics.areEqual(this.host, device.host) || this.port != device.port) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields left to right with multiplier 31, id first and port last. Here id,
        // name, model and host must be non-null, or hashCode throws NullPointerException.
        return Integer.hashCode(this.port) + (((this.id.hashCode() * 31 + this.name.hashCode()) * 31 + this.model.hashCode()) * 31 + this.host.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        return "Device(id=" + this.id + ", name=" + this.name + ", model=" + this.model + ", host=" + this.host + ", port=" + this.port + ")";
    }
}
