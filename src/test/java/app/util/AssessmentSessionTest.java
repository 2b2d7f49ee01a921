/*
 * Exercises AssessmentSession against the backend, which is reset before each test, by issuing
 * HTTP calls through HttpURLConnection to the readerapi paths. Each test signs in to build the
 * auth query, then saves answers with attempted/update, loads the questions payload into the
 * session, submits, and reads back the report. The session comes from getInstance and is filled by
 * load, so each test loads it from a response before reading questions or answers. call sends form
 * bodies URL-encoded and fails on any status other than 200.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import backend.Backend;

import com.galridex.reader.entities.QuestionEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

/** The player's session over the assessments stand-in: resuming saved answers, answering, skipping and scoring. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class AssessmentSessionTest {
    private static final String API = "https://reader.server.example/readerapi/";
    private String auth;

    @Before
    public void signIn() throws Exception {
        // Resetting before login clears answers and attempts saved by another test.
        Backend.get().reset();
        JSONObject session = new JSONObject(call("POST", "login", "email=demo-asha%40example.com&password=asha-pass1&orgId=org1"));
        // The token from the login response is joined into a query string that each call appends
        // after "?".
        auth = "userId=u1&orgId=org1&authToken=" + session.getString("authToken");
    }

    @Test
    public void resumesSavedAnswersThenSubmitsThemForScoring() throws Exception {
        // Saves answer b for q1 with 30000 ms elapsed before loading, so load sees a resumed
        // attempt.
        call("POST", "assessments/assess-1/questions/attempted/update?" + auth,
                "totalTime=30000&answers=" + URLEncoder.encode("{\"q1\":[\"b\"]}", "UTF-8"));
        AssessmentSession session = AssessmentSession.getInstance();
        // load takes the first element of the response's "data" array.
        session.load(new JSONObject(call("GET", "assessments/assess-1/questions?" + auth, null)).getJSONArray("data").getJSONObject(0));

        assertEquals(3, session.getQuestionCount());
        // The elapsed time comes back from the totalTime saved above.
        assertEquals(30000, session.getPreviousElapsed());
        QuestionEntity first = session.getQuestion(0);
        assertEquals("answered", first.getQuestionStatus());
        assertFalse("answered".equals(session.getQuestion(1).getQuestionStatus()));
        assertTrue("the right options are not sent before the attempt", first.getCorrectOptions().isEmpty());

        // Adds q2's answer, so getAnswers now holds both q1 and q2, and that full map is saved
        // with 60000 ms.
        session.saveAnswer("q2", new JSONArray().put("c"));
        call("POST", "assessments/assess-1/questions/attempted/update?" + auth,
                "totalTime=60000&answers=" + URLEncoder.encode(session.getAnswers().toString(), "UTF-8"));
        // The empty string is still a body, so call sends a POST with the form content type.
        call("POST", "v1/assessments/assess-1/submit?" + auth, "");

        JSONObject attempt = new JSONObject(call("GET", "v1/assessments/assess-1/users?" + auth, null))
                .getJSONObject("practiceReport").getJSONArray("userAssessmentLevelReport").getJSONObject(0);
        // Of three questions, two were answered and one never was, so the report counts one
        // correct, one incorrect and one skipped, for 1.0 marks.
        assertEquals(1, attempt.getInt("correctQuestions"));
        assertEquals(1, attempt.getInt("incorrectQuestions"));
        assertEquals(1, attempt.getInt("skippedQuestions"));
        assertEquals(1.0, attempt.getDouble("marksObtained"), 0);
    }

    @Test
    public void reviewShowsTheLastAttemptWithTheRightOptions() throws Exception {
        // Answers both questions and submits before loading, so the review has a finished attempt
        // to show.
        call("POST", "assessments/assess-2/questions/attempted/update?" + auth,
                "totalTime=1000&answers=" + URLEncoder.encode("{\"m1\":[\"b\"],\"m2\":[\"c\"]}", "UTF-8"));
        call("POST", "v1/assessments/assess-2/submit?" + auth, "");
        AssessmentSession session = AssessmentSession.getInstance();
        // review=true asks for the last attempt, which brings the saved answers along with the
        // correct options and solution.
        session.load(new JSONObject(call("GET", "assessments/assess-2/questions?review=true&" + auth, null))
                .getJSONArray("data").getJSONObject(0));

        assertEquals("[\"c\"]", session.getAnswers().getJSONArray("m2").toString());
        assertEquals("a", session.getQuestion(1).getCorrectOptions().get(0));
        assertEquals("Newton's first law.", session.getQuestion(1).getSolution());
    }

    private static String call(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod(method);
        // A null form sends no body. This is how the GET calls work.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Checks the status before reading, so a failing call reports its path rather than an I/O
        // error from getInputStream.
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Copies the whole response into memory, and it is decoded as UTF-8 below.
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }
}
