package cn.solnetro.branch.main.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.callalin.android.core.activity.refactorwebview.HTML5Activity;
import cn.solnetro.branch.main.SignedInBroker;
import cn.solnetro.branch.message.fragment.MessageListFragment;
import cn.solnetro.branch.message.fragment.MessageTabFragment;
import stubs.server.routes.BranchMainRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static cn.solnetro.branch.main.activity.NewMainActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages: the system list of the signed-in broker; a tap on one opens its link. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void systemMessagesAreListedAndATapOpensTheLink() throws Exception {
        SignedInBroker b = SignedInBroker.signedIn(false);
        BranchMainRoutes.addMessage(b.state, b.id(), "订单消息", "您的订单已完成", "https://news.example/m/1");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertNotNull(find(messages, MessageTabFragment.class));
        // The list shows a loading row until the server's answer arrives.
        waitFor(() -> list(messages) != null && list(messages).getAdapter() != null && list(messages).getAdapter().getCount() > 0
                && hasText(list(messages).getAdapter().getView(0, null, list(messages)), "您的订单已完成"));

        AdapterView<?> list = list(messages);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(hasText(row, "您的订单已完成"));
        row.performClick();
        // The link is an ordinary web address, so the router opens it in the app's web page.
        final Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(HTML5Activity.class.getName(), opened[0].getComponent().getClassName());
    }

    @Test
    public void theTitleKeepsItsHeightAndTheListGetsTheRest() {
        SignedInBroker.signedIn(false);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().visible().get();
        View title = messages.findViewById(cn.callalin.android.framework.core.R.id.ui_framework__base_title_container);
        View content = messages.findViewById(cn.callalin.android.framework.core.R.id.ui_framework__fragment_container);
        float density = messages.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(48 * density), title.getHeight());
        assertTrue(content.getHeight() > 0);
    }

    private static AdapterView<?> list(MessageActivity messages) {
        MessageListFragment f = find(messages, MessageListFragment.class);
        return f == null || f.getView() == null ? null : firstAdapterView(f.getView());
    }

    private static AdapterView<?> firstAdapterView(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = firstAdapterView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof android.widget.TextView) {
            return text.equals(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
