/*
 * Reads only the address components of a place reply: a list in which each component has a short
 * name and a list of type tags. To find one part of an address, scan the list for a component
 * whose types contain the wanted tag, then take its short name. Gson skips every other key in the
 * reply.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Place details reply of Google Places. Its keys are snake_case and the place sits under
 * "result".
 */
public class GeoLocationModel {

    /**
     * Null when the reply has no result object, so check it before reading the components.
     */
    @SerializedName("result")
    private Result results;

    public Result getResults() {
        return results;
    }

    public void setResults(Result results) {
        this.results = results;
    }

    public class Result {

        @SerializedName("address_components")
        private List<AddressComponents> addressComponents;

        /**
         * These accessor names use snake_case although the field is camelCase; Gson maps by the
         * annotation, so renaming the accessors does not change the JSON key.
         */
        public List<AddressComponents> getAddress_components() {
            return addressComponents;
        }

        public void setAddress_components(List<AddressComponents> addressComponents) {
            this.addressComponents = addressComponents;
        }

        public class AddressComponents {

            @SerializedName("short_name")
            private String shortName;

            /**
             * A component can carry several tags, so match by whether the list contains a tag, not
             * by its first element.
             */
            @SerializedName("types")
            private List<String> types;

            public String getShort_name() {
                return shortName;
            }

            public void setShort_name(String shortName) {
                this.shortName = shortName;
            }

            public List<String> getTypes() {
                return types;
            }

            public void setTypes(List<String> types) {
                this.types = types;
            }
        }
    }
}
