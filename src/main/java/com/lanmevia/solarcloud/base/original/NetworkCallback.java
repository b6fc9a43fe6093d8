package com.lanmevia.solarcloud.base.original;

/**
 * description : 网络请求回调
 */


public interface NetworkCallback {

    /**
     * state and message match the arguments of BasePresenter.checkResponseState, where 0 means
     * success.
     */
    void onResponse(int state, String message); //返回数据

    void onError(); //服务器错误

    void onAfter(); //请求结束

}
