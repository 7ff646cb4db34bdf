package app.http;

import okhttp3.Response;

/**
 * HttpUtils 的回调，T 为响应 JSON 解析成的类型（取自匿名子类的泛型参数），均在主线程回调
 */
public abstract class HttpCallback<T> {

    /**
     * 请求成功，返回解析后的数据
     */
    public abstract void onSuccessExecute(T result);

    /**
     * 服务器返回非 2xx
     */
    public void onErrorResponse(Response response) {
    }

    /**
     * 网络异常或数据解析失败
     */
    public void onFailureExecute() {
    }
}
