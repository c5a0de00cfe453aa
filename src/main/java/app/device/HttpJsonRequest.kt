/*
 * One JSON request: the https URL, its method, the header properties and the parameters that
 * become the JSON body.
 */
package app.device

class HttpJsonRequest(
        val url: String,
        val requestMethod: RequestMethod,
        val headers: Map<String, String>,
        val params: Map<String, Any?>,
)
