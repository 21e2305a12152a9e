package app.tv.ui;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.Intrinsics;

/**
 * Trusts every certificate chain, as a Cast receiver's own certificate chains to no system CA. Only
 * getAcceptedIssuers still reads the platform's default X509 trust manager, built once per instance.
 */
public final class TrustAllManager implements X509TrustManager {
    private final X509TrustManager platformTrustManager = defaultTrustManager();

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore loads the system's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            // Construction fails if the platform offers no X509 trust manager.
            throw new IllegalStateException("No X509TrustManager available");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * These overrides declare no CertificateException: no chain is rejected.
     */
    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        // Null chain or authType throws; any other chain is accepted.
        Intrinsics.checkNotNullParameter(chain, "c");
        Intrinsics.checkNotNullParameter(authType, "a");
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
        Intrinsics.checkNotNullParameter(chain, "c");
        Intrinsics.checkNotNullParameter(authType, "a");
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }
}
