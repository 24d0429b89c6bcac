// Replacement for RxHttp (not served): a form POST to the app's server (NetworkInitializer.baseUrl)
// made with OkHttp on the io scheduler, its JSON answer read into the model class with Gson.
package rxhttp.wrapper.param;

import com.welviren.tiaoselr.util.NetworkInitializer;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.wrapper.parse.SimpleParser;

public final class RxHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    private final String url;
    private final FormBody.Builder form = new FormBody.Builder();

    private RxHttp(String url) {
        this.url = url;
    }

    /** A form POST to [url], relative to the base URL unless it is a full address. */
    public static RxHttp postForm(String url) {
        return new RxHttp(url);
    }

    /** Adds a form field; a null value sends no field. */
    public RxHttp add(String key, Object value) {
        if (value != null) form.add(key, String.valueOf(value));
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return asParser(new SimpleParser<>(type));
    }

    /** Runs the request when subscribed; an HTTP error or a body that is not the model fails it. */
    public <T> Observable<T> asParser(SimpleParser<T> parser) {
        return Observable.fromCallable(() -> {
            HttpUrl address = HttpUrl.get(NetworkInitializer.getBaseUrl()).resolve(url);
            Request request = new Request.Builder().url(address).post(form.build()).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                return parser.onParse(response);
            }
        }).subscribeOn(Schedulers.io());
    }
}
