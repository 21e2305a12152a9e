// Stand-in for the unidentified GMS/ML Kit value type that app.model.SettingsHolder holds.
package app.model;

public class Customization {}
