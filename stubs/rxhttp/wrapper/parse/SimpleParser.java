// Replacement for RxHttp's SimpleParser (not served): reads a successful response's JSON body with
// Gson into T, given as a Class or as the type argument of a subclass.
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public class SimpleParser<T> {
    private static final Gson GSON = new Gson();
    private final Type type;

    protected SimpleParser() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public SimpleParser(Class<T> type) {
        this.type = type;
    }

    public T onParse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " from " + response.request().url());
        }
        T model = GSON.fromJson(response.body().string(), type);
        if (model == null) throw new IOException("empty answer from " + response.request().url());
        return model;
    }
}
