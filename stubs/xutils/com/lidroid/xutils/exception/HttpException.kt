/* Stand-in for xUtils 2's HttpException: a failed request or an HTTP error status. */
package com.lidroid.xutils.exception

/**
 * Carries no status code, unlike xUtils 2's getExceptionCode.
 */
class HttpException(message: String, cause: Throwable? = null) : Exception(message, cause)
