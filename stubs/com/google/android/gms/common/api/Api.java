/*
 * Stand-in for Google Play services App Indexing, which the Maven registry here does not serve,
 * and no Google service behind it.
 */
package com.google.android.gms.common.api;

/** A Google API that a client can be built with. */
public final class Api {
}
