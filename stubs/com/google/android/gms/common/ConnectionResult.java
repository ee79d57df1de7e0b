package com.google.android.gms.common;

/** Stand-in for Google Play services' result codes (the services run on a phone, not here). */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
