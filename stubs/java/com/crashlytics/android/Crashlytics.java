// Stand-in for the Crashlytics kit (not served by any registry): only the members this app calls; it does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
