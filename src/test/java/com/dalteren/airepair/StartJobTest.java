/*
 * Robolectric tests drive MainActivity from a fresh launch: the notice dialog, its two links,
 * accepting or refusing it, switching tabs, the back-key quit dialog, and choosing a tab through
 * the launch intent. Each test builds its own activity. Every dialog button is pressed through
 * click(), which also runs the main looper, so the work the press posts has happened before the
 * asserts read isShowing or isFinishing.
 */
package com.dalteren.airepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dalteren.airepair.activity.MainActivity;
import com.dalteren.airepair.activity.ShowActivity;
import com.dalteren.airepair.fragment.HomeFragment;
import com.dalteren.airepair.fragment.MineFragment;
import com.dalteren.airepair.networkconfig.Constants;
import com.dalteren.airepair.view.UsersKnowDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start, the privacy notice, the tabs and the back key. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * Presses the view, then lets waitUntil idle the main looper once. Its condition is already
     * true, so it returns after that single pass.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        TestSupport.waitUntil(() -> true);
    }

    @Test
    public void firstStartAsksOnceThenShowsTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment);
        // The notice is expected to be the latest dialog straight after setup, with no user
        // action.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof UsersKnowDialog && notice.isShowing());

        TextView text = notice.findViewById(R.id.users_know_tv);
        // The notice text must carry exactly two ClickableSpans. The asserts below rely on their
        // order: the first opens the privacy policy and the second the user agreement.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        // getNextStartedActivity consumes the recorded intent, so the read at 53 sees the intent
        // from the second link.
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(Constants.PRIVACY_POLICY, policy.getStringExtra("url"));
        links[1].onClick(text);
        assertEquals(Constants.USER_AGREEMENT, shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        click(notice, R.id.users_know_confirm);
        assertFalse(notice.isShowing());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.main_mine).performClick();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MineFragment);

        // Clearing the recorded dialogs means the null check at 64 shows that a second launch,
        // after the notice was confirmed, opens no dialog at all.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingTheNoticeClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cancel button on the notice must finish the activity.
        click(ShadowDialog.getLatestDialog(), R.id.users_know_cancel);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backKeyAsksBeforeQuitting() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), R.id.users_know_confirm);
        // The first back press must show a dialog with tv_cancel and tv_confirm. Cancel keeps the
        // activity alive; a second press followed by confirm finishes it.
        main.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        click(ask, R.id.tv_cancel);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.tv_confirm);
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabExtraPicksTheMineTab() {
        // An int extra "tab" of 1 must open MineFragment at launch, with no click on main_mine.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("tab", 1)).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MineFragment);
    }
}
