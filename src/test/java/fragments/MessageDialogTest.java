package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import app.access.ButtonKind;
import app.base.R;
import widget.ConfirmHandler;
import widget.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    /** Job 1: a message shows, reports progress, and OK runs the confirm handler and closes it. */
    @Test
    public void showProgressClickOkDismiss() {
        ScreenHost host = Robolectric.setupActivity(ScreenHost.class);
        List<String> confirmed = new ArrayList<>();
        ConfirmHandler okClicked = () -> confirmed.add("ok");
        Message message = new Message("Title", "Some text");
        message.setButtons(EnumSet.of(ButtonKind.OK));
        message.setListener((dialog, clicked) -> {
            assertEquals(ButtonKind.OK, clicked);
            okClicked.onConfirm();
        });
        MessageDialog dialog = MessageDialog.newInstance(message);
        dialog.show(host.getSupportFragmentManager(), "Fragment-Message");
        shadowOf(Looper.getMainLooper()).idle();

        View view = dialog.requireView();
        assertEquals("Title", ((TextView) view.findViewById(R.id.message_title)).getText().toString());
        assertEquals("Some text", ((TextView) view.findViewById(R.id.message_text)).getText().toString());
        dialog.setProgress(40);
        ProgressBar progress = view.findViewById(R.id.message_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());

        LinearLayout buttons = view.findViewById(R.id.message_buttons);
        assertEquals(1, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ok"), confirmed);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("Fragment-Message"));
    }

    /** A message without a title hides the title line; the loading dialog shows until dismissed. */
    @Test
    public void untitledMessageAndLoadingDialog() {
        ScreenHost host = Robolectric.setupActivity(ScreenHost.class);
        Message message = new Message("", "Text only");
        assertFalse(message.hasTitle());
        MessageDialog dialog = MessageDialog.newInstance(message);
        dialog.show(host.getSupportFragmentManager(), "Fragment-Message");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.message_title).getVisibility());

        LoadingDialog loading = LoadingDialog.create(host);
        assertTrue(loading.isShowing());
        loading.dismiss();
        assertFalse(loading.isShowing());
    }
}
