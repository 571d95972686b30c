package se.synenia.prenlyapi.api

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import se.synenia.media.reader.base.ssl.PrenlySSLConfigurationProvider
import se.synenia.prenlyapi.api.model.ContextTokenStorageProvider
import unnamed.CacheTokenManager

object RestApiFactory {

    /**
     * Unknown tab types and icons read as their UNKNOWN value.
     */
    private val objectMapper = ObjectMapper()
        .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)

    /**
     * Every call carries the app version and, once signed in, "Authorization: Bearer <token>". With
     * context tokens enabled, the content calls also carry X-Prenly-Context-Token, kept fresh by a
     * CacheTokenManager fetching from the configured URL (resolved against the base URL).
     */
    fun createApi(
        configuration: PrenlyApiConfiguration,
        contextTokenStorage: ContextTokenStorageProvider,
        sslConfiguration: PrenlySSLConfigurationProvider,
        appVersion: String,
    ): PrenlyRestApiImpl {
        // The base client for every call. The context-token client below comes from newBuilder, so
        // it shares this client's connection pool and interceptor.
        val client = OkHttpClient.Builder()
            .sslSocketFactory(sslConfiguration.sslSocketFactory, sslConfiguration.trustManager)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder().header("X-Prenly-App-Version", appVersion)
                // Read on every request, so signing in or out takes effect without rebuilding the
                // client.
                val userToken = contextTokenStorage.getPrenlyToken()
                // An empty token means signed out, and then no Authorization header is sent.
                if (userToken.isNotEmpty()) {
                    request.header("Authorization", "Bearer $userToken")
                }
                chain.proceed(request.build())
            }
            .build()
        val contextToken = configuration.contextTokenInfo
        // With context tokens disabled there is no manager, and both Retrofit instances use the
        // same client.
        val cacheTokenManager = if (contextToken.isEnabled) {
            // apiUrl resolves like a link: a relative path lands below baseUrl's last "/", and an
            // absolute URL replaces it. "!!" throws if it cannot resolve. The manager uses the
            // plain client, so its own fetch carries no context token.
            CacheTokenManager(client, configuration.baseUrl.toHttpUrl().resolve(contextToken.apiUrl)!!, contextTokenStorage)
        } else {
            null
        }
        // Added after the auth interceptor, so content calls get both headers. The token is read
        // per request, so a refreshed value is picked up at once.
        val cachedClient = if (cacheTokenManager == null) client else client.newBuilder()
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("X-Prenly-Context-Token", contextTokenStorage.getContextToken())
                        .build()
                )
            }
            .build()
        // Only ContextTokenAwarePrenlyRestApi goes through cachedClient; all other calls use the
        // plain client.
        return PrenlyRestApiImpl(
            retrofit(configuration.baseUrl, client).create(PrenlyRestApi::class.java),
            retrofit(configuration.baseUrl, cachedClient).create(ContextTokenAwarePrenlyRestApi::class.java),
            cacheTokenManager,
        )
    }

    /**
     * String bodies (the user-data JWT) are read as they are, everything else as JSON.
     */
    private fun retrofit(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(JacksonConverterFactory.create(objectMapper))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
}
