package com.zoho.gc.livechat.network

import retrofit2.Response

//Custom Exception used for reporting errors received in response

internal class HttpException(errorCode: String, errorMessage: String, response: Response<*>) :
    Exception() {
    /**
     * Only the response is kept; errorCode and errorMessage are not stored.
     */
    var response: Response<*> = response
}
