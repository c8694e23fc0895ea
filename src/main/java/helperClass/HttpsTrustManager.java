/*
 * Builds a TLS setup from the platform's default trust managers and installs it as the
 * process-wide default for HttpsURLConnection. A static initializer loads the default trust
 * managers once. getSecureSSLContext feeds them into a new TLS context, and allowAllSSL installs
 * that context's socket factory plus a hostname verifier from getCustomHostnameVerifier. Instances
 * act as an X509TrustManager that forwards each check to the first default trust manager.
 */
package helperClass;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsTrustManager implements X509TrustManager  {

    private static TrustManager[] trustManagers;
    private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};
    private final X509TrustManager defaultTrustManager;

    static {
        // A null KeyStore makes the factory use the system's default certificate authorities. A
        // failure here surfaces as an error when the class is first loaded, so no method can run
        // without trustManagers set.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore)null);
            trustManagers = factory.getTrustManagers();
        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize default trust managers", e);
        }
    }

    public HttpsTrustManager() {
        // Assumes the first default manager is an X509TrustManager; otherwise the cast throws
        // ClassCastException.
        this.defaultTrustManager = (X509TrustManager) trustManagers[0]; // first trust manager from defaults
    }

    // Method to get a secure SSLContext
    public static SSLContext getSecureSSLContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null key-manager array means no client certificate is offered; a new context is
            // built on each call.
            sslContext.init(null, trustManagers, new SecureRandom());
            return sslContext;
        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize SSLContext", e);
        }
    }

    // CAUTION: Permit trusted domains only (add your trusted domains as needed)

    public static void allowAllSSL() {
        Set<String> trustedDomains = new HashSet<>();

        trustedDomains.add("tracker.example"); // Trusted Domain
        
        // Apply the default-trust SSL context and a hostname verifier
        // that checks the hostnames of the trusted domains too
        HttpsURLConnection.setDefaultSSLSocketFactory(getSecureSSLContext().getSocketFactory());
        // Both defaults affect every HttpsURLConnection opened afterwards in the process.
        // getCustomHostnameVerifier runs before the new verifier is installed, so it captures the
        // previous default.
        HttpsURLConnection.setDefaultHostnameVerifier(getCustomHostnameVerifier(trustedDomains));
    }


    public static HostnameVerifier getCustomHostnameVerifier(Set<String> trustedDomains) {
        // Captured once, when the verifier is built; later changes to the default verifier do not
        // affect the returned lambda.
        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return (String hostname, SSLSession session) -> {
            // Every host, the trusted domains included, gets the standard verification
            return defaultVerifier.verify(hostname, session);
        };
    }



    /**
     * All three overrides delegate unchanged, so an instance accepts exactly what the platform
     * default trust manager accepts.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
    

}
