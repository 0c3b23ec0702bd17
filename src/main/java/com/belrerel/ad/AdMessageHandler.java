/*
 * Routes each message to AdUtility by its what code. Both groups of listed codes go to
 * handleReduceFailure, and 100008 goes to handleScoreResponse. Any other code is ignored once the
 * base Handler has seen it.
 */
package com.belrerel.ad;

import android.os.Handler;
import android.os.Message;

class AdMessageHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
            case -1:
            case 403:
            case 404:
            case 408:
            case 500:
            case 504:
                AdUtility.handleReduceFailure(msg);
                break;
            case 100000:
            case 100001:
            case 100002:
            case 100003:
            case 100005:
            case 100006:
            case 100009:
            case 100010:
            case 100021:
                AdUtility.handleReduceFailure(msg);
                break;
            case 100008:
                AdUtility.handleScoreResponse(msg);
                break;
            default:break;
        }
    }
}
