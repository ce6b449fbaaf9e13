/*
 * Gson fills the sign-in reply: a success flag and a nested SupervisorResponse with the
 * supervisor's id, token, phone number, name, email, Locus id and experience level. Both classes
 * offer only getters, and keys missing from the reply leave nulls, zeros or false.
 */
package com.fendezo.supervisorapp.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sign-in reply; it is also stored as JSON under "LoginResponse" and read back from there.
 */
public class LoginResponse {

    @SerializedName("success")
    @Expose
    private boolean success;
    /**
     * supervisor is null when the reply omits it, so a caller should check isSuccess and the null
     * case before reading the nested getters.
     */
    @SerializedName("supervisor")
    @Expose
    private SupervisorResponse supervisor;

    public boolean isSuccess() {
        return success;
    }

    public SupervisorResponse getSupervisor() {
        return supervisor;
    }

    public static class SupervisorResponse {

        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("authentication_token")
        @Expose
        private String authenticationToken;
        @SerializedName("phone_number")
        @Expose
        private String phoneNumber;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("email")
        @Expose
        private String email;
        /**
         * locus_id keeps its JSON-style name, so its getter is getLocus_id;
         * ApiClient.getLocusClient passes it as the Basic auth user name.
         */
        @SerializedName("locus_id")
        @Expose
        private String locus_id;
        @SerializedName("experience_level")
        @Expose
        private int experienceLevel;

        public int getId() {
            return id;
        }

        public String getAuthenticationToken() {
            return authenticationToken;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getLocus_id() {
            return locus_id;
        }

        public int getExperienceLevel() {
            return experienceLevel;
        }
    }
}
