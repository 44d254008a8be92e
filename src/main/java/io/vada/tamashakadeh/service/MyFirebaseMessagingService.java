package io.vada.tamashakadeh.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

import io.vada.tamashakadeh.push.BaseModel;
import io.vada.tamashakadeh.push.PushEntities;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";


    public MyFirebaseMessagingService() {
    }


    /**
     * The "data" entry carries a JSON string, and the optional "id" entry becomes the notification
     * id, which defaults to 0. If no model is parsed, nothing is shown.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        BaseModel mBaseModel = null;
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            mBaseModel = proccessMessageJson(data.get("data"));
        }
        int id = 0;
        Object idObj = remoteMessage.getData().get("id");
        if (idObj != null)
            id = Integer.valueOf(idObj.toString());
        if (mBaseModel != null) {
            mBaseModel.setId(id);
            mBaseModel.sendNotification(getApplicationContext());
        }
    }


    /**
     * On malformed JSON the exception is caught and the empty PushEntities is kept, so the result
     * is whatever getNotification() gives for it.
     */
    public BaseModel proccessMessageJson(String jsonData) {
        System.out.println(jsonData);
        BaseModel baseModel = null;
        Gson gson = new Gson();
        PushEntities pushEntities = new PushEntities();
        try {
            pushEntities = gson.fromJson(jsonData, PushEntities.class);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }
        // fromJson gives null for a null or empty text, e.g. a message without a "data" entry
        if (pushEntities != null) {
            baseModel = pushEntities.getNotification();
        }
        return baseModel;
    }
}
