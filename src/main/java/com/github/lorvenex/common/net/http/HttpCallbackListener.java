package com.github.lorvenex.common.net.http;

/**
* @Description: Http请求回应接口
*/
public interface HttpCallbackListener {
    /**
     * @Description: 当有了回应的时候调用的方法
     * @Param [response]
     * @return void
     */
    void onFinish(String response);
    /**
     * @Description: 当出现异常的时候调用的方法
     * @Param [e]
     * @return void
     */
    void onError(Exception e);
}
