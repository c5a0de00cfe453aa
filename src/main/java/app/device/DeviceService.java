package app.device;

/** A device service, as held by ServiceHolder. */
public interface DeviceService {
}
