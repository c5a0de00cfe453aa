/*
 * Converts drawables for session recording; handed in through SessionRecordingConfig.
 */
package screen.capture

interface DrawableConverter
