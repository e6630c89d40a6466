/*
 * Builds a Retrofit client for the IntesishomeAPI interface on demand. The constructor only stores
 * a response class and an optional Gson deserializer. getService puts them into a new Gson
 * converter and points the adapter at an Endpoint named "cloud".
 */
package com.pelvetor.intesishome.api.NewAPI;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.api.Api;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the REST client whose replies of type T are read by the given deserializer. The cloud's
 * address is read from the settings at each call (AppConstants.cloudUrl).
 */
public class PelvetorHomeService<T> {
    private final Class<T> responseClass;
    private final JsonDeserializer<T> deserializer;

    public PelvetorHomeService(Class<T> responseClass, JsonDeserializer<T> deserializer) {
        this.responseClass = responseClass;
        this.deserializer = deserializer;
    }

    public IntesishomeAPI getService() {
        GsonBuilder gson = new GsonBuilder();
        // With a null deserializer, Gson's default field mapping decodes every reply and
        // responseClass goes unused.
        if (deserializer != null) {
            gson.registerTypeAdapter(responseClass, deserializer);
        }
        // Each call builds a new Gson, RestAdapter and proxy, and nothing is kept between calls.
        return new RestAdapter.Builder()
                .setEndpoint(new Endpoint() {
                    @Override
                    public String getUrl() {
                        return AppConstants.cloudUrl(Api.getContext());
                    }

                    @Override
                    public String getName() {
                        return "cloud";
                    }
                })
                .setConverter(new GsonConverter(gson.create()))
                .build()
                .create(IntesishomeAPI.class);
    }
}
