/*
 * Immutable value type holding thirteen sampling settings and comparing them field by field.
 * SensorReadTask reads four of them, namely highRate, timeoutMillis, retries and backoff, straight
 * from a collector's config, so changing those values changes how a sample call runs.
 */
package app.device;

public final class SamplingConfig
{
    public final boolean enabled;
    public final long periodMillis;
    public final int batchSize;
    public final int queueSize;
    /**
     * SensorReadTask samples only when this is true and otherwise returns an empty list.
     */
    public final boolean highRate;
    /**
     * timeoutMillis, retries and backoff are forwarded unchanged to SensorCollector.sample by
     * SensorReadTask.
     */
    public final long timeoutMillis;
    public final int retries;
    public final int backoff;
    public final boolean compress;
    public final boolean persist;
    public final long maxAgeMillis;
    public final int priority;
    public final boolean debug;
    public SamplingConfig(boolean enabled, long periodMillis, int batchSize, int queueSize, boolean highRate, long timeoutMillis, int retries, int backoff, boolean compress, boolean persist, long maxAgeMillis, int priority, boolean debug)
    {
        this.enabled = enabled;
        this.periodMillis = periodMillis;
        this.batchSize = batchSize;
        this.queueSize = queueSize;
        this.highRate = highRate;
        this.timeoutMillis = timeoutMillis;
        this.retries = retries;
        this.backoff = backoff;
        this.compress = compress;
        this.persist = persist;
        this.maxAgeMillis = maxAgeMillis;
        this.priority = priority;
        this.debug = debug;
    }

    @Override
    public String toString()
    {
        return "";
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if ((obj instanceof SamplingConfig))
        {
            SamplingConfig target = (SamplingConfig) obj;
            // Every field takes part in equality, with debug checked last below. When adding a
            // field, add it both here and in hashCode, so that equal configs keep producing equal
            // hashes.
            if ((((((((((((enabled == target.enabled) && (periodMillis == target.periodMillis)) && (batchSize == target.batchSize)) && (queueSize == target.queueSize)) && (highRate == target.highRate)) && (timeoutMillis == target.timeoutMillis)) && (retries == target.retries)) && (backoff == target.backoff)) && (compress == target.compress)) && (persist == target.persist)) && (maxAgeMillis == target.maxAgeMillis)) && (priority == target.priority))
            {
                return debug == target.debug;
            }
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Folds the fields in declaration order as h = h * 31 + hash(field). For example, enabled
        // true (Boolean hash 1231) and periodMillis 1000 give 1231 * 31 + 1000 = 39161 before
        // batchSize is added; int overflow simply wraps around, which is harmless for a hash.
        return (((((((((((Boolean.hashCode(enabled) * 31 + Long.hashCode(periodMillis)) * 31 + Integer.hashCode(batchSize)) * 31 + Integer.hashCode(queueSize)) * 31 + Boolean.hashCode(highRate)) * 31 + Long.hashCode(timeoutMillis)) * 31 + Integer.hashCode(retries)) * 31 + Integer.hashCode(backoff)) * 31 + Boolean.hashCode(compress)) * 31 + Boolean.hashCode(persist)) * 31 + Long.hashCode(maxAgeMillis)) * 31 + Integer.hashCode(priority)) * 31 + Boolean.hashCode(debug);
    }
}
