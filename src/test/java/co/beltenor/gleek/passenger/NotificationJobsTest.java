/*
 * One Robolectric test walks the notifications page from the bottom bar into one notification's
 * details and back. It checks the server's read state with direct service calls. Before the list
 * opens, one seeded notification is marked read, so the list holds both read and unread rows.
 * Tapping an unread row marks it read and opens its details. The details show the rendered
 * markdown, a hidden banner and the link buttons. row() scrolls the RecyclerView until a holder is
 * bound, and readAt() polls the server for a read time.
 */
package co.beltenor.gleek.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import co.beltenor.core.engine.BeltenorService;
import co.beltenor.core.engine.models.Notification;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.fragments.NotificationDetailsFragment;
import co.beltenor.gleek.passenger.fragments.NotificationsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J37 notification list and J38 notification details, reached from the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    @Test
    public void listShowsReadAndUnreadAndATapMarksReadAndOpensDetails() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.startMainAsNewUser("notif");
        MainActivity main = controller.get();
        // One seeded notification already read by this user, the others unread.
        BeltenorService service = TestSupport.service();
        // Marks the second seeded notification read before the page loads. The list then shows it
        // greyed at position 1.
        assertTrue(service.markNotificationAsRead("5f0000000000000000001002").execute().isSuccessful());

        main.findViewById(R.id.menu_notifications).performClick();
        TestSupport.waitUntil("the notifications page", () -> TestSupport.content(main) instanceof NotificationsFragment);
        RecyclerView list = main.findViewById(R.id.recycler);
        // The adapter fills after the fetch returns, so the test waits for at least the three
        // seeded rows.
        TestSupport.waitUntil("the rows", () -> list.getAdapter().getItemCount() >= 3);
        assertEquals(Page.NOTIFICATIONS, main.peekPage());

        TextView readTitle = row(list, 1).findViewById(R.id.notif_title);
        assertEquals("Service areas", readTitle.getText().toString());
        // Read rows draw their title in #7C7C7C. The unread check below asserts only that the
        // colour differs.
        assertEquals(Color.parseColor("#7C7C7C"), readTitle.getCurrentTextColor());
        // The date view holds a formatted date that includes the year.
        assertTrue(((TextView) row(list, 1).findViewById(R.id.notif_date)).getText().toString().contains("2024"));

        // The third one is unread: a tap marks it read on the server and opens its details.
        View unread = row(list, 2);
        TextView unreadTitle = unread.findViewById(R.id.notif_title);
        assertEquals("Fare guide", unreadTitle.getText().toString());
        assertFalse(Color.parseColor("#7C7C7C") == unreadTitle.getCurrentTextColor());
        unread.performClick();
        TestSupport.waitUntil("the details page", () -> TestSupport.content(main) instanceof NotificationDetailsFragment);
        // Marking read happens on the server asynchronously, so the test polls readAt until it
        // returns a non-null value.
        TestSupport.waitUntil("marked read", () -> readAt(service, "5f0000000000000000001003") != null);

        assertEquals("Fare guide", ((TextView) main.findViewById(R.id.dialog_title)).getText().toString());
        String markdown = ((TextView) main.findViewById(R.id.markdown_view)).getText().toString();
        // The body is rendered, not shown raw: its words appear but no ** markers remain.
        assertTrue(markdown, markdown.contains("Fares") && markdown.contains("per km") && !markdown.contains("**"));
        // This notification has no banner, so the image view is GONE, not just empty.
        assertEquals(View.GONE, main.findViewById(R.id.imageview_banner).getVisibility());

        // The "none" link gives no button; the URL one opens a browser.
        LinearLayout buttons = main.findViewById(R.id.buttons_container);
        // Of its links, the "none" one makes no button, so only one child remains.
        assertEquals(1, buttons.getChildCount());
        Button link = (Button) buttons.getChildAt(0);
        assertEquals("Read the guide", link.getText().toString());
        link.performClick();
        // The button starts an ACTION_VIEW intent with the link's URL as its data.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.company.example/fares", view.getDataString());

        // Back returns to the list.
        main.onBackPressed();
        TestSupport.waitUntil("back on the list", () -> main.peekPage() == Page.NOTIFICATIONS);
    }

    /**
     * A RecyclerView binds holders only for positions it has laid out. So the helper scrolls
     * first, then waits until the holder exists before returning its view.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestSupport.waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the read time of the notification with that id. It returns null when the
     * notification is unread or not in the list. An IOException becomes an AssertionError so the
     * lambda needs no throws clause.
     */
    private static Object readAt(BeltenorService service, String id) {
        try {
            for (Notification n : service.getNotifications().execute().body())
                if (n.getId().equals(id)) return n.getReadAt();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return null;
    }
}
