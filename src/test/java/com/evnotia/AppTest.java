/*
 * Drives one app's main, result and relax activities end to end under Robolectric against a local
 * PollServer; each concrete subclass supplies the app name, the three activity classes and a
 * globals class. Before each test the server starts, zapto.host is pointed at it, AsyncTasks are
 * made to run inline, and three static int fields of the globals class are reset by reflection.
 * Tests then check outcomes through the request bodies the server recorded, ShadowLog messages
 * from the ad classes, view state, and the reflected globals. The property has to be set before
 * any activity launches, because each ZaptoRequestAsync reads it when its request runs.
 */
package com.evnotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnotia.pollparty.R;
import com.evnotia.pollparty.helper.ZaptoRequestAsync;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pollserver.PollServer;

/**
 * The jobs of shared/JOBS.md, run for one app through its own classes: each test launches the
 * app's activities against the stand-in poll server, which zapto.host points at.
 * Each AsyncTask runs on the main thread as it is executed; its onPostExecute waits for the looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The app name serves as the request path segment, the game name sent for settings, and part
     * of the shared-preferences file name.
     */
    private final String app;
    private final Class<? extends Activity> main;
    private final Class<? extends Activity> result;
    private final Class<? extends Activity> relax;
    /**
     * Read only by reflection, so it must declare public static fields player_id, questionCount
     * and interstitialRate as int, and colors as int[].
     */
    private final Class<?> globals;
    /**
     * A new server is started for each test, so its player, question and tally counters begin at
     * zero every time.
     */
    private PollServer server;

    protected AppTest(String app, Class<? extends Activity> main, Class<? extends Activity> result,
            Class<? extends Activity> relax, Class<?> globals) {
        this.app = app;
        this.main = main;
        this.result = result;
        this.relax = relax;
        this.globals = globals;
    }

    @Before
    public void startServer() throws Exception {
        server = PollServer.start();
        System.setProperty("zapto.host", server.host());
        // Runs every AsyncTask's background work on the calling thread as soon as execute is
        // called, so requests finish before the next line of the test runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Resets the statics each test depends on: no registered player, no questions answered
        // yet, and an interstitial rate of 10.
        setGlobal("player_id", 0);
        setGlobal("questionCount", 0);
        setGlobal("interstitialRate", 10);
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that no request made later can reach a server that has already stopped.
        System.clearProperty("zapto.host");
    }

    @Test
    public void registersPlayerOnFirstLaunchAndKeepsItsId() throws Exception {
        // The server's player counter starts at 0 and pre-increments, so the first createPlayer is
        // answered with id 1.
        launch(main);
        List<JSONObject> created = sent("createPlayer");
        assertEquals(1, created.size());
        assertEquals("android", created.get(0).getString("system"));
        assertEquals(1, getGlobal("player_id"));
        assertEquals(1, RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.evnotia." + app + ".user", Context.MODE_PRIVATE).getInt("player_id", 0));

        // Only the static is cleared, while the stored preference keeps 1. The second launch must
        // therefore send no new createPlayer and must restore the id from preferences.
        setGlobal("player_id", 0);
        launch(main);
        assertEquals(1, sent("createPlayer").size());
        assertEquals(1, getGlobal("player_id"));
    }

    @Test
    public void showsIntroOnFirstLaunchOnly() {
        launch(main);
        AlertDialog intro = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        assertEquals("Let's play!", intro.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        launch(main);
        // One shown dialog in total means the second launch added no intro.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void showsFetchedQuestionOnColouredBackground() throws Exception {
        server.addQuestion("Is tea better than coffee?");
        Activity activity = launch(main);
        assertEquals("Is tea better than coffee?", text(activity, R.id.question));
        assertBackgroundFromGlobals(activity, R.id.layoutMain);
    }

    @Test
    public void fetchesInterstitialRateForTheGame() throws Exception {
        server.setInterstitialRate(app, 37);
        launch(main);
        // The first request body on the settings path must name this app as the game.
        assertEquals(app, server.received("/settings135").get(0).getString("game"));
        assertEquals(37, getGlobal("interstitialRate"));
    }

    @Test
    public void bannerAdLoadsAndFollowsTheActivity() {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(main).setup();
        controller.pause().stop().destroy();
        // setup() takes the activity through create, start and resume, so the banner logs loadAd
        // and resume before the pause and destroy triggered here.
        assertEquals(Arrays.asList("loadAd", "resume", "pause", "destroy"), logs("AdView"));
    }

    @Test
    public void yesVoteIsSentOnceAndOpensResult() throws Exception {
        server.addQuestion("First?");
        server.addQuestion("Second?");
        // The server hands out ids as asked % size + 1. With two questions, the first launch
        // receives id 1 (0 % 2 + 1) and this second launch receives id 2 (1 % 2 + 1).
        launch(main);
        Activity activity = launch(main);

        tap(activity, "1");
        // This "no" tap comes after the "yes" tap has already opened the result screen, so it must
        // add no second vote.
        tap(activity, "0");

        List<JSONObject> votes = sent("setQuestion");
        assertEquals(1, votes.size());
        JSONObject vote = votes.get(0);
        assertEquals(2, vote.getInt("question_id"));
        assertEquals(1, vote.getInt("player_id"));
        assertEquals(1, vote.getInt("yes"));
        assertEquals(0, vote.getInt("no"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(result.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("question_id", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noVoteIsSentAsNo() throws Exception {
        server.addQuestion("Cats?");
        tap(launch(main), "0");
        JSONObject vote = sent("setQuestion").get(0);
        assertEquals(0, vote.getInt("yes"));
        assertEquals(1, vote.getInt("no"));
    }

    @Test
    public void tapBeforeAnyQuestionSendsNothingAndScreenStays() {
        // No question was added: the server refuses getQuestion.
        Activity activity = launch(main);
        // The refused getQuestion leaves the screen with no question id, so the tap must not send
        // a vote.
        tap(activity, "1");
        assertEquals(0, sent("setQuestion").size());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.question_loading), text(activity, R.id.question));
    }

    @Test
    public void resultAnimatesBarsAndTotalToTheTallies() throws Exception {
        server.addQuestion("Pizza?");
        // Stores 2 yes and 1 no for question 1 before the app votes. The question has to be added
        // first, because the server rejects any id above the number of questions it holds.
        post(new JSONObject().put("action", "setQuestion").put("question_id", 1).put("yes", 2).put("no", 1));
        Activity mainActivity = launch(main);
        // With this yes vote the tally becomes 3 yes and 1 no, so the total is 4. That gives 3/4 =
        // 75 and 1/4 = 25 on the bars.
        tap(mainActivity, "1");

        Activity activity = launch(result, shadowOf(mainActivity).getNextStartedActivity());
        // Moves the main looper clock forward far enough for the animations to finish, so the
        // final values are what gets read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        assertEquals(75, progress(activity, R.id.progressYes));
        assertEquals(25, progress(activity, R.id.progressNo));
        assertEquals("4", text(activity, R.id.textTotal));
        assertBackgroundFromGlobals(activity, R.id.layoutResult);
    }

    @Test
    public void resultWithNoVotesShowsHalfAndHalf() throws Exception {
        server.addQuestion("Rain?");
        Activity activity = launch(result, new Intent().putExtra("question_id", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        // With zero votes on both sides, the bars are expected to split evenly rather than stay at
        // zero.
        assertEquals(50, progress(activity, R.id.progressYes));
        assertEquals(50, progress(activity, R.id.progressNo));
        assertEquals("0", text(activity, R.id.textTotal));
    }

    @Test
    public void interstitialIsShownAtFullRateAndNotLoadedAtZero() throws Exception {
        setGlobal("interstitialRate", 0);
        launch(result);
        // ShadowLog keeps everything logged during a test, so the full two-entry list checked
        // below also shows that the rate-0 launch logged nothing.
        assertEquals(0, logs("InterstitialAd").size());

        setGlobal("interstitialRate", 100);
        launch(result);
        assertEquals(Arrays.asList("loadAd interstitial-placeholder", "show interstitial-placeholder"),
                logs("InterstitialAd"));
    }

    @Test
    public void nextOpensQuestionUpToTenThenRelax() throws Exception {
        setGlobal("questionCount", 10);
        Activity activity = launch(result);
        activity.findViewById(R.id.buttonNext).performClick();
        assertEquals(main.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Going back to a question at 10 leaves the counter unchanged. At 11 the relax screen
        // opens instead and the counter is reset to 0.
        assertEquals(10, getGlobal("questionCount"));
        assertTrue(activity.isFinishing());

        setGlobal("questionCount", 11);
        activity.findViewById(R.id.buttonNext).performClick();
        assertEquals(relax.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, getGlobal("questionCount"));
    }

    @Test
    public void relaxShowsOneOfFivePicturesAndGoesBack() throws Exception {
        Activity activity = launch(relax);
        ImageView image = activity.findViewById(R.id.imageView);
        int picture = shadowOf(image.getDrawable()).getCreatedFromResId();
        assertTrue(Arrays.asList(R.drawable.icon_relax_1, R.drawable.icon_relax_2, R.drawable.icon_relax_3,
                R.drawable.icon_relax_4, R.drawable.icon_relax_5).contains(picture));
        assertBackgroundFromGlobals(activity, R.id.layoutRelax);

        activity.findViewById(R.id.buttonMain).performClick();
        assertEquals(main.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownLeavesScreensUp() {
        // With nothing listening, each request fails inside ZaptoRequestAsync and is only logged,
        // so the screens must stay up with their initial content.
        server.stop();
        Activity activity = launch(main);
        assertEquals(activity.getString(R.string.question_loading), text(activity, R.id.question));
        Activity report = launch(result, new Intent().putExtra("question_id", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        assertFalse(activity.isFinishing() || report.isFinishing());
        assertEquals(0, progress(report, R.id.progressYes));
    }

    private Activity launch(Class<? extends Activity> activity) {
        return launch(activity, null);
    }

    private Activity launch(Class<? extends Activity> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private void tap(Activity activity, String tag) {
        activity.findViewById(R.id.layoutMain).findViewWithTag(tag).performClick();
        // Runs the main-looper work queued by the click, such as onPostExecute and activity
        // starts, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void post(JSONObject request) throws Exception {
        // Sends a request straight to the server, bypassing the app. Because of the inline
        // executor, it has finished by the time execute returns.
        new ZaptoRequestAsync("http://" + server.host() + "/" + app).execute(request);
    }

    private List<JSONObject> sent(String action) {
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject request : server.received("/" + app)) {
            // A body without an action yields an empty string here, so it never matches.
            if (request.optString("action").equals(action)) {
                matching.add(request);
            }
        }
        return matching;
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int progress(Activity activity, int id) {
        return ((ProgressBar) activity.findViewById(id)).getProgress();
    }

    private void assertBackgroundFromGlobals(Activity activity, int layout) throws Exception {
        View view = activity.findViewById(layout);
        // Assumes the layout background is a ColorDrawable; any other background type fails the
        // test with a ClassCastException.
        int color = ((ColorDrawable) view.getBackground()).getColor();
        int[] colors = (int[]) globals.getField("colors").get(null);
        assertTrue(Arrays.stream(colors).anyMatch(c -> c == color));
    }

    private int getGlobal(String name) throws Exception {
        // getField finds only public fields. The null receiver works because the fields are
        // static.
        return globals.getField(name).getInt(null);
    }

    private void setGlobal(String name, int value) throws Exception {
        globals.getField(name).setInt(null, value);
    }
}
