/*
 * HTTP methods a request can use, with the names set on the connection.
 */
package app.device

interface RequestMethod

object GetMethod : RequestMethod

object PostMethod : RequestMethod

object GetMethodName {
    const val value = "GET"
}

object PostMethodName {
    const val value = "POST"
}
