/*
 * Immutable wrapper holding one DeviceService reference, fixed when the holder is constructed.
 */
package app.device;

public final class ServiceHolder
{
    public final DeviceService service;

    public ServiceHolder(DeviceService service)
    {
        this.service = service;
    }
}
