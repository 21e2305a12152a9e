// Stand-in for the unidentified GMS/ML Kit builder that app.model.SettingsHolder copies: the four values it reads.
package app.settings;

public class SettingsBuilder {
    public Object intValue, longValue, config, flag;
}
