/*
 * Turns response text into objects by one of two routes. parse reads the ParseType's generic type:
 * for ApiResponse<X> it calls ApiResponse's declared (JSONObject, Class) constructor with X's raw
 * class, and for any other type Gson builds the full type. parseAs and parseObject call Gson
 * directly by class.
 */
package com.tapsdk.tapad.internal.network.util;

import com.google.gson.Gson;
import com.tapsdk.tapad.internal.network.ApiResponse;
import com.tapsdk.tapad.internal.network.type.ParseType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    private static final Gson GSON = new Gson();

    /**
     * An ApiResponse&lt;X&gt; is built by its own constructor with X's class; any other type goes
     * through Gson.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parse(String response, ParseType<T> parseType) throws JSONException {
        // Parsed before the branch, so text that is not a JSON object throws JSONException even on
        // the Gson route.
        JSONObject json = new JSONObject(response);
        Type type = parseType.getType();
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ApiResponse.class) {
            Type dataType = ((ParameterizedType) type).getActualTypeArguments()[0];
            // Only the raw class survives: ApiResponse<List<Item>> passes List.class, and the
            // element type is lost.
            Class<?> dataClass = dataType instanceof ParameterizedType
                    ? (Class<?>) ((ParameterizedType) dataType).getRawType() : (Class<?>) dataType;
            try {
                Constructor<?> constructor = ApiResponse.class.getDeclaredConstructor(JSONObject.class, Class.class);
                constructor.setAccessible(true);
                return (T) constructor.newInstance(json, dataClass);
            } catch (InvocationTargetException e) {
                // A JSONException from the constructor is rethrown unchanged, so callers see it as
                // bad JSON; any other failure becomes unchecked.
                if (e.getCause() instanceof JSONException) {
                    throw (JSONException) e.getCause();
                }
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return GSON.fromJson(response, type);
    }

    public static <T> T parseAs(String response, Class<T> cls) {
        return GSON.fromJson(response, cls);
    }

    public static <T> T parseObject(JSONObject json, Class<T> cls) {
        return GSON.fromJson(json.toString(), cls);
    }
}
