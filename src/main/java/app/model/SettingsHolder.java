/*
 * Copies four values from a SettingsBuilder into final typed fields. Each cast throws
 * ClassCastException on a value of another type, while null stays null.
 */
package app.model;

import app.settings.SettingsBuilder;

public final class SettingsHolder {
    public final Integer provinceId;
    public final Long lastUpdated;
    public final Customization customization;
    public final Boolean welcomeNotShown;

    public SettingsHolder(SettingsBuilder o) {
        this.provinceId = (Integer)o.intValue;
        this.lastUpdated = (Long)o.longValue;
        this.customization = (Customization)o.config;
        this.welcomeNotShown = (Boolean)o.flag;
    }
}
