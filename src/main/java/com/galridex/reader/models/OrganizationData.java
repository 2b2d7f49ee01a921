/*
 * Mirrors only the path to the store offers in the organisation JSON, with one nested class for
 * each level. Any level is null when the JSON lacks it, so callers reach offerFields through a
 * null check at each getter.
 */
package com.galridex.reader.models;

import java.util.ArrayList;

/** The stored organisation JSON, as far as Gson reads it: response.androidOptions.offerFields. */
public class OrganizationData {
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private AndroidOptions androidOptions;

        public AndroidOptions getAndroidOptions() {
            return androidOptions;
        }
    }

    public static class AndroidOptions {
        private ArrayList<StoreOffersItem> offerFields;

        public ArrayList<StoreOffersItem> getOfferFields() {
            return offerFields;
        }
    }
}
