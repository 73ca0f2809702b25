package com.solnelio.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the one SwypeApi. The server's address is the setting "swype.api.url" (a system property),
 * by default this machine; the instance is built again when the setting changes.
 */
public class ApiFactory {

    private static final String DEFAULT_URL = "http://127.0.0.1:8080/";

    private static SwypeApi api;
    private static String baseUrl;

    public static synchronized SwypeApi getSwypeApi() {
        String url = System.getProperty("swype.api.url", DEFAULT_URL);
        if (api == null || !url.equals(baseUrl)) {
            api = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(SwypeApi.class);
            baseUrl = url;
        }
        return api;
    }

    public static SwypeApi getApi() {
        return getSwypeApi();
    }
}
