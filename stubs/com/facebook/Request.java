// Stand-in for Facebook's SDK and server, which can't be had here: a photo upload that
// GraphServer keeps, made off the UI thread and answered on it.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.android.FacebookError;
import com.facebook.model.GraphObject;

import java.util.HashMap;
import java.util.Map;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final Bitmap photo;
    private final Callback callback;
    private final Bundle parameters = new Bundle();

    private Request(Session session, Bitmap photo, Callback callback) {
        this.session = session;
        this.photo = photo;
        this.callback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(session, image, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    /**
     * Unlike the SDK, whose executeAsync returns a RequestAsyncTask and sends the picture itself,
     * this returns nothing and gives GraphServer only the bitmap's size and the message, as
     * caption.
     */
    public void executeAsync() {
        Handler uiThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Response response;
            try {
                Map<String, Object> fields = new HashMap<>();
                fields.put("width", photo.getWidth());
                fields.put("height", photo.getHeight());
                if (parameters.containsKey("message")) {
                    fields.put("caption", parameters.getString("message"));
                }
                Map<String, Object> answer = new HashMap<>();
                answer.put("id", GraphServer.post(session.accessToken, session.accessExpires, fields));
                response = new Response(new GraphObject(answer), null);
            } catch (FacebookError e) {
                response = new Response(null, e);
            }
            Response done = response;
            uiThread.post(() -> callback.onCompleted(done));
        }).start();
    }
}
