/*
 * Immutable holder for one push notification's title, body, link with its two flags, and image.
 * The constructor stores each value unchecked, so nulls pass straight through to the getters.
 */
package com.seltetor.models.PushNotifications;

import android.graphics.Bitmap;

public class PushNotification {
    private final String title;
    private final String body;
    private final String link;
    private final boolean gatedLink;
    private final boolean delayedTransition;
    private final Bitmap image;

    public PushNotification(String title, String body, String link, boolean gatedLink, boolean delayedTransition, Bitmap image) {
        this.title = title;
        this.body = body;
        this.link = link;
        this.gatedLink = gatedLink;
        this.delayedTransition = delayedTransition;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getLink() {
        return link;
    }

    public boolean isGatedLink() {
        return gatedLink;
    }

    public boolean isDelayedTransition() {
        return delayedTransition;
    }

    public Bitmap getImage() {
        return image;
    }
}
