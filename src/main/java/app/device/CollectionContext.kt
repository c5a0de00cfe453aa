/*
 * Context handed to the collecting functions.
 */
package app.device

class CollectionContext
