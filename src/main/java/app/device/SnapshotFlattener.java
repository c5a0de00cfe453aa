/*
 * Unnests a Success whose value is itself a snapshot, so it can be matched as one snapshot.
 */
package app.device;

public abstract class SnapshotFlattener {
    public static BaseSnapshot flatten(BaseSnapshot snapshot) {
        if (snapshot instanceof Success && ((Success) snapshot).value instanceof BaseSnapshot) {
            return (BaseSnapshot) ((Success) snapshot).value;
        }
        return snapshot;
    }
}
