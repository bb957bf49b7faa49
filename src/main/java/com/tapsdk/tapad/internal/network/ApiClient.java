/*
 * Sends HTTP requests against a fixed base URL and returns the body as text, a parsed object or a
 * decoded protobuf ad response. The GET and JSON or text POST methods narrow into fetchString or
 * the post helpers, and those all go through executeRequest, which joins base URL, relative path
 * and query params, merges caller headers, picks one User-Agent and turns a failed response or any
 * exception into ApiException. The e.a.x variants pass an e.a.z to Z0 that runs the same blocking
 * call and forwards its value to h and any throwable to a. postProtobuf and postProtobufStatus
 * take their own routes without that error mapping.
 */
package com.tapsdk.tapad.internal.network;

import android.text.TextUtils;

import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.exceptions.SdkException;
import com.tapsdk.tapad.internal.network.exception.ApiException;
import com.tapsdk.tapad.internal.network.type.ParseType;
import com.tapsdk.tapad.internal.network.util.ResponseParser;
import com.tapsdk.tapad.internal.network.util.UrlBuilder;
import com.tapsdk.tapad.internal.utils.HttpHeaders;
import com.tapsdk.tapad.model.entities.ProtoMessages.AdRequest;
import com.tapsdk.tapad.model.entities.ProtoResponses.AdResponse;

import e.a.y;

import f.c0;
import f.d0;
import f.e0;
import f.x;
import f.z;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求，通过 {@link RequestBuilder} 创建
 */
public class ApiClient {
    /**
     * Joined to each relative path by plain concatenation, so one of the two must supply the
     * separating slash.
     */
    private final String baseUrl;
    /**
     * Appended after a space to the chosen User-Agent whenever HttpHeaders.shouldAppendSuffix
     * accepts the final URL.
     */
    private final String userAgentSuffix;
    private final z client;

    private ApiClient(RequestBuilder builder) {
        this.baseUrl = builder.baseUrl;
        this.userAgentSuffix = builder.userAgentSuffix;
        this.client = builder.client;
    }

