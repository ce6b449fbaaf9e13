/*
 * Maps the pre_signed_url JSON object into public fields that split a URL into its parts.
 */
package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.SerializedName;

public class PreSignedModel {
    @SerializedName("pre_signed_url")
    public PreSignedModelObject preSignedModelObject;

    public class PreSignedModelObject {
        public String fragment;

        public String host;

        public String opaque;

        public String parser;

        public String password;

        public String path;

        public int port;

        public String query;

        public String registry;

        public String scheme;

        public String user;
    }
}
