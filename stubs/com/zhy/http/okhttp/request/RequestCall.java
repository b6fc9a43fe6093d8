/* Stand-in for okhttputils (see OkHttpUtils): runs one request and hands its result to a Callback. */
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Call getCall() {
        return call;
    }

    @SuppressWarnings("unchecked")
    public void execute(final Callback callback) {
        final Handler delivery = OkHttpUtils.getInstance().getDelivery();
        // Always 0 here; okhttputils passes the id set on the request builder.
        final int id = 0;
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        if (callback == null) {
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                }

                @Override
                public void onResponse(Call c, Response response) {
                    response.close();
                }
            });
            return;
        }
        // Posted to the main thread; okhttputils calls onBefore directly on the calling thread
        // before enqueuing.
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, id);
            }
        });
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call c, final IOException e) {
                deliver(c, e, null);
            }

            @Override
            public void onResponse(final Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        deliver(c, new IOException("Canceled!"), null);
                    } else if (!response.isSuccessful()) {
                        deliver(c, new IOException("request failed , reponse's code is : " + response.code()), null);
                    } else {
                        deliver(c, null, callback.parseNetworkResponse(response, id));
                    }
                } catch (Exception e) {
                    deliver(c, e, null);
                } finally {
                    response.close();
                }
            }

            private void deliver(final Call c, final Exception e, final Object result) {
                delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e != null) {
                            callback.onError(c, e, id);
                        } else {
                            callback.onResponse(result, id);
                        }
                        callback.onAfter(id);
                    }
                });
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
