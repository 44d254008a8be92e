/*
 * Gson fills notification from the message; a message without that key leaves it null, so check
 * before calling sendNotification.
 */
package io.vada.tamashakadeh.push;

/**
 * What the "data" entry of a push message holds (read with Gson): one model per kind of push.
 */
public class PushEntities {
    private BaseModel notification;

    public PushEntities() {
    }

    /** The model this message carries, or null when it carries none. */
    public BaseModel getNotification() {
        return notification;
    }
}
