/*
 * Checks ApiClient's request and response rules against a MockWebServer. It covers JSON get and
 * post parsing, User-Agent and Content-Type rules, headers against query params, how failures
 * become ApiException, ApiResponse parsing, the observable forms, and the protobuf ad calls with
 * their error mapping. Every client is built on the server's base URL without its trailing slash.
 * http.agent is cleared after each test because the User-Agent is read from it.
 */
package com.tapsdk.tapad.internal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tapsdk.tapad.ClientRegistry;
import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.exceptions.SdkException;
import com.tapsdk.tapad.internal.network.exception.ApiException;
import com.tapsdk.tapad.internal.network.type.ParseType;
import com.tapsdk.tapad.model.entities.ProtoMessages.AdRequest;
import com.tapsdk.tapad.model.entities.ProtoResponses.Ad;
import com.tapsdk.tapad.model.entities.ProtoResponses.AdResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * Target of the JSON tests; Gson fills name from the "name" key.
     */
    public static class Item {
        public String name;
    }

    /**
     * An anonymous subclass, so ParseType captures ApiResponse<Item> with its type argument, the
     * form ResponseParser.parse turns into an ApiResponse holding an Item.
     */
    private static final ParseType<ApiResponse<Item>> ITEM_RESPONSE = new ParseType<ApiResponse<Item>>() {
    };

    private static ApiClient clientOn(String baseUrl) {
        return new ApiClient.RequestBuilder().setBaseUrl(baseUrl).setUserAgentSuffix("sfx")
                .setClient(new f.z.b_2().d()).build();
    }

    private ApiClient client() {
        // MockWebServer URLs end in "/", so stripping it makes base plus "/item" give the path
        // "/item" and not "//item".
        return clientOn(server.url("").toString().replaceAll("/$", ""));
    }

    /** A client on a server that has shut down, so that every call fails to connect. */
    private static ApiClient deadClient() throws Exception {
        MockWebServer dead = new MockWebServer();
        dead.start();
        String url = dead.url("").toString().replaceAll("/$", "");
        // Shutting down frees the port, so every connect to that URL fails.
        dead.shutdown();
        return clientOn(url);
    }

    private static MockResponse protobuf(AdResponse response) {
        // Puts the message's serialized bytes in the body as they are.
        return new MockResponse().setBody(new Buffer().write(response.toByteArray()));
    }

    @After
    public void clearUserAgent() {
        // http.agent is a JVM-wide property, so clearing it keeps one test's User-Agent out of the
        // next.
        System.clearProperty("http.agent");
    }

    @Test
    public void jsonGetAndPostComeBackParsed() throws Exception {
        // A bare Item for getJson, then an envelope with success and data for postParsedJson.
        server.enqueue(new MockResponse().setBody("{\"name\":\"first\"}"));
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"name\":\"second\"}}"));
        // The registry hands back the client registered under that name.
        ClientRegistry.getInstance().register("TapAdSDK", client());
        ApiClient api = ClientRegistry.getInstance().getClient("TapAdSDK");

        assertEquals("first", api.getJson(Item.class, "/item", null).name);
        ApiResponse<Item> reply = api.postParsedJson(ITEM_RESPONSE, "/items", new JSONObject().put("k", 1));
        assertTrue(reply.success);
        assertEquals("second", reply.data.name);

        RecordedRequest get = server.takeRequest();
        assertEquals("GET /item HTTP/1.1", get.getRequestLine());
        RecordedRequest post = server.takeRequest();
        assertEquals("POST /items HTTP/1.1", post.getRequestLine());
        // The JSONObject goes out as its compact string form.
        assertEquals("{\"k\":1}", post.getBody().readUtf8());
    }

    @Test
    public void userAgentAndContentTypeRules() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Mine");
        // With http.agent unset, the caller's User-Agent stays and the suffix follows after a
        // space ("Mine sfx"), and Content-Type falls back to application/json.
        client().postText("/a", headers, null, "x");
        // Once http.agent is set, its value replaces the caller's User-Agent, giving a single "UA
        // sfx" header, while the caller's Content-Type is kept.
        System.setProperty("http.agent", "UA");
        headers.put("Content-Type", "text/plain");
        client().postText("/b", headers, null, "y");

        RecordedRequest own = server.takeRequest();
        assertEquals("Mine sfx", own.getHeader("User-Agent"));
        assertTrue(own.getHeader("Content-Type").startsWith("application/json"));
        RecordedRequest shared = server.takeRequest();
        assertEquals(Collections.singletonList("UA sfx"), shared.getHeaders().values("User-Agent"));
        assertTrue(shared.getHeader("Content-Type").startsWith("text/plain"));
    }

    @Test
    public void headersGoAsHeadersAndParamsAsQuery() throws Exception {
        // One answer for each of the four calls below.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setBody("{\"name\":\"n\"}"));
        }
        Map<String, String> headers = Collections.singletonMap("Authorization", "token");
        Map<String, String> params = Collections.singletonMap("q", "1");
        ApiClient api = client();

        api.getJsonWithParams(Item.class, "/get", headers, params);
        api.postJson(Item.class, "/post", headers, params, new JSONObject());
        // This form takes no params, so its path has no query.
        api.getJsonObservableWithHeaders(Item.class, "/rx", headers).g5(item -> { }, error -> { });
        api.fetchTextObservable("/text", params, headers).g5(text -> { }, error -> { });

        // All four requests carry the Authorization header, and each form that takes params puts
        // q=1 in the query, the POST too.
        for (String path : new String[]{"/get?q=1", "/post?q=1", "/rx", "/text?q=1"}) {
            RecordedRequest request = server.takeRequest();
            assertEquals(path, request.getPath());
            assertEquals("token", request.getHeader("Authorization"));
        }
    }

    @Test
    public void failuresBecomeApiExceptions() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("nope"));
        // The 404 status becomes code and the body becomes desc.
        ApiException notFound = assertThrows(ApiException.class, () -> client().getText("/missing"));
        assertEquals(404, notFound.code);
        assertEquals("nope", notFound.desc);

        // A failed connection has no HTTP status and maps to code 9999.
        ApiException unreachable = assertThrows(ApiException.class, () -> deadClient().getText("/any"));
        assertEquals(9999, unreachable.code);
    }

    @Test
    public void apiResponseRules() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":[1]}"));

        // An empty object gives success false and null data rather than an error.
        ApiResponse<Item> empty = client().getParsed(ITEM_RESPONSE, "/empty");
        assertFalse(empty.success);
        assertNull(empty.data);
        // An array where an Item is expected throws JSONException, passed through unchanged.
        assertThrows(JSONException.class, () -> client().getParsed(ITEM_RESPONSE, "/array"));
    }

    @Test
    public void observableFormsEmitValueOrApiException() {
        server.enqueue(new MockResponse().setBody("{\"name\":\"seen\"}"));
        // A 500 with no body, which the test expects to arrive as an ApiException event.
        server.enqueue(new MockResponse().setResponseCode(500));
        List<Object> events = new ArrayList<>();

        client().getJsonObservable(Item.class, "/item").g5(item -> events.add(item.name), events::add);
        client().postParsedObservableJson(ITEM_RESPONSE, "/fail", new JSONObject()).g5(events::add, events::add);

        // Both events are recorded as soon as the calls return, so in these tests the observable
        // forms deliver on the calling thread.
        assertEquals(2, events.size());
        assertEquals("seen", events.get(0));
        assertEquals(500, ((ApiException) events.get(1)).code);
    }

    @Test
    public void postProtobufReturnsTheAds() throws Exception {
        // Two default ads and a request id; a response with ads comes back as it is.
        server.enqueue(protobuf(AdResponse.newBuilder().setRequestId("r1")
                .addAd(Ad.getDefaultInstance()).addAd(Ad.getDefaultInstance()).build()));

        AdResponse response = client().postProtobuf("/ads", null, null, AdRequest.getDefaultInstance().toByteArray());

        assertEquals(2, response.getAdCount());
        assertEquals("r1", response.getRequestId());
        // Protobuf requests go out with Content-Type application/x-protobuf.
        assertEquals("application/x-protobuf", server.takeRequest().getHeader("Content-Type"));
    }

    @Test
    public void postProtobufFailures() throws Exception {
        // Four answers for four cases: a code with a message, a code alone, a message with code 0
        // but an ad, and only a request id.
        server.enqueue(protobuf(AdResponse.newBuilder().setCode(40).setErrorMessage("bad media").setRequestId("r2").build()));
        server.enqueue(protobuf(AdResponse.newBuilder().setCode(41).build()));
        server.enqueue(protobuf(AdResponse.newBuilder().setErrorMessage("odd").addAd(Ad.getDefaultInstance()).build()));
        server.enqueue(protobuf(AdResponse.newBuilder().setRequestId("r3").build()));
        byte[] body = AdRequest.getDefaultInstance().toByteArray();

        // A non-zero server code is kept, along with the server's message and request id.
        ApiException serverCode = assertThrows(ApiException.class, () -> client().postProtobuf("/ads", null, null, body));
        assertEquals(40, serverCode.code);
        assertEquals("bad media", serverCode.getMessage());
        assertEquals("r2", serverCode.requestId);
        ApiException noMessage = assertThrows(ApiException.class, () -> client().postProtobuf("/ads", null, null, body));
        // A code without a message gets a fixed fallback message.
        assertEquals("未获取到广告素材:未知错误", noMessage.getMessage());
        ApiException withMessage = assertThrows(ApiException.class, () -> client().postProtobuf("/ads", null, null, body));
        // A message with code 0 fails as COMMON_PARAM_INTERERROR (-3), although an ad came back.
        assertEquals(ErrorCodeEnum.COMMON_PARAM_INTERERROR.getCode(), withMessage.code);
        SdkException noAd = assertThrows(SdkException.class, () -> client().postProtobuf("/ads", null, null, body));
        // With no code, no message and no ads, the call throws SdkException, not ApiException,
        // with COMMON_UNKOWN_ERROR (-1) and the server's request id.
        assertEquals(ErrorCodeEnum.COMMON_UNKOWN_ERROR.getCode(), noAd.code);
        assertEquals("r3", noAd.requestId);
        ApiException network = assertThrows(ApiException.class, () -> deadClient().postProtobuf("/ads", null, null, body));
        // A failed connection here maps to COMMON_NET_ERROR (-2), not the 9999 of the text calls.
        assertEquals(ErrorCodeEnum.COMMON_NET_ERROR.getCode(), network.code);
    }

    @Test
    public void postProtobufObservableAndStatus() throws Exception {
        // One ad for the observable call, then a 204 for the status call.
        server.enqueue(protobuf(AdResponse.newBuilder().addAd(Ad.getDefaultInstance()).build()));
        server.enqueue(new MockResponse().setResponseCode(204));
        List<Object> events = new ArrayList<>();

        e.a.o0.c_2 subscription = client().postProtobufObservable("/ads", null, null, AdRequest.getDefaultInstance())
                .g5(events::add, events::add);

        assertEquals(1, ((AdResponse) events.get(0)).getAdCount());
        // The one ad arrives alone, with no error event after it.
        assertEquals(1, events.size());
        assertTrue(subscription.e());
        // postProtobufStatus returns the HTTP status itself, 204 here, with no exception for the
        // empty body.
        assertEquals(204, client().postProtobufStatus("/status", null, null, new byte[]{1}));
    }
}