    /**
     * A null bodyText sends the request without a body; otherwise the body goes with the caller's
     * Content-Type or application/json.
     */
    private String executeRequest(
        String relativeUrl, Map<String, String> params, Map<String, String> headers,
        String method,
        String bodyText
    ) throws IOException, ApiException {
        String finalUrl = UrlBuilder.build(baseUrl + relativeUrl, params);
        c0.a_2 httpRequestBuilder = new c0.a_2().q(finalUrl);
        String userAgent = "";
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // The caller's User-Agent is held back so a single value can be chosen below; the
                // key must match exactly, so a differently cased key passes through as an ordinary
                // header.
                if (header.getKey().equals("User-Agent")) {
                    userAgent = header.getValue();
                    continue;
                }
                httpRequestBuilder.a(header.getKey(), header.getValue());
            }
        }
        // Precedence: a non-empty shared User-Agent from HttpHeaders wins over the caller's. E.g.
        // shared A and suffix S give "A S" when the URL qualifies, or "A" otherwise; with no
        // shared value, caller B gives "B S" or "B"; with neither, no User-Agent is set.
        String sharedUserAgent = HttpHeaders.getInstance().getUserAgent();
        if (sharedUserAgent != null && sharedUserAgent.length() > 0) {
            userAgent = HttpHeaders.getInstance().shouldAppendSuffix(finalUrl)
                    ? sharedUserAgent + " " + userAgentSuffix
                    : sharedUserAgent;
        } else if (userAgent != null && userAgent.length() > 0) {
            userAgent = HttpHeaders.getInstance().shouldAppendSuffix(finalUrl)
                    ? userAgent + " " + userAgentSuffix
                    : userAgent;
        } else {
            // Also turns a null caller value into an empty string, so the length check below never
            // sees null.
            userAgent = "";
        }
    
        if (userAgent.length() > 0) {
            httpRequestBuilder.n("User-Agent");
            httpRequestBuilder.a("User-Agent", userAgent);
        }
        if (bodyText == null) {
            httpRequestBuilder.j(method, null);
        } else {
            String contentType = null;
            // The Content-Type header only picks the body's media type here; it was already copied
            // onto the request with the other headers.
            if (headers != null && headers.containsKey("Content-Type") && headers.get("Content-Type") != null) {
                contentType = headers.get("Content-Type");
            }
            if (contentType == null || contentType.length() == 0) {
                contentType = "application/json";
            }
            httpRequestBuilder.j(method, d0.d(x.d(contentType), bodyText));

        }
        e0 response = null;
        // When W() is false, an ApiException is built from n(), X() and the body text; otherwise
        // the body text is returned, or an empty string when d() is null.
        try {
            response = this.client.a(httpRequestBuilder.b()).r1();
            if (!response.W()) {
                String errorMsg = response.d() != null ? response.d().W() : "";
                throw new ApiException(response.n(), response.X(), errorMsg, "");
            } else {
                return response.d() != null ? response.d().W() : "";
            }
        } catch (Exception e) {
            // The ApiException thrown at the W() check also lands here, so the response is closed
            // before it is rethrown.
            if (response != null) {
                try {
                    response.close();
                } catch (Exception ignored) {
        
                }
            }
            if (e instanceof ApiException) {
                throw e;
            } else {
                // Any other exception, I/O failures included, becomes ApiException code 9999
                // carrying only its message.
                throw new ApiException(9999, e.getMessage(), "", "");
            }
        }
    }

    /**
     * 获取响应内容
     *
     * @param responseTypeDesc 结果类型
     * @param relativeUrl      url 相对路径
     * @param <T>              返回结果类型
     * @return {@link e.a.x}
     */
    public <T> e.a.x<T> getJsonObservableFull(final Class<T> responseTypeDesc, final String relativeUrl, final Map<String, String> params, final Map<String, String> headers) {
        return e.a.x.<T>Z0(new e.a.z<T>() {
                @Override
                public void a(y<T> e) throws Exception {
                    try {
                        e.h(getJsonWithParams(responseTypeDesc, relativeUrl, headers, params));
                    } catch (Exception | Error exception) {
                        // Errors are caught along with exceptions, and b still runs in the finally
                        // block after either h or a.
                        e.a(exception);
                    } finally {
                        e.b();
                    }
                }
            }
        );
    }

    public <T> e.a.x<T> postJsonObservable(final Class<T> responseTypeDesc, final String relativeUrl,
                                           final Map<String, String> headers,
                                           final Map<String, String> params,
                                           final JSONObject body) {
        return e.a.x.<T>Z0(new e.a.z<T>() {
            @Override
            public void a(y<T> e) throws Exception {
                try {
                    e.h(postJson(responseTypeDesc, relativeUrl, headers, params, body));
                } catch (Exception | Error error) {
                    e.a(error);
                } finally {
                    e.b();
                }
            }
        });
    }

    /**
     * 获得文本内容的响应信息
     *
     * @param relativeUrl 相对路径
     * @return {@link e.a.x}
     */
    public e.a.x<String> fetchText(String relativeUrl) {
        // Delegates with null params and null headers, ending in fetchString.
        return fetchTextWithParams(relativeUrl, null);
    }

    public e.a.x<String> fetchTextWithParams(String relativeUrl, final Map<String, String> params) {
        return fetchTextObservable(relativeUrl, params, null);
    }

    public e.a.x<String> fetchTextObservable(final String relativeUrl, final Map<String, String> params, final Map<String, String> headers) {
        return e.a.x.<String>Z0(new e.a.z<String>() {
            @Override
            public void a(y<String> e) throws Exception {
                try {
                    e.h(fetchString(relativeUrl, headers, params));
                } catch (Exception | Error error) {
                    e.a(error);
                } finally {
                    e.b();
                }
            }
        });
    }

    /**
     * Returns n() of the response without checking it or reading the body; try-with-resources
     * closes the response. No User-Agent handling is done here, and an IOException reaches the
     * caller unchanged.
     */
    public int postProtobufStatus(
        String relativeUrl,
        Map<String, String> params,
        Map<String, String> headers,
        byte[] bodyData
    ) throws IOException {
        String finalUrl = UrlBuilder.build(baseUrl + relativeUrl, params);
        c0.a_2 httpRequestBuilder = new c0.a_2().q(finalUrl);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                httpRequestBuilder.a(header.getKey(), header.getValue());
            }
        }
        httpRequestBuilder.j("POST", bodyData == null ? null : d0.f(x.d("application/x-protobuf"), bodyData));
        try (e0 response = this.client.a(httpRequestBuilder.b()).r1()) {
            return response.n();
        }
    }

    /**
     * 获取 JsonObject 结果集
     *
     * @param responseTypeDesc 结果类型
     * @param relativeUrl      相对路径
     * @param <T>              结果类型
     * @return {@link e.a.x}
     */
    public <T> e.a.x<T> getJsonObservable(final Class<T> responseTypeDesc, String relativeUrl) {
        // Passes null headers and, through getJsonObservableFull, null params.
        return getJsonObservableWithHeaders(responseTypeDesc, relativeUrl, null);
    }

    public e.a.x<AdResponse> postProtobufObservable(
        final String relativeUrl,
        final Map<String, String> params,
        final Map<String, String> headers,
        final AdRequest adRequest
    ) {
        // Unlike the other wrappers, b runs only after h succeeds and a only when e() is false. A
        // null adRequest throws inside the try, so it also goes to a.
        return e.a.x.Z0(new e.a.z<AdResponse>() {
            @Override
            public void a(y<AdResponse> emitter) throws Exception {
                try {
                    emitter.h(postProtobuf(relativeUrl, params, headers, adRequest.toByteArray()));
                    emitter.b();
                } catch (Exception | Error error) {
                    if (!emitter.e()) {
                        emitter.a(error);
                    }
                }
            }
        });
    }

    public <T> T getParsed(ParseType<T> parseType, String relativeUrl) throws IOException, JSONException,
        ApiException {
        return getParsedWithHeaders(parseType, relativeUrl, null);
    }

    public <T> T getParsedWithHeaders(ParseType<T> parseType, String relativeUrl, Map<String, String> headers) throws IOException,
        JSONException, ApiException {
        return getParsedWithParams(parseType, relativeUrl, headers, null);
    }

    public <T> T getParsedWithParams(ParseType<T> parseType, String relativeUrl, Map<String, String> headers, Map<String, String> params) throws IOException, JSONException, ApiException {
        // Parsing runs only after executeRequest returned a body, so request failures surface as
        // ApiException before any JSONException.
        String response = fetchString(relativeUrl, headers, params);
        return ResponseParser.parse(response, parseType);
    }

    public <T> T postParsed(ParseType<T> parseType, String relativeUrl, Map<String, String> headers,
                            Map<String, String> params, JSONObject body) throws IOException, JSONException, ApiException {
        String response = postJsonText(relativeUrl, headers, params, body);
        return ResponseParser.parse(response, parseType);
    }

    public <T> T postParsedJson(ParseType<T> parseType, String relativeUrl, JSONObject body) throws IOException, JSONException, ApiException {
        return postParsed(parseType, relativeUrl, null, null, body);
    }

    public <T> T getJson(Class<T> gsonReflect, String relativeUrl, Map<String, String> headers) throws IOException,
        JSONException, ApiException {
        return getJsonWithParams(gsonReflect, relativeUrl, headers, null);
    }

    public <T> T getJsonWithParams(Class<T> gsonReflect, String relativeUrl, Map<String, String> headers, Map<String, String> params) throws IOException, JSONException, ApiException {
        String response = fetchString(relativeUrl, headers, params);
        return ResponseParser.parseAs(response, gsonReflect);
    }

    public <T> T postJson(Class<T> gsonReflect, String relativeUrl, Map<String, String> headers,
                          Map<String, String> params, JSONObject body) throws IOException, JSONException, ApiException {
        String response = postJsonText(relativeUrl, headers, params, body);
        return ResponseParser.parseAs(response, gsonReflect);
    }

    public <T> T postJsonSimple(Class<T> gsonReflect, String relativeUrl, JSONObject body) throws IOException, JSONException, ApiException {
        return postJson(gsonReflect, relativeUrl, null, null, body);
    }

    public String getText(String relativeUrl) throws IOException, ApiException {
        return getTextWithHeaders(relativeUrl, null);
    }

    public String getTextWithHeaders(String relativeUrl, Map<String, String> headers) throws IOException, ApiException {
        return fetchString(relativeUrl, headers, null);
    }

    public String fetchString(String relativeUrl, Map<String, String> headers, Map<String, String> params) throws IOException, ApiException {
        return this.executeRequest(relativeUrl, params, headers, "GET", null);
    }

    public String postText(String relativeUrl, Map<String, String> headers, Map<String, String> params, String bodyText) throws IOException, ApiException {
        return this.executeRequest(relativeUrl, params, headers, "POST", bodyText);
    }

    public String postJsonText(String relativeUrl, Map<String, String> headers, Map<String, String> params, JSONObject body) throws IOException, ApiException {
        // body.toString() runs before any request, so a null body throws NullPointerException
        // instead of ApiException.
        return this.executeRequest(relativeUrl, params, headers, "POST", body.toString());
    }

    public String postJsonTextSimple(String relativeUrl, JSONObject body) throws IOException, ApiException {
        return this.executeRequest(relativeUrl, null, null, "POST", body.toString());
    }

    /**
     * The User-Agent comes from getUserAgentFor(baseUrl), chosen by the base URL, not the full
     * URL, and the suffix rules of executeRequest do not apply.
     */
    public AdResponse postProtobuf(
        final String relativeUrl,
        final Map<String, String> params,
        final Map<String, String> headers,
        byte[] body
    ) throws Exception {
        String url = UrlBuilder.build(this.baseUrl + relativeUrl, params);
        String ua = HttpHeaders.getInstance().getUserAgentFor(this.baseUrl);
        c0.a_2 httpRequestBuilder = new c0.a_2().q(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                httpRequestBuilder.a(header.getKey(), header.getValue());
            }
        }
        if (!TextUtils.isEmpty(ua)) {
            httpRequestBuilder.a("User-Agent", ua);
        }
        httpRequestBuilder.j("POST", body == null ? null : d0.f(x.d("application/x-protobuf"), body));
        AdResponse response;
        try {
            // Only an IOException from sending or from parseFrom is mapped to COMMON_NET_ERROR;
            // any other exception propagates as is.
            response = AdResponse.parseFrom(this.client.a(httpRequestBuilder.b()).r1().d().f());
        } catch (IOException e) {
            throw new ApiException(ErrorCodeEnum.COMMON_NET_ERROR.getCode(), e.getMessage(), ErrorCodeEnum.COMMON_NET_ERROR.getDesc(), "");
        }
        if (response == null) {
            return null;
        }
        // 服务端返回了非 0 错误码
        if (response.getCode() != 0) {
            // Falls back to a fixed message when the server gave none; the request id goes into
            // the exception.
            String errMsg =
                TextUtils.isEmpty(response.getErrorMessage()) ? "未获取到广告素材:未知错误" : response.getErrorMessage();
            throw new ApiException(response.getCode(), errMsg, errMsg,
                response.getRequestId());
        }

        // Even with code 0, a non-empty error message fails as COMMON_PARAM_INTERERROR.
        if (!TextUtils.isEmpty(response.getErrorMessage())) {
            throw new ApiException(ErrorCodeEnum.COMMON_PARAM_INTERERROR.getCode(),
                response.getErrorMessage(), response.getErrorMessage(), response.getRequestId());

        }

        // A successful reply with zero ads throws SdkException rather than ApiException, so a
        // caller catching only ApiException will not see it.
        if (response.getAdCount() < 1) {
            throw new SdkException(ErrorCodeEnum.COMMON_UNKOWN_ERROR.getCode(),
                ErrorCodeEnum.COMMON_UNKOWN_ERROR.getDesc(), response.getErrorDetail(), response.getRequestId());
        }
        return response;
    }

    public <T> e.a.x<T> getParsedObservable(final ParseType<T> parseType, String relativeUrl) {
        return getParsedObservableWithHeaders(parseType, relativeUrl, null);
    }

    public <T> e.a.x<T> getParsedObservableWithHeaders(final ParseType<T> parseType, final String relativeUrl, final Map<String, String> headers) {
        return getParsedObservableFull(parseType, relativeUrl, headers, null);
    }

    public <T> e.a.x<T> getParsedObservableFull(final ParseType<T> parseType, final String relativeUrl, final Map<String, String> headers, final Map<String, String> params) {
        // Same pattern as getJsonObservableFull: h with the parsed value or a with the throwable,
        // then b in finally.
        return e.a.x.<T>Z0(new e.a.z<T>() {
            @Override
            public void a(y<T> e) throws Exception {
                try {
                    e.h(getParsedWithParams(parseType, relativeUrl, headers, params));
                } catch (Exception | Error error) {
                    e.a(error);
                } finally {
                    e.b();
                }
            }
        });
    }

    public <T> e.a.x<T> postParsedObservable(final ParseType<T> parseType, final String relativeUrl,
                                             final Map<String, String> headers,
                                             final Map<String, String> params,
                                             final JSONObject body) {
        // Checks e() before both a and b, so neither runs once e() reports true.
        return e.a.x.<T>Z0(new e.a.z<T>() {
            @Override
            public void a(y<T> e) throws Exception {
                try {
                    e.h(postParsed(parseType, relativeUrl, headers, params, body));
                } catch (Exception | Error error) {
                    if (!e.e()) {
                        e.a(error);
                    }
                } finally {
                    if (!e.e()) {
                        e.b();
                    }
                }
            }
        });
    }

    public <T> e.a.x<T> postParsedObservableJson(final ParseType<T> parseType, final String relativeUrl, final JSONObject body) {
        return postParsedObservable(parseType, relativeUrl, null, null, body);
    }

    public <T> e.a.x<T> getJsonObservableWithHeaders(final Class<T> responseTypeDesc, final String relativeUrl, final Map<String, String> headers) {
        return getJsonObservableFull(responseTypeDesc, relativeUrl, null, headers);
    }

    /**
     * Only baseUrl is checked in build; a missing client only shows when the first request is
     * sent, and a missing suffix is still concatenated.
     */
    public static class RequestBuilder {
        private String baseUrl;
        private String userAgentSuffix;
        private z client;

        public RequestBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public RequestBuilder setClient(z client) {
            this.client = client;
            return this;
        }

        public ApiClient build() {
            if (this.baseUrl == null) {
                throw new IllegalStateException("baseUrl required");
            } else {
                return new ApiClient(this);
            }
        }

        public RequestBuilder setUserAgentSuffix(String userAgentSuffix) {
            this.userAgentSuffix = userAgentSuffix;
            return this;
        }
    }
}
