/*
 * Helper handed to LocationAddressResolver.
 */
package app.device

class LocationHelper
