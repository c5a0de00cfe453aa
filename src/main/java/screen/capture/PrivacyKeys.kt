/*
 * Declares one semantics key for flagging secure composable content.
 */
package screen.capture

import androidx.compose.ui.semantics.SemanticsPropertyKey

/**
 * A custom SemanticPropertyKey to mark a Composable & its children as a secure content.
 */
object PrivacyKeys {
    /**
     * A Boolean key named ph-no-capture.
     */
    val noCaptureKey = SemanticsPropertyKey<Boolean>("ph-no-capture")
}
