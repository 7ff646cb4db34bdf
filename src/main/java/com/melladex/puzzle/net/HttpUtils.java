/*
 * Shared helper that sends GET, form POST, JSON POST and multipart upload requests through one
 * OkHttpClient. Each public method builds a request with resolveUrl applied and hands it to
 * enqueue. enqueue attaches the pending tag, runs the call asynchronously and posts every outcome
 * to the main thread. I/O or parse errors go to onFailureExecute, non-2xx statuses go to
 * onErrorResponse, and anything else goes to onSuccessExecute with the parsed body. To make a
 * request cancellable, call setTag just before it and later pass the same tag to cancel.
 */
package com.melladex.puzzle.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.http.HttpCallback;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求工具：OkHttp 异步请求，Gson 解析，主线程回调。
 * 系统属性 app.server（如 http://127.0.0.1:8080）存在时，替换请求地址的协议和主机，路径不变。
 */
public class HttpUtils {

    private static HttpUtils instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    //下一次请求使用的标签，用于取消
    private String tag;

    public static HttpUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 取消该标签下所有未完成的请求
     */
    public void cancel(String tag) {
        // A null tag returns at once, so untagged requests can never be cancelled here.
        if (tag == null) {
            return;
        }
        // Queued and running calls are both scanned, because a matching call may still be waiting
        // for a dispatcher slot or may already be in flight.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelRequest(String tag) {
        cancel(tag);
    }

    public <T> void request(String url, Map<String, String> params, HttpCallback<T> callback) {
        get(url, params, callback);
    }

    public <T> void get(String url, Map<String, String> params, HttpCallback<T> callback) {
        HttpUrl.Builder builder = HttpUrl.get(resolveUrl(url)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each key and value is encoded by addQueryParameter, and their order follows the
                // map's iteration order.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(builder.build()), callback);
    }

    public <T> void post(String url, Map<String, String> params, HttpCallback<T> callback) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are sent as empty strings rather than skipped.
                body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(resolveUrl(url)).post(body.build()), callback);
    }

    public <T> void postJson(String url, String json, HttpCallback<T> callback) {
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        enqueue(new Request.Builder().url(resolveUrl(url)).post(body), callback);
    }

    public <T> void uploadFile(String url, Map<String, String> params, String fileKey, File file, HttpCallback<T> callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // The file part uses the file's own name and the generic octet-stream type, and it comes
        // after all params in the body.
        body.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.get("application/octet-stream"), file));
        enqueue(new Request.Builder().url(resolveUrl(url)).post(body.build()), callback);
    }

    /**
     * 按系统属性 app.server 替换协议与主机
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty("app.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        HttpUrl origin = HttpUrl.get(url);
        HttpUrl target = HttpUrl.get(server);
        // Scheme, host and port come from the property, while path, query and fragment stay from
        // url. For example, a default-port https request becomes an http request on port 8080 when
        // the property names such a server.
        return origin.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    private <T> void enqueue(Request.Builder builder, final HttpCallback<T> callback) {
        // Only this one request gets the tag. It is then reset, so later requests stay untagged
        // unless setTag is called again.
        builder.tag(tag);
        tag = null;
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(callback::onFailureExecute);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // Non-2xx statuses never reach parse; the response goes to onErrorResponse
                // instead.
                if (!response.isSuccessful()) {
                    response.close();
                    mainHandler.post(() -> callback.onErrorResponse(response));
                    return;
                }
                final T result;
                try {
                    String body = response.body().string();
                    result = parse(body, callback);
                } catch (Exception e) {
                    mainHandler.post(callback::onFailureExecute);
                    return;
                }
                mainHandler.post(() -> callback.onSuccessExecute(result));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T parse(String body, HttpCallback<T> callback) {
        // Object is the fallback when the callback's class does not directly extend a
        // parameterized type. Gson then produces generic maps, lists or primitives.
        Type type = Object.class;
        Type superType = callback.getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            type = ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        if (type == String.class) {
            return (T) body;
        }
        T result = gson.fromJson(body, type);
        // Gson returns null for an empty body. Turning that into an exception makes enqueue report
        // a failure instead of a null success.
        if (result == null) {
            throw new IllegalStateException("empty body");
        }
        return result;
    }
}
