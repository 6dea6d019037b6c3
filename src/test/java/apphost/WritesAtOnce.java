package apphost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: a settings write runs at once on the thread that makes it, as a phone's disk thread would soon after
 * (registered in robolectric.properties). Robolectric clears the queue of pending writes when a test ends; an app
 * thread that wrote just then waited for its lost write forever, holding the app's settings lock into the next test.
 */
@Implements(className = "android.app.QueuedWork", isInAndroidSdk = false)
public class WritesAtOnce {
    @Implementation
    protected static void queue(Runnable work, boolean shouldDelay) {
        work.run();
    }
}
