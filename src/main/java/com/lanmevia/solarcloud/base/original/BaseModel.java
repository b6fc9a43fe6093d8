/*
 * Holds the request in flight for models and reads status and message out of JsonBase responses; a
 * missing response maps to code -1 and an empty message.
 */
package com.lanmevia.solarcloud.base.original;

import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.zhy.http.okhttp.request.RequestCall;

public class BaseModel {

    protected RequestCall mRequest;// current http request

    public void cancelCurrentRequest() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    protected int getResponseCode(JsonBase json) {
        return json != null ? json.status : -1;//-1 indicate server failed to give response
    }

    protected String getResponseMessage(JsonBase json) {
        return json != null ? json.message : "";
    }

}
