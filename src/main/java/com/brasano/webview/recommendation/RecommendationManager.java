package com.brasano.webview.recommendation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Build;

import com.brasano.webview.device.DeviceInfo;

/**
 * Posts an Android TV recommendation for an event. Picking it opens the activity that
 * DeviceInfo.configure named, with the event's command as a messaging hub command.
 */
public class RecommendationManager {
    private final Context context;
    private final String channelTag;
    private final NotificationManager notificationManager;

    public RecommendationManager(Context context, String channelTag) {
        this.context = context;
        this.channelTag = channelTag;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(channelTag, channelTag, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void showRecommendation(int id, Movie movie, MediaSession session) {
        Intent intent = new Intent(context, DeviceInfo.getCallbackClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (movie.getCommand() != null) {
            intent.putExtra("sender", channelTag);
            intent.putExtra("message", movie.getCommand());
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelTag) : new Notification.Builder(context);
        builder.setContentTitle(movie.getTitle())
                .setContentText(movie.getDescription())
                .setSubText(movie.getChannelName())
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_media_play)
                .setLocalOnly(true)
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        if (movie.getEventStart() > 0) {
            builder.setWhen(movie.getEventStart());
        }
        if (session != null) {
            builder.setStyle(new Notification.MediaStyle().setMediaSession(session.getSessionToken()));
        }
        notificationManager.notify(id, builder.build());
    }
}
