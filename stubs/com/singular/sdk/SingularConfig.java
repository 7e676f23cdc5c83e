/*
 * Stand-in for the Singular SDK's SingularConfig: the settings Singular.init sends.
 */
package com.singular.sdk;

public class SingularConfig {
    private final String apiKey;
    private final String secret;
    private String facebookAppId;
    private boolean loggingEnabled;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
        return this;
    }

    public SingularConfig withLoggingEnabled() {
        loggingEnabled = true;
        return this;
    }

    @Override
    public String toString() {
        return "apiKey=" + apiKey + " secret=" + secret + " facebookAppId=" + facebookAppId
                + " logging=" + loggingEnabled;
    }
}
