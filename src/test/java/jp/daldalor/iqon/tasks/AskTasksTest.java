/*
 * Runs ask tasks against StubServer, started once for the class, as a user whose session hanako
 * builds. The run helper makes each AsyncTask finish synchronously and returns the response its
 * callback got. One test posts an answer and checks that the ask's answer count rises by one. The
 * other uploads a photo with a question, then fetches the new ask and compares its large image
 * with the uploaded bytes.
 */
package jp.daldalor.iqon.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.DataInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Consumer;

import jp.daldalor.iqon.StubServer;
import jp.daldalor.iqon.api.AskImageUpdateApi;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.models.Ask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Asks: an answer posted shows in its ask; an ask sent with a photo gets the photo as its item. */
@RunWith(RobolectricTestRunner.class)
public class AskTasksTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server's state carries over between tests, so the answer test compares counts before
        // and after rather than checking a fixed number.
        StubServer.start();
    }

    private static UserSession hanako() {
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setUserId("1");
        session.setSessionKey("session-of-hanako");
        session.setLoginToken("login-token-of-hanako");
        return session;
    }

    /** Runs a task's background work at once and delivers its answer on the main looper. */
    private static AskTasks.AskResponse run(Consumer<AskTasks.AskTaskCallback> task) {
        // Executing tasks on the calling thread makes the background work finish inside accept;
        // only the result delivery is left queued on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A one-element array lets the lambda store the answer, since it can only capture
        // effectively final locals.
        AskTasks.AskResponse[] response = new AskTasks.AskResponse[1];
        task.accept(answer -> response[0] = answer);
        // With a paused looper, onPostExecute stays queued until the main looper idles; without
        // this the callback never fires and the helper returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return response[0];
    }

    @Test
    public void anAnswerPostedShowsInItsAsk() {
        UserSession hanako = hanako();
        int before = run(callback -> AskTasks.fetchAsk(hanako, "5", callback)).getAsk().getAnswerCount();

        AskTasks.AskResponse posted = run(callback -> AskTasks.postCommentWithItem(hanako, "5", "このアイテムがおすすめです", "1001", callback));
        assertTrue(posted.isSuccess());
        assertNotNull(posted.getMessage());

        assertEquals(before + 1, run(callback -> AskTasks.fetchAsk(hanako, "5", callback)).getAsk().getAnswerCount());
    }

    @Test
    public void anAskSentWithAPhotoShowsThePhotoAsItsItem() throws Exception {
        UserSession hanako = hanako();
        File photo = File.createTempFile("user_photo", ".jpg");
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        Files.write(photo.toPath(), jpeg);

        // The upload runs directly on the test thread, not through run, and returns the new ask's
        // id.
        String askId = new AskImageUpdateApi("https://www.app.example/api/v2/ask/", hanako).upload(photo, "このシャツに合うパンツは？");
        assertNotNull(askId);

        Ask ask = run(callback -> AskTasks.fetchAsk(hanako, askId, callback)).getAsk();
        assertEquals("このシャツに合うパンツは？", ask.getAskBody());
        assertEquals(Ask.AskStatus.OPEN, ask.getStatus());
        assertTrue(ask.getItemInfo().isUserPhoto());
        byte[] served = new byte[jpeg.length];
        // readFully throws if fewer than nine bytes arrive, and the read of -1 after it proves
        // nothing follows, so the served image is exactly the uploaded bytes.
        try (DataInputStream in = new DataInputStream(new URL(ask.getItemInfo().getImageLarge()).openStream())) {
            in.readFully(served);
            assertEquals(-1, in.read());
        }
        assertArrayEquals(jpeg, served);
    }
}
