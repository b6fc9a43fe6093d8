/*
 * Declares the view lifecycle a presenter exposes, plus cancelling its current request.
 */
package com.lanmevia.solarcloud.base.original;

/**
 * description : 抽象接口，最顶层
 */


public interface IBasePresenter<T> {

    void attachView(T view);

    T getView();

    boolean isViewAttach();

    void cancelCurrentRequest(); //取消当前请求

    void detachView();
}
