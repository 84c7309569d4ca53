/*
 * Robolectric tests of the message fragment that MainActivity shows through showMessageDialog and
 * showSimpleMessage, and of LoadingDialog. A message is found by its fragment tag after the main
 * looper is idled. The tests check its title, text, progress bar and buttons, and that a button
 * click runs the confirm handler and removes the fragment.
 */
package fragments;

import static fragments.MainScreens.find;
import static fragments.MainScreens.idle;
import static fragments.MainScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.base.MainActivity;
import app.base.R;
import widget.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    /** A message shows, reports progress, and OK runs the confirm handler and closes it. */
    @Test
    public void showProgressClickOkDismiss() {
        MainActivity host = start();
        List<String> confirmed = new ArrayList<>();
        // The confirm handler records "ok", so the test can see whether the click ran it and how
        // many times.
        host.showMessageDialog("Title", "Some text", () -> confirmed.add("ok"), false);
        // The message is added by a fragment transaction, which has not run until the looper is
        // idled.
        idle();

        View view = find(host, "Fragment-Message").requireView();
        assertEquals("Title", ((TextView) view.findViewById(R.id.message_title)).getText().toString());
        assertEquals("Some text", ((TextView) view.findViewById(R.id.message_text)).getText().toString());
        // Setting progress to 40 must make the bar visible and set its value to 40.
        host.updateMessageProgress(40);
        ProgressBar progress = view.findViewById(R.id.message_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());

        LinearLayout buttons = view.findViewById(R.id.message_buttons);
        // With this call the message has a single button, which acts as OK.
        assertEquals(1, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        // Idling lets the dismiss transaction finish, after which no fragment remains under the
        // tag.
        idle();
        assertEquals(List.of("ok"), confirmed);
        assertNull(find(host, "Fragment-Message"));
    }

    /** A message without a title hides the title line; the loading dialog shows until dismissed. */
    @Test
    public void untitledMessageAndLoadingDialog() {
        MainActivity host = start();
        host.showSimpleMessage("Text only");
        idle();
        // With no title given, the title line is hidden rather than left empty.
        assertEquals(View.GONE, find(host, "Fragment-Message").requireView().findViewById(R.id.message_title).getVisibility());

        // create is expected to show the dialog at once, since it is checked right after without
        // idling.
        LoadingDialog loading = LoadingDialog.create(host);
        assertTrue(loading.isShowing());
        loading.dismiss();
        assertFalse(loading.isShowing());
    }
}
