package com.dalteren.airepair.networkconfig;

/**
 * Server address and the policy pages it serves. The address is a setting ("airepair.server")
 * pointing at this machine, where the stand-in server listens.
 */
public class Constants {
    public static final String BASE_URL = System.getProperty("airepair.server", "http://127.0.0.1:8765/");
    public static final String PRIVACY_POLICY = BASE_URL + "privacy.html";
    public static final String USER_AGREEMENT = BASE_URL + "agreement.html";
}
