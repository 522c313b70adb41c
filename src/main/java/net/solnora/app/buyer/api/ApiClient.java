package net.solnora.app.buyer.api;

import net.solnora.app.buyer.tools.Static;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * The server the app talks to is Static.HOSTNAME unless this system property names another
     * one (for example the API stand-in on this machine).
     */
    public static final String HOSTNAME_PROPERTY = "buyer.api.hostname";

    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty(HOSTNAME_PROPERTY, Static.HOSTNAME))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
