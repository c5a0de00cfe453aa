/*
 * Returns the package name from the context's application info, ignoring the argument.
 */
package app.device

import android.content.Context

class PackageNameProvider(private val context: Context): (CollectionContext) -> String  {
    override fun invoke(_holder: CollectionContext): String = context.applicationInfo.packageName
}
