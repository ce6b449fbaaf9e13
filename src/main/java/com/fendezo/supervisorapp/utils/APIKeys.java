package com.fendezo.supervisorapp.utils;

public class APIKeys {
    //API KEYS STORED HERE
    public static final String googleAPIKey = "YOUR_GOOGLE_API_KEY";
}
