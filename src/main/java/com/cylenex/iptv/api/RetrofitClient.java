/*
 * Builds the app's HTTP stack once, while the class initializes: an OkHttp client that trusts only
 * the certificate bundled as a raw resource, sets a User-Agent on each request, retries failed
 * connections and allows 30 seconds each to connect, read and write. Two Retrofit instances share
 * this client setup, the same base URL and an RxJava2 adapter that runs calls on the io scheduler,
 * but convert bodies differently (scalars versus Jackson). create() hands out services from the
 * Jackson instance only. Static fields initialize top to bottom, so the client builder must stay
 * above the two Retrofit fields that build from it.
 */
package com.cylenex.iptv.api;

import com.cylenex.iptv.IptvApplication;
import com.cylenex.iptv.R;
import com.cylenex.iptv.json.JacksonConverterFactory;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.Retrofit;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class RetrofitClient {
    /**
     * Assigned as a side effect of createSslSocketFactory() and stays null until that call gets
     * that far.
     */
    private static X509TrustManager trustManager;

    private static Retrofit.Builder defaultBuilder = new Retrofit.Builder().addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(io.reactivex.schedulers.Schedulers.io()))
            .addConverterFactory(ScalarsConverterFactory.create())
            .baseUrl(RequestManager.decryptResponse(RequestManager.interleaveKeyParts(), 1));
    private static Retrofit.Builder jacksonBuilder = new Retrofit.Builder().addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(io.reactivex.schedulers.Schedulers.io()))
            .addConverterFactory(JacksonConverterFactory.create())
            .baseUrl(RequestManager.decryptResponse(RequestManager.interleaveKeyParts(), 1));
    /**
     * Arguments evaluate left to right, so createSslSocketFactory() runs and assigns trustManager
     * before trustManager is read here; in the other order null would be passed. Changes to this
     * public builder after class initialization do not reach the two Retrofit instances, which
     * have already built their clients.
     */
    public static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder().sslSocketFactory(createSslSocketFactory(), trustManager)
            .retryOnConnectionFailure(true)
            .addInterceptor(chain -> addUserAgent(chain))
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS);

    /**
     * Each build() call returns a new OkHttpClient with the builder's current settings.
     */
    private static Retrofit jsonRetrofit = jacksonBuilder
            .client(httpClientBuilder.build())
            .build();

    private static Retrofit defaultRetrofit = defaultBuilder
            .client(httpClientBuilder.build())
            .build();

    /**
     * Replaces any User-Agent already on the request with the platform's http.agent system
     * property, then continues the chain with the rebuilt request.
     */
    private static Response addUserAgent(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", System.getProperty("http.agent"))
                .build());
    }

    public static <S> S create(Class<S> serviceClass) {
        return jsonRetrofit.create(serviceClass);
    }

    /**
     * Puts the bundled certificate alone into a fresh in-memory KeyStore, so the TLS context
     * accepts only server chains that lead to it and not to the system CAs. Any exception, from
     * reading the resource to initializing the context, is swallowed and yields null.
     */
    private static SSLSocketFactory createSslSocketFactory() {
        try {
            // X.509 형식 인증서 팩토리 선언
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // 인증서 파일 읽기
            InputStream cert = IptvApplication.getAppContext().getResources().openRawResource(R.raw.tig_co);
            // 인증서 파일로 인증서 객체 생성.
            Certificate ca = cf.generateCertificate(cert);
            // 인증서 파일 close
            cert.close();

            // 인증서 데이터를 담고 있을 KeyStore 생성.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty store, which must exist before
            // setCertificateEntry can add to it.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // 트러스트매니저 생성
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // 트러스트매니저에 키스토어 설정
            tmf.init(keyStore);

            // 만든 트러스트매니저에서 TrustManager 배열 받기.
            final TrustManager[] trustManagers = tmf.getTrustManagers();
            // TrustManager가 1개가 아니거나, X509TrustManager가 아니면 에러처리.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }

            // X509TrustManager 로 TrustManager 설정.
            trustManager = (X509TrustManager) trustManagers[0];

            // 만들어진 TrustManager 정보를 기반으로 SSLConext 생성
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // SSLConext 에 TrustManager 추가
            sslContext.init(null, tmf.getTrustManagers(), null);

            // 만든 SSLContext 에서 SslSocketFactory 를 얻어서 반환.
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            return null;
        }
    }
}
