/*
 * Callback through which RechargeReportLoader reports each page request's outcome as one integer
 * code.
 */
package com.elvalio.itelmobiledialer.dialer;

/**
 * Outcome of one recharge report request. 1: first request failed, 2: second request failed,
 * 3: parse failure, 4: success. May be called on the loader thread.
 */
interface RechargeResultListener {
    void onRequestResult(int result);
}
