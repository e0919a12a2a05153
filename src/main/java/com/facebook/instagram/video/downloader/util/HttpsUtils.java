/*
 * Builds TLS socket factories for HTTPS clients. UnSafeTrustManager and UnSafeHostnameVerifier
 * hand every check to the platform's default trust manager and default hostname verifier.
 * createSSLSocketFactory wraps UnSafeTrustManager in a TLS context. getSslSocketFactory can also
 * load a client key store and a set of X.509 certificates. It picks a trust manager in this order:
 * the one passed in, then one built from the certificates, then UnSafeTrustManager. SSLParams
 * returns the factory together with the trust manager it was built from.
 */
package com.facebook.instagram.video.downloader.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {
    /**
     * 使用系统默认证书校验的 TrustManager
     */
    public static X509TrustManager UnSafeTrustManager = new X509TrustManager() {
        private X509TrustManager delegate;

        // Synchronized so concurrent first checks build the delegate once. If defaultTrustManager
        // returns null, nothing is cached and the next call tries again, while this call throws
        // CertificateException and so rejects the chain.
        private synchronized X509TrustManager delegate() throws CertificateException {
            if (delegate == null) {
                delegate = defaultTrustManager();
            }
            if (delegate == null) {
                throw new CertificateException("No default X509TrustManager available");
            }
            return delegate;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return delegate().getAcceptedIssuers();
            } catch (CertificateException e) {
                // Without a delegate an empty issuer list is returned, because getAcceptedIssuers
                // cannot throw a checked exception.
                return new X509Certificate[0];
            }
        }

    };
    /**
     * 使用系统默认校验的 HostnameVerifier
     */
    public static HostnameVerifier UnSafeHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Looked up on each call, so a default later set through
            // HttpsURLConnection.setDefaultHostnameVerifier is used from then on.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Initializing the factory with a null KeyStore makes it use the platform's default trusted
     * certificates. Any failure is printed and yields null.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return chooseTrustManager(factory.getTrustManagers());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the TLS context cannot be created or initialized, so callers get no
     * factory rather than an exception.
     */
    public static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{UnSafeTrustManager}, new SecureRandom());

            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }

    /**
     * @param trustManager              自定义的 trustManager
     * @param bksFile                   bks 证书输入流
     * @param password                  证书密码
     * @param cerInputStreamArray       cer 证书
     */
    public static SSLParams getSslSocketFactory(
            X509TrustManager trustManager,
            InputStream bksFile,
            String password,
            InputStream[] cerInputStreamArray
    ) {

        SSLParams sslParams = new SSLParams();
        try {
            // Both helpers return null instead of throwing, so a missing or unreadable key store
            // or certificate set falls through to the next choice rather than aborting.
            KeyManager[] keyManagers = prepareKeyManager(bksFile, password);
            TrustManager[] trustManagers = prepareTrustManager(cerInputStreamArray);
            X509TrustManager manager;
            if (trustManager != null) {
                // 自定义的 trustManager
                manager = trustManager;
            } else if (trustManagers != null) {
                // 通过 https 证书生成 trustManager
                manager = chooseTrustManager(trustManagers);

            } else {
                // 默认的 TrustManager
                manager = UnSafeTrustManager;
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null key manager array makes SSLContext.init look up the installed providers'
            // default, and a null SecureRandom selects the default source.
            sslContext.init(keyManagers, new TrustManager[]{manager}, null);
            sslParams.sSLSocketFactory = sslContext.getSocketFactory();
            sslParams.trustManager = manager;
            return sslParams;
        } catch (NoSuchAlgorithmException e) {
            // Only these two checked exceptions can escape the block; both are rethrown as
            // AssertionError.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }

    }

    /**
     * 准备 KeyManager
     */
    private static KeyManager[] prepareKeyManager(
            InputStream bksFile, String password) {
        try {
            // Both the stream and the password are required. With either null, or on any failure
            // while loading, the result is null.
            if (bksFile == null || password == null) {
                return null;
            }
            // The store is read in BKS format, and the same password unlocks both the store and
            // its keys.
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(bksFile, password.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory
                    .getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(clientKeyStore, password.toCharArray());
            return keyManagerFactory.getKeyManagers();

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * 准备 TrustManager
     */
    private static TrustManager[] prepareTrustManager(InputStream... certificates) {
        // Null or an empty array yields null, which makes getSslSocketFactory fall back to
        // UnSafeTrustManager when no trust manager was passed.
        if (certificates == null || certificates.length <= 0) {
            return null;
        }
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // 创建一个默认类型的KeyStore，存储我们信任的证书
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

            // 初始化空的密钥库
            keyStore.load(null);

            int index = 0;
            for (InputStream certificate : certificates) {
                // Aliases are the array positions "0", "1" and so on, so each certificate gets its
                // own entry.
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                // Each stream is closed here right after its certificate is stored, so callers
                // cannot read the streams again.
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 通过默认信任管理器算法和指定的密钥库初始化信任管理器工厂
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            // The resulting managers trust only the certificates loaded above, not the platform
            // defaults.
            return trustManagerFactory.getTrustManagers();
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    /**
     * 选择 TrustManager
     */
    private static X509TrustManager chooseTrustManager(TrustManager[] trustManagers) {
        // Returns the first X509TrustManager in array order, or null if none is present.
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    /**
     * 用于封装 SSL 相关参数
     */
    public static class SSLParams {

        /**
         * Set together by getSslSocketFactory, which either returns with both fields assigned or
         * throws.
         */
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }
}
