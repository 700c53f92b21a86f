/*
 * Each public method gives its endpoint name and a parameter map (or a multipart body) to post or
 * enqueue, which build one POST for the shared OkHttpClient and run it off the main thread. The
 * outcome goes through deliver, which moves it onto the main thread and calls onSuccess with the
 * body text or onError with a message. post drops null values from the form, url joins the
 * server_url string resource with the endpoint name, and a null callback makes the request fire
 * and forget. Both the client and the Handler belong to the one lazily created instance and are
 * reused by every request.
 */
package com.lanvalio.hongjie.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's server requests. Each method posts a form to {@code <server_url>/<method name>} and
 * hands the raw answer ({"code":..,"message":..,"data":..}) to the callback on the main thread.
 */
public class MyHttp {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MyHttp sInstance;

    /**
     * A single client for all calls, so OkHttp can reuse its connection pool and dispatcher
     * threads across requests.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Bound to the main looper, so deliver can run the callbacks on the UI thread whatever thread
     * OkHttp answers on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private MyHttp() {
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each build an instance.
     */
    public static synchronized MyHttp getInstance() {
        if (sInstance == null) {
            sInstance = new MyHttp();
        }
        return sInstance;
    }

    public void login(String phone, String password, MyHttpCallback callback) {
        post("login", params("username", phone, "password", password), callback);
    }

    public void checkUserIsRegister(String phone, MyHttpCallback callback) {
        post("checkUserIsRegister", params("username", phone), callback);
    }

    public void getPhoneCode(String phone, MyHttpCallback callback) {
        post("getPhoneCode", params("phone", phone), callback);
    }

    public void checkCode(String phone, String code, MyHttpCallback callback) {
        post("checkCode", params("phone", phone, "code", code), callback);
    }

    public void registerUser(Map<String, String> params, MyHttpCallback callback) {
        post("registerUser", params, callback);
    }

    public void changePassword(String username, String password, MyHttpCallback callback) {
        post("changePassword", params("username", username, "password", password), callback);
    }

    public void getDeviceList(String username, MyHttpCallback callback) {
        post("getDeviceList", params("username", username), callback);
    }

    public void bindDevice(Map<String, String> params, MyHttpCallback callback) {
        post("bindDevice", params, callback);
    }

    public void deviceIsBind(Map<String, String> params, MyHttpCallback callback) {
        post("deviceIsBind", params, callback);
    }

    /**
     * mac and factory may be comma-joined lists to unbind several devices at once.
     */
    public void unBindDevice(Map<String, String> params, MyHttpCallback callback) {
        post("unBindDevice", params, callback);
    }

    public void addHistory(Map<String, String> params, MyHttpCallback callback) {
        post("addHistory", params, callback);
    }

    public void getCurrentHistoryList(Map<String, String> params, MyHttpCallback callback) {
        post("getCurrentHistoryList", params, callback);
    }

    /**
     * @param page starts at 1; a page holds 20 sessions
     */
    public void loadAllHistoryData(String username, int page, MyHttpCallback callback) {
        // The page number goes out as decimal text, e.g. page 2 becomes "2".
        post("loadAllHistoryData", params("username", username, "page", String.valueOf(page)), callback);
    }

    public void getWetAndOil(String username, MyHttpCallback callback) {
        post("getWetAndOil", params("username", username), callback);
    }

    public void addWetAndOilData(Map<String, String> params, MyHttpCallback callback) {
        post("addWetAndOilData", params, callback);
    }

    public void uploadHotCompressData(Map<String, String> params, MyHttpCallback callback) {
        post("uploadHotCompressData", params, callback);
    }

    public void updateUserInfo(Map<String, String> params, MyHttpCallback callback) {
        post("updateUserInfo", params, callback);
    }

    /**
     * Sends the picture as the multipart part "file", with the logged-in user's name; the answer's
     * data is the URL of the stored picture.
     */
    public void uploadUserPhoto(Activity activity, File file, MyHttpCallback callback) {
        // The name is lower-cased first, so "A.PNG" is sent as image/png; every other extension,
        // including ".jpg" and ".gif", is sent as image/jpeg.
        String type = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // When no user name is stored, the "username" part is left out, just as post leaves out
        // null form values.
        String username = GreenDaoManager.getInstance().loadUserName();
        if (username != null) {
            builder.addFormDataPart("username", username);
        }
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(type), file));
        enqueue(new Request.Builder().url(url("uploadUserPhoto")).post(builder.build()).build(), callback);
    }

    /**
     * Sends the feedback text with each photo as a "photo" file part, as uploadUserPhoto sends its file.
     */
    public void addAdvice(String username, String content, List<File> photos, MyHttpCallback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("username", username)
                .addFormDataPart("content", content);
        // An empty list sends only the text fields; each photo is added under the same part name,
        // so the server gets one "photo" part per file.
        for (File photo : photos) {
            // Always image/jpeg, whatever the file's extension, unlike uploadUserPhoto.
            builder.addFormDataPart("photo", photo.getName(), RequestBody.create(MediaType.parse("image/jpeg"), photo));
        }
        enqueue(new Request.Builder().url(url("addAdvice")).post(builder.build()).build(), callback);
    }

    public void logout(String username) {
        // With a null callback, deliver returns before posting anything, so the answer or error of
        // the logout is dropped.
        post("logout", params("username", username), null);
    }

    public void uploadLocation(String username, String province, String city) {
        post("uploadLocation", params("username", username, "province", province, "city", city), null);
    }

    /**
     * The answer is {"status":..,"lives":[{"temperature":..,"weather":..}]}, without the envelope.
     */
    public void getWeatherInfo(String adcode, MyHttpCallback callback) {
        // The endpoint is "weather", not the method name, and the adcode is sent under the key
        // "city".
        post("weather", params("city", adcode), callback);
    }

    public void getVersion(MyHttpCallback callback) {
        // An empty map still yields a POST, with an empty form body.
        post("getVersion", new HashMap<String, String>(), callback);
    }

    /**
     * Arguments come in key, value pairs, e.g. ("username", "a", "page", "2") gives {username=a,
     * page=2}; a repeated key keeps its last value, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>(16);
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static String url(String method) {
        // Reads the resource through Util.getContext, so Util.init must have run before any
        // request is built.
        return Util.getContext().getString(R.string.server_url) + "/" + method;
    }

    private void post(String method, Map<String, String> params, MyHttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A missing value (e.g. no user logged in) is left out rather than sent as "null".
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(url(method)).post(body.build()).build(), callback);
    }

    private void enqueue(Request request, final MyHttpCallback callback) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage can be null, so String.valueOf turns it into "null"; deliver chooses
                // onError only when error is non-null.
                deliver(callback, null, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The whole body is read as text before the status is checked, so an error
                    // page is read and then discarded.
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        deliver(callback, body, null);
                    } else {
                        // A non-2xx answer gives a message such as "HTTP 500" instead of the body.
                        deliver(callback, null, "HTTP " + response.code());
                    }
                } catch (IOException e) {
                    deliver(callback, null, String.valueOf(e.getMessage()));
                } finally {
                    // Closing in finally frees the connection even when reading the body threw.
                    response.close();
                }
            }
        });
    }

    private void deliver(final MyHttpCallback callback, final String result, final String error) {
        if (callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Success is decided by error alone, so an empty or "null"-less body still goes to
                // onSuccess.
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(error);
                }
            }
        });
    }
}
