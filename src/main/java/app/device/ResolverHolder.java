/*
 * Immutable wrapper holding an Android ContentResolver reference supplied at construction time.
 */
package app.device;

import android.content.ContentResolver;

public final class ResolverHolder
{
    public final ContentResolver resolver;

    public ResolverHolder(ContentResolver resolver)
    {
        this.resolver = resolver;
    }
}
