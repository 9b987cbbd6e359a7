/*
 * Stand-in for com.google.firebase.FirebaseOptions (Firebase SDK, not used by this build).
 * Plain stand-in: it holds the values it is built with; nothing reads them.
 */
package com.google.firebase;

public final class FirebaseOptions {

    private final String projectId;
    private final String applicationId;
    private final String apiKey;

    private FirebaseOptions(Builder builder) {
        projectId = builder.projectId;
        applicationId = builder.applicationId;
        apiKey = builder.apiKey;
    }

    public static final class Builder {
        private String projectId;
        private String applicationId;
        private String apiKey;

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
