package com.solretix.cardinalmobilesdk.core.config;

/**
 * Network settings shared by the tasks that talk to the 3-D Secure server.
 */
public class ApiConfig {

    // Milliseconds to wait for a server reply
    public static int READ_TIMEOUT = 10000;
}
