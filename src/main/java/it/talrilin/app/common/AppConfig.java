package it.talrilin.app.common;

public class AppConfig {

    /**
     * When set, ApiUrls appends the debug flag to every request.
     */
    public static boolean DEBUG_MODE = false;
}
