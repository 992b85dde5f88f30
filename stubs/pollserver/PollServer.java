// Stand-in for the apps' poll server (/pollparty, /poolpoll) and settings server (/settings135),
// which can't be had here: a small HTTP server on 127.0.0.1 that keeps players, questions, vote
// tallies and interstitial rates in memory. Each app reaches it through the system property
// zapto.host (see ZaptoRequestAsync). An unknown action, question or game answers HTTP 400.
package pollserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PollServer {

    private final HttpServer server;
    private final List<String> questions = new ArrayList<>();
    private final List<int[]> tallies = new ArrayList<>();
    private final Map<String, Integer> rates = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private int players = 0;
    private int asked = 0;

    private PollServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static PollServer start() throws IOException {
        return new PollServer();
    }

    /** host:port, the value for the system property zapto.host. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a question that getQuestion hands out in turn; returns its id. */
    public synchronized int addQuestion(String question) {
        questions.add(question);
        tallies.add(new int[2]);
        return questions.size();
    }

    /** Sets the interstitial rate that getSettings answers for the game. */
    public synchronized void setInterstitialRate(String game, int rate) {
        rates.put(game, rate);
    }

    /** The request bodies posted to the path, in order. */
    public synchronized List<JSONObject> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = answer(exchange.getRequestURI().getPath(), new JSONObject(body)).toString();
        } catch (JSONException | IllegalArgumentException e) {
            status = 400;
            reply = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
        received.computeIfAbsent(path, p -> new ArrayList<>()).add(request);
        String action = request.optString("action");
        JSONObject reply = new JSONObject();

        if (path.equals("/settings135") && action.equals("getSettings")) {
            Integer rate = rates.get(request.getString("game"));
            if (rate == null) {
                throw new IllegalArgumentException("unknown game: " + request.getString("game"));
            }
            return reply.put("interstitial", rate);
        }
        if (!path.equals("/pollparty") && !path.equals("/poolpoll")) {
            throw new IllegalArgumentException("unknown action: " + path + " " + action);
        }
        switch (action) {
            case "createPlayer":
                return reply.put("player_id", ++players);
            case "getQuestion":
                if (questions.isEmpty()) {
                    throw new IllegalArgumentException("unknown question: none was added");
                }
                int id = asked++ % questions.size() + 1;
                return reply.put("id", id).put("question", questions.get(id - 1));
            case "setQuestion":
                int[] tally = tally(request.getInt("question_id"));
                tally[0] += request.getInt("yes");
                tally[1] += request.getInt("no");
                return reply;
            case "getQuestionReport":
                int[] report = tally(request.getInt("question_id"));
                return reply.put("sum_yes", report[0]).put("sum_no", report[1]);
            default:
                throw new IllegalArgumentException("unknown action: " + path + " " + action);
        }
    }

    private int[] tally(int questionId) {
        if (questionId < 1 || questionId > questions.size()) {
            throw new IllegalArgumentException("unknown question: " + questionId);
        }
        return tallies.get(questionId - 1);
    }
}
