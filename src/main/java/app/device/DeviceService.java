/*
 * A device service, as held by ServiceHolder.
 */
package app.device;

public interface DeviceService {
}
