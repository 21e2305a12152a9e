package app.tv.ui;

import java.util.List;

/**
 * Outcome of NetworkDiagnostics.diagnose. reason is one of no_network, no_internet, provider_down,
 * provider_dns, wifi_weak, slow, wifi_slow, stream; steps holds the steps shown to the user.
 */
public final class DiagnosisResult {
    public final String reason;
    public final String title;
    public final String message;
    public final List<String> steps;

    public DiagnosisResult(String reason, String title, String message, List<String> steps) {
        this.reason = reason;
        this.title = title;
        this.message = message;
        this.steps = steps;
    }
}
