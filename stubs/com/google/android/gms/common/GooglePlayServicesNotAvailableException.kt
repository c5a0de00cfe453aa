/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not served): thrown
 * when Play services are missing from the device.
 */
package com.google.android.gms.common

class GooglePlayServicesNotAvailableException : Exception("Google Play services are not available")
