/* Stand-in for xUtils 2's ResponseInfo: the body of a successful request. */
package com.lidroid.xutils.http

/**
 * Holds only result; xUtils 2's also gives statusCode.
 */
class ResponseInfo<T>(val result: T)
