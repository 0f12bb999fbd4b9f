/* Stand-in for xUtils 2's RequestCallBack: how HttpUtils.send reports, on the main thread. */
package com.lidroid.xutils.http.callback

import com.lidroid.xutils.exception.HttpException
import com.lidroid.xutils.http.ResponseInfo

/**
 * Lacks xUtils 2's onStart and onLoading hooks.
 */
abstract class RequestCallBack<T> {
    abstract fun onSuccess(responseInfo: ResponseInfo<T>)
    abstract fun onFailure(error: HttpException, msg: String)
}
