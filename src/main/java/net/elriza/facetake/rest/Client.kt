/*
 * Creates two ApiService instances, apiService and apiFace, that differ only in base URL. Each has
 * its own OkHttp client with a BASIC logging interceptor, 30-second connect, read and write
 * timeouts, and a Gson converter for bodies.
 */
package net.elriza.facetake.rest

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Client {

    val apiService: ApiService
    val apiFace: ApiService

    /**
     * Runs once, on first access to Client, so the system property is read only then; a later
     * change has no effect, and a value whose path does not end in a slash makes baseUrl throw.
     */
    init {
        // The system property "canteen.server" points both services at another server, such as
        // the replacement in stubs/canteen; unset, the hosts below are used.
        val server: String? = System.getProperty("canteen.server")
        val retrofit = Retrofit.Builder()
                .baseUrl(server ?: "https://pay.canteen-service.example/api/")
        val client = OkHttpClient.Builder()
        val logging = HttpLoggingInterceptor()
        // BASIC logs only the request and response lines, such as method, URL, status and size,
        // never headers or bodies.
        logging.level = HttpLoggingInterceptor.Level.BASIC
        client.addInterceptor(logging)
        client.connectTimeout(30, TimeUnit.SECONDS)
        client.readTimeout(30, TimeUnit.SECONDS)
        client.writeTimeout(30, TimeUnit.SECONDS)
        apiService = retrofit
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)

        // Same setup as above with its own client, so the two services share no interceptor or
        // timeout state.
        val retrofit_face = Retrofit.Builder()
                .baseUrl(server ?: "https://canteen-service.example/")
        val clientface = OkHttpClient.Builder()
        val loggingface = HttpLoggingInterceptor()
        loggingface.level = HttpLoggingInterceptor.Level.BASIC
        clientface.addInterceptor(loggingface)
        clientface.connectTimeout(30, TimeUnit.SECONDS)
        clientface.readTimeout(30, TimeUnit.SECONDS)
        clientface.writeTimeout(30, TimeUnit.SECONDS)
        apiFace = retrofit_face
                .client(clientface.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
    }
}
