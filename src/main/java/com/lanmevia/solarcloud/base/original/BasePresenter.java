/*
 * Holds a weak reference to a view implementing IBaseView and turns server status codes into view
 * actions. A caller attaches the view with attachView, checks isViewAttach before using getView,
 * and calls detachView when the view goes away. Both response checkers read the same reference and
 * return false without touching the view once it is gone. checkResponseState reports every
 * failure, while checkResponseStateStation acts only on login expiry and NULL_ERROR.
 */
package com.lanmevia.solarcloud.base.original;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.common.NetWorkResult;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * description : Presenter基类，普通用户
 */


public class BasePresenter<T extends IBaseView> {

    /**
     * Weak so the presenter does not keep the view alive; it is null before attachView and after
     * detachView.
     */
    public Reference<T> mViewRef; //View接口类型弱引用

    public void attachView(T view) {
        mViewRef = new WeakReference<>(view);
    }

    public T getView(){
        // Needs a prior attachView with no detachView since, because mViewRef is used directly;
        // returns null once the view has been collected.
        return mViewRef.get();
    }

    public boolean isViewAttach(){
        return mViewRef != null && mViewRef.get() != null;
    }

    public void detachView(){
        if(mViewRef != null){
            // Clearing first empties the referent for any other holder of this same public
            // Reference object, not just this presenter.
            mViewRef.clear();
            mViewRef = null;
        }
    }

   //网络请求封装

    /**
     * 根据返回状态做相应处理
     * @param state 状态码
     * @param message 状态说明
     * @return true-请求成功 false-请求失败
     */
    public boolean checkResponseState(int state, String message){
        // With no live view there is nothing to report to, so the response counts as failed.
        T view = mViewRef == null ? null : mViewRef.get();
        if(view == null){
            return false;
        }

        switch (state){
            case NetWorkResult.OK:
                return true;
            case NetWorkResult.NOT_LOGIN:
                view.gotoLoginActivity();
                return false;
            case NetWorkResult.NULL_ERROR:
                view.showToastLong(R.string.server_error);
                return false;
            default:
                // Any other status shows the server's own message text as is.
                view.showToastLong(message);
                return false;
        }
    }

    /**
     * 根据返回状态做相应处理（请求数据若为空则不提示）
     * @param state 状态码
     * @param message 状态说明
     * @return true-请求成功 false-请求失败
     */
    public boolean checkResponseStateStation(int state, String message){
        T view = mViewRef == null ? null : mViewRef.get();
        if(view == null){
            return false;
        }

        switch (state){
            case NetWorkResult.OK:
                return true;
            case NetWorkResult.NOT_LOGIN:
                view.gotoLoginActivity();
                return false;
            // System errors, invalid data and any unknown status return false without a toast,
            // unlike checkResponseState.
            case NetWorkResult.SYSTEM_ERROR:
                return false;
            case NetWorkResult.INVALID_DATA:
                return false;
            case NetWorkResult.NULL_ERROR:
                view.showToastLong(R.string.server_error);
                return false;
            default:
                return false;
        }
    }

}
