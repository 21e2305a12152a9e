// Stand-in for the unidentified GMS/ML Kit builder that app.model.SettingsHolder copies (not the app's connection diagnosis): the four values it reads.
package app.diagnosis;

public class DiagnosisResult {
    public Object intValue, longValue, config, flag;
}
