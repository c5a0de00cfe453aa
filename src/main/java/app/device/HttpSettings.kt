/*
 * Settings handed to HttpJsonClient.
 */
package app.device

class HttpSettings
