package app.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Offers a saved image or video to the apps that can share it, with the reference as subject and
 * the app's name as text.
 */
public class ShareIntentBuilder {
    private final Activity activity;
    private final String appLabel;

    public ShareIntentBuilder(Activity activity, String appLabel) {
        this.activity = activity;
        this.appLabel = appLabel;
    }

    public void sendImage(String chooserTitle, Uri imageUri, String subject) {
        send("image/jpeg", chooserTitle, imageUri, subject);
    }

    public void sendVideo(String chooserTitle, Uri videoUri, String subject) {
        send("video/mp4", chooserTitle, videoUri, subject);
    }

    private void send(String type, String chooserTitle, Uri uri, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, appLabel);
        // Lets the app that receives the intent read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is shown every time under chooserTitle, instead of going to a default app.
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
