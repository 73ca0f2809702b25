/*
 * Hands out a shared Retrofit SwypeApi with Gson conversion, and a fresh S3 client on each call,
 * both aimed at a host read from a system property at call time. getSwypeApi caches the interface
 * together with the base URL it was built for and compares the two on every call, so a changed
 * property takes effect on the next call.
 */
package com.solnelio.api;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the one SwypeApi. The server's address is the setting "swype.api.url" (a system property),
 * by default this machine; the instance is built again when the setting changes.
 */
public class ApiFactory {

    private static final String DEFAULT_URL = "http://127.0.0.1:8080/";

    private static SwypeApi api;
    /**
     * The URL the cached api was built with; it is read and written only inside the synchronized
     * getSwypeApi.
     */
    private static String baseUrl;

    public static synchronized SwypeApi getSwypeApi() {
        String url = getBaseUrl();
        // For example, if the property is switched between two calls, url no longer equals
        // baseUrl, so a new Retrofit is built. Retrofit rejects a base URL whose path does not end
        // in '/'.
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

    /** The setting "swype.api.url": this server, also standing in for outside hosts (geocoding). */
    public static String getBaseUrl() {
        return System.getProperty("swype.api.url", DEFAULT_URL);
    }

    public static SwypeApi getApi() {
        return getSwypeApi();
    }

    /**
     * The S3 client for profile photos. S3 is stood in by the same server, so its host is the
     * setting "swype.api.url" too, and stays so when TransferUtility sets the configured region.
     * Cognito sign-in is stood in by anonymous credentials.
     */
    public static AmazonS3Client getS3Client() {
        AmazonS3Client s3 = new AmazonS3Client(new AnonymousAWSCredentials()) {
            @Override
            public void setRegion(Region region) {
                super.setRegion(region);
                // Runs after super.setRegion, so the endpoint that the region implies is replaced
                // rather than kept.
                setEndpoint(getBaseUrl());
            }
        };
        s3.setEndpoint(getBaseUrl());
        return s3;
    }
}
