/*
 * Sends HTTPS GET, POST and multipart requests to the reader API base URL, adding the org id, user
 * id, auth token, platform tag and app version from the ApplicationLevel singleton to each
 * request. get, getUrl and post return an HttpResponse with the body and status code. For those
 * three a 503 opens the maintenance screen and returns null. When get or post receives a body of
 * exactly "Session time out", it runs doLogin and resends the request once with the refreshed
 * token. doLogin builds credentials from the saved session, posts them to "login" and stores the
 * returned tokens. The volatile loginInProgress flag is shared by doLogin and getAuthenticated, so
 * a caller can wait for a login that is already running.
 */
package app.network;

import app.util.Utility;
import app.util.DebugLogger;
import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.AppMaintenanceActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
   /**
    * Connect timeout in milliseconds for every request except openStream, which uses 5000. No read
    * timeout is set, so reads use the connection default.
    */
   private static int connectTimeout = 10000;
   /**
    * Set by doLogin for the length of a login and polled by getAuthenticated. It is volatile so
    * the polling thread sees the reset done in doLogin's finally block.
    */
   private static volatile boolean loginInProgress;

   /**
    * Returns the raw body bytes of a GET to the base URL plus path. For a non-200 status it
    * returns the error body instead, so callers cannot tell success from failure by the result
    * alone.
    */
   public static byte[] fetchBytes(String path, Map<String, String> params) throws IOException {
      ApplicationLevel appLevel = ApplicationLevel.getInstance();
      // The caller's map is changed in place, so the map must be mutable, and any of these keys
      // the caller set are overwritten.
      params.put("orgId", appLevel.getOrgId());
      params.put("userId", appLevel.getUserId());
      params.put("authToken", appLevel.getAuthToken());
      params.put("mobile", "mobile");
      params.put("os", "android");
      params.put("version", appLevel.getAppVersion());
      // Every parameter is followed by "&", so the URL ends with a trailing "&". Parameter order
      // follows the iteration order of the map the caller passed.
      StringBuilder urlBuilder = new StringBuilder("https://reader.server.example/readerapi/" + path + "?");

      for (Entry<String, String> param : params.entrySet()) {
         // The one-argument URLEncoder.encode uses the platform default charset. A null value is
         // not skipped here, unlike in get and post.
         urlBuilder.append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue())).append("&");
      }

      DebugLogger.logError("URL=======", urlBuilder.toString());
      URL url = new URL(urlBuilder.toString());
      HttpsURLConnection connection = null;

      byte[] result;
      try {
         connection = (HttpsURLConnection)url.openConnection();
         connection.setConnectTimeout(connectTimeout);
         connection.setRequestMethod("GET");
         connection.setRequestProperty("Accept-Charset", "UTF-8");
         // Accepts the host only when it appears as a substring of the base URL string and the
         // platform's default verifier also accepts the certificate. For example,
         // "reader.server.example" passes the first check.
         connection.setHostnameVerifier((hostname, session) -> "https://reader.server.example/readerapi/".contains(hostname)
            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session));
         int responseCode = connection.getResponseCode();
         byte[] response;
         // getResponseCode sends the request. The 200 check picks which stream to read, but the
         // status code itself is dropped.
         response = IOUtils.toByteArray(responseCode == 200 ? connection.getInputStream() : connection.getErrorStream());

         result = response;
      } finally {
         if (connection != null) {
            connection.disconnect();
         }

      }

      return result;
   }

   /**
    * Opens a GET on a caller-supplied URL and returns its live input stream, or null on any
    * IOException. No auth parameters are added here.
    */
   public static InputStream openStream(URL url) {
      HttpsURLConnection connection = null;

      InputStream iStream;
      try {
         try {
            connection = (HttpsURLConnection)url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setHostnameVerifier((hostname, session) -> "https://reader.server.example/readerapi/".contains(hostname)
               && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session));
            // If connect or getInputStream throws, connection is still set, so the finally block
            // disconnects it.
            connection.connect();
            iStream = connection.getInputStream();
            // The caller reads and closes the stream, which releases the connection
            connection = null;

            return iStream;
         } catch (IOException e) {
            // Failures are only printed; callers must check for null.
            e.printStackTrace();
            iStream = null;
         }

         return iStream;
      } finally {
         if (connection != null) {
            connection.disconnect();
         }

      }
   }

   /**
    * Builds a GET URL from a relative path or an absolute URL plus the session parameters, then
    * returns the body and status. Returns null on 503 and retries once after re-login on a session
    * timeout.
    */
   public static HttpResponse get(String urlPath, Map<String, String> args) throws IOException {
      ApplicationLevel appLevel = ApplicationLevel.getInstance();
      String baseReadApi = "https://reader.server.example/readerapi/";
      if (urlPath.contains("t/api/")) {
         baseReadApi = baseReadApi.replace("readerapi/", "");
      }

      args.put("orgId", appLevel.getOrgId());
      args.put("userId", appLevel.getUserId());
      args.put("authToken", appLevel.getAuthToken());
      args.put("mobile", "mobile");
      args.put("os", "android");
      args.put("version", appLevel.getAppVersion());
      StringBuilder urlBuilder;
      // An absolute URL is used as given and the base is ignored, but the session parameters are
      // still appended.
      if (urlPath.startsWith("http")) {
         urlBuilder = new StringBuilder(urlPath);
      } else {
         urlBuilder = new StringBuilder(baseReadApi + urlPath);
      }

      urlBuilder.append("?");

      for (String k : args.keySet()) {
         // Entries with null values are left out of the query string rather than encoded.
         if (args.get(k) != null) {
            urlBuilder.append(k).append("=").append(URLEncoder.encode(args.get(k))).append("&");
         }
      }

      DebugLogger.logError("URL=======", urlBuilder.toString());
      URL url = new URL(urlBuilder.toString());
      HttpsURLConnection connection = null;

      HttpResponse result;
      try {
         connection = (HttpsURLConnection)url.openConnection();
         connection.setConnectTimeout(connectTimeout);
         connection.setRequestMethod("GET");
         connection.setRequestProperty("Accept-Charset", "UTF-8");
         // Accepts a host found in either the shortened base or the full base, and only if the
         // default certificate verification also passes.
         connection.setHostnameVerifier((hostname, session) -> {
            return ("https://reader.server.example/readerapi/".replace("readerapi/", "").contains(hostname) || "https://reader.server.example/readerapi/".contains(hostname))
               && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
         });
         int responseCode = connection.getResponseCode();
         BufferedReader reader;
         // 200 reads the normal stream, 503 leaves early, and any other status reads the error
         // stream but still returns that body with its status.
         if (responseCode == 200) {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
         } else if (responseCode == 503) {
            // Server is under maintenance
            showMaintenanceScreen();
            return null;
         } else {
            reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
         }

         String response = IOUtils.toString(reader);
         DebugLogger.logEvent("URL=======Response", response);
         // Only an exact body of "Session time out" triggers the retry; any other text, including
         // one with whitespace around it, is returned as is.
         if ("Session time out".equals(response)) {
            // Log in again and retry the request once with the new session
            try {
               // A JSONException from login is only printed, and the retry still goes out with
               // whatever token ApplicationLevel holds afterwards.
               doLogin();
            } catch (JSONException e) {
               e.printStackTrace();
            }

            // Refreshes the credentials that doLogin changed; the other parameters added earlier
            // stay in the map.
            args.put("authToken", appLevel.getAuthToken());
            args.put("userId", appLevel.getUserId());
            // The retry URL uses the same base choice as the first attempt, including the "t/api/"
            // shortening.
            StringBuilder retryUrlBuilder = new StringBuilder(urlPath.startsWith("http") ? urlPath : baseReadApi + urlPath);
            retryUrlBuilder.append("?");

            for (Entry<String, String> param : args.entrySet()) {
               if (param.getValue() != null) {
                  retryUrlBuilder.append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue())).append("&");
               }
            }

            url = new URL(retryUrlBuilder.toString());
            // The first connection is released before the retry reuses the variable, so finally
            // closes only the retry connection.
            connection.disconnect();
            connection = (HttpsURLConnection)url.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setHostnameVerifier((hostname, session) -> "https://reader.server.example/readerapi/".contains(hostname)
               && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session));
            // The retry does not check for 503 or a second session timeout, so a request is resent
            // at most once.
            int retryResponseCode = connection.getResponseCode();
            BufferedReader retryReader = new BufferedReader(
               new InputStreamReader(retryResponseCode == 200 ? connection.getInputStream() : connection.getErrorStream(), StandardCharsets.UTF_8)
            );
            String retryResponse = IOUtils.toString(retryReader);
            // Returning from inside the try still runs the finally block, which disconnects the
            // retry connection.
            return new HttpResponse(retryResponse, retryResponseCode);
         }

         result = new HttpResponse(response, responseCode);
      } finally {
         if (connection != null) {
            connection.disconnect();
         }

      }

      return result;
   }

   /**
    * Makes sure a login has happened before calling get, when checkAuthenticated is true and the
    * user id or auth token is empty. Otherwise it just calls get.
    */
   public static HttpResponse getAuthenticated(String urlPath, Map<String, String> args, boolean checkAuthenticated) throws IOException {
      ApplicationLevel appLevel = ApplicationLevel.getInstance();
      if (checkAuthenticated && (appLevel.getUserId().equals("") || appLevel.getAuthToken().equals(""))) {
         if (loginInProgress) {
            // Wait for the running login to provide an auth token
            while (loginInProgress && appLevel.getAuthToken().equals("")) {
               try {
                  Thread.sleep(2000L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }

            // Clears the flag even though this thread did not set it, then sends the request with
            // the current session.
            loginInProgress = false;
            return get(urlPath, args);
         }

         // No login is running, so this thread performs one itself before the request.
         try {
            doLogin();
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      return get(urlPath, args);
   }

   /**
    * Sends a GET to the URL exactly as given, with no session parameters and no session-timeout
    * retry. A 503 still shows the maintenance screen and returns null.
    */
   public static HttpResponse getUrl(String url) throws IOException {
      DebugLogger.logError("URL=======", url);
      URL url_fs = new URL(url);
      HttpsURLConnection connection = null;

      HttpResponse result;
      try {
         connection = (HttpsURLConnection)url_fs.openConnection();
         connection.setConnectTimeout(connectTimeout);
         connection.setRequestMethod("GET");
         connection.setRequestProperty("Accept-Charset", "UTF-8");
         connection.setHostnameVerifier((hostname, session) -> "https://reader.server.example/readerapi/".contains(hostname)
            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session));
         int responseCode = connection.getResponseCode();
         BufferedReader reader;
         if (responseCode == 200) {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
         } else if (responseCode == 503) {
            showMaintenanceScreen();
            return null;
         } else {
            reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
         }

         String response = IOUtils.toString(reader);
         result = new HttpResponse(response, responseCode);
      } finally {
         if (connection != null) {
            connection.disconnect();
         }

      }

      return result;
   }

   /**
    * Logs in again using saved session data and stores the new ids and tokens in ApplicationLevel
    * and SessionManager. Nothing is stored unless the login returns status 200.
    */
   public static void doLogin() throws JSONException {
      // Stays true only on the SSO path. It later decides whether an empty password or the saved
      // password is stored.
      boolean ssoEnabled = true;
      // Set before anything else, so getAuthenticated callers start waiting right away.
      loginInProgress = true;
      // Stays the result if post throws an IOException.
      HttpResponse loginResponse = new HttpResponse("", Utility.retryCount);
      ApplicationLevel appLevel = ApplicationLevel.getInstance();
      SessionManager sessionPrefs = SessionManager.getInstance(appLevel.getApplicationContext());
      HashMap<String, String> credentials = sessionPrefs.getSavedCredentials();
      Map<String, String> paramsMap = new HashMap<>();
      // Clearing both tokens lets waiters in getAuthenticated see an empty token until a new one
      // arrives. It also means post sends an empty authToken with the login request.
      appLevel.setAuthToken("");
      appLevel.setMicroserviceAuthToken("");
      // SSO login sends the stored SSO token as the email with an empty password and group
      // "SSOTOKEN".
      if (sessionPrefs.getOrganisationBoolean("ssoEnabled", false)) {
         paramsMap.put("email", sessionPrefs.getSsoToken());
         paramsMap.put("password", "");
         paramsMap.put("group", "SSOTOKEN");
      } else {
         // With a saved login type, "otp" logs in by phone and any other type by email. Both send
         // the stored loginToken instead of a password.
         if (!TextUtils.isEmpty(sessionPrefs.getLoginType())) {
            if (sessionPrefs.getLoginType().equals("otp")) {
               paramsMap.put("group", "otp");
               paramsMap.put("phone", sessionPrefs.getPhone());
            } else {
               paramsMap.put("email", sessionPrefs.getEmail());
            }

            paramsMap.put("loginToken", sessionPrefs.getString("loginToken"));
         } else {
            // With no login type, the saved email and password are sent.
            paramsMap.put("email", credentials.get("email"));
            paramsMap.put("password", credentials.get("password"));
         }

         ssoEnabled = false;
      }

      paramsMap.put("app", "android");
      paramsMap.put("deviceId", Utility.getInstallId(appLevel.getApplicationContext()));
      paramsMap.put("model", appLevel.getDeviceModel());
      paramsMap.put("osversion", appLevel.getOsVersion());
      // pubId is sent only when the stored value is non-empty.
      if (sessionPrefs.getPubId().length() > 0) {
         paramsMap.put("pubId", sessionPrefs.getPubId());
      }

      try {
         // post adds orgId, userId, authToken, mobile, os and version to these parameters before
         // sending.
         loginResponse = post("login", paramsMap);
      } catch (IOException e) {
         e.printStackTrace();
      }

      try {
         // post returns null on 503, so that case also skips storing.
         if (loginResponse != null && loginResponse.getStatusCode() == 200) {
            JSONObject responseJson = new JSONObject(loginResponse.getBody());
            String userEmail = "";
            if (responseJson.has("userEmail")) {
               userEmail = responseJson.getString("userEmail");
            }

            // getString throws JSONException if "_id", "userId" or "authToken" is missing. The
            // exception reaches the caller after finally clears the flag, and values already set
            // stay set.
            appLevel.setId(responseJson.getString("_id"));
            appLevel.setUserId(responseJson.getString("userId"));
            appLevel.setAuthToken(responseJson.getString("authToken"));
            appLevel.setCommunityToken(responseJson.optString("communityToken"));
            appLevel.setMicroserviceAuthToken(responseJson.optString("microserviceAuthToken"));
            Log.d("ApiClient", "doLoginTask: " + userEmail);
            String autoLoginId;
            String autoUserId;
            String authToken;
            String autoPwd;
            // On both paths the stored phone comes from the response. SSO stores an empty password
            // and the ids just written to ApplicationLevel.
            if (ssoEnabled) {
               autoPwd = "";
               autoLoginId = responseJson.optString("phone", "");
               autoUserId = appLevel.getUserId();
               authToken = appLevel.getAuthToken();
            } else {
               autoPwd = credentials.get("password");
               autoLoginId = responseJson.optString("phone", "");
               autoUserId = responseJson.getString("userId");
               authToken = responseJson.getString("authToken");
            }

            sessionPrefs.saveLoginDetails(userEmail, autoPwd, autoLoginId, "", autoUserId, authToken);
         }
      } finally {
         // Always clears the flag, even when login fails or throws, so waiters do not poll
         // forever.
         loginInProgress = false;
      }
   }

   /**
    * Sends a form-urlencoded POST with the session parameters to a relative path or an absolute
    * URL. Returns null on 503 and resends once after re-login on a session timeout.
    */
   public static HttpResponse post(String urlPath, Map<String, String> args) throws IOException {
      ApplicationLevel appLevel = ApplicationLevel.getInstance();
      String baseReadApi = "https://reader.server.example/readerapi/";
      String currentUrl = urlPath;
      args.put("orgId", appLevel.getOrgId());
      args.put("userId", appLevel.getUserId());
      args.put("authToken", appLevel.getAuthToken());
      // Unlike the other fields, a caller-supplied "mobile" value is kept.
      if (!args.containsKey("mobile")) {
         args.put("mobile", "mobile");
      }

      args.put("os", "android");
      args.put("version", appLevel.getAppVersion());
      StringBuilder postData = new StringBuilder();

      // Entries with null values are skipped, and the body ends with a trailing "&".
      for (Entry<String, String> param : args.entrySet()) {
         if (param.getValue() != null && param.getValue() != null) {
            postData.append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue())).append("&");
         }
      }

      DebugLogger.logEvent("URL=======Params=== ", postData.toString());
      HttpsURLConnection connection = null;

      HttpResponse result;
      try {
         // Relative paths get the full base; unlike get, there is no "t/api/" shortening.
         if (!urlPath.startsWith("http")) {
            currentUrl = baseReadApi + urlPath;
         }

         DebugLogger.logEvent("URL=======", currentUrl);
         URL url = new URL(currentUrl);
         connection = (HttpsURLConnection)url.openConnection();
         connection.setConnectTimeout(connectTimeout);
         connection.setRequestMethod("POST");
         connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
         connection.setDoInput(true);
         connection.setDoOutput(true);
         // For absolute URLs only the default certificate verifier applies. Relative paths must
         // also match the base URL string.
         connection.setHostnameVerifier((hostname, session) -> (!urlPath.startsWith("http") ? "https://reader.server.example/readerapi/".contains(hostname) : true)
            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session));
         OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
         out.write(postData.toString());
         out.flush();
         // The body is written and flushed before getResponseCode, which completes the request.
         int responseCode = connection.getResponseCode();
         BufferedReader reader;
         if (responseCode == 200) {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
         } else if (responseCode == 503) {
            // Server is under maintenance
            showMaintenanceScreen();
            return null;
         } else {
            reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
         }

         String response = IOUtils.toString(reader);
         DebugLogger.logEvent("URL=======Response Code === ", responseCode + "");
         DebugLogger.logEvent("URL=======Response=== ", response);
         // Only an exact "Session time out" body triggers re-login; the retry is sent to the same
         // URL object.
         if ("Session time out".equals(response)) {
            // Log in again and resend the request once with the new auth token
            try {
               doLogin();
            } catch (JSONException e) {
               e.printStackTrace();
            }

            // Only authToken is refreshed here, while get also refreshes userId.
            args.put("authToken", appLevel.getAuthToken());
            StringBuilder retryPostData = new StringBuilder();

            for (Entry<String, String> param : args.entrySet()) {
               if (param.getValue() != null) {
                  retryPostData.append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue())).append("&");
               }
            }

            // The first connection is released before a new one is opened on the same URL.
            connection.disconnect();
            connection = (HttpsURLConnection)url.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;  charset=UTF-8");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setHostnameVerifier((hostname, session) -> "https://reader.server.example/readerapi/".contains(hostname)
               && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session));
            out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
            out.write(retryPostData.toString());
            out.flush();
            int retryResponseCode = connection.getResponseCode();
            // On 503 no reader is created, and the maintenance screen is shown below.
            reader = retryResponseCode == 200
               ? new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))
               : (
                  retryResponseCode == 503
                     ? null
                     : new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8))
               );
            // Any status except 503 returns the retry body with its code, without checking for
            // another timeout.
            if (retryResponseCode != 503) {
               String retryResponse = IOUtils.toString(reader);
               return new HttpResponse(retryResponse, retryResponseCode);
            }

            showMaintenanceScreen();
            return null;
         }

         result = new HttpResponse(response, responseCode);
      } finally {
         if (connection != null) {
            connection.disconnect();
         }

      }

      return result;
   }

   /**
    * Uploads one file plus text fields as multipart/form-data to a path under the base URL. There
    * is no 503 handling and no session-timeout retry.
    */
   public static HttpResponse uploadFile(String serverUrl, Map<String, String> metaData, byte[] fileBytes, String fileName, String contentType) throws IOException {
      ApplicationLevel appLevel = ApplicationLevel.getInstance();
      // Session parameters go in the query string rather than the body. "os" is not included here,
      // unlike in get and post.
      String urlPath = "https://reader.server.example/readerapi/" + serverUrl + "?orgId=" + URLEncoder.encode(appLevel.getOrgId()) + "&userId=" + URLEncoder.encode(appLevel.getUserId()) + "&authToken="
         + URLEncoder.encode(appLevel.getAuthToken()) + "&mobile=mobile&version=" + URLEncoder.encode(appLevel.getAppVersion());
      DebugLogger.logError("URL=======", urlPath);
      URL url = new URL(urlPath);
      HttpsURLConnection connection = null;

      HttpResponse result;
      try {
         connection = (HttpsURLConnection)url.openConnection();
         connection.setConnectTimeout(connectTimeout);
         connection.setUseCaches(false);
         connection.setDoOutput(true);
         connection.setHostnameVerifier((hostname, session) -> "https://reader.server.example/readerapi/".contains(hostname)
            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session));
         connection.setRequestMethod("POST");
         connection.setRequestProperty("Connection", "Keep-Alive");
         connection.setRequestProperty("Cache-Control", "no-cache");
         // The fixed boundary "*****" must match every delimiter written below.
         connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
         DataOutputStream request = new DataOutputStream(connection.getOutputStream());
         // The file part comes first, under the form field name "file". Header lines go through
         // writeBytes, which keeps only the low byte of each char.
         request.writeBytes("--" + "*****" + "\r\n");
         request.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + fileName + "\"\r\n");
         request.writeBytes("Content-Type:" + contentType + "\r\n");
         request.writeBytes("\r\n");
         request.write(fileBytes);
         request.writeBytes("\r\n");

         // Each metadata entry becomes its own text part, and its value is written as UTF-8 bytes.
         for (Entry<String, String> entry : metaData.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            request.writeBytes("--" + "*****" + "\r\n");
            request.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
            request.writeBytes("Content-Type: text/plain" + "\r\n");
            request.writeBytes("\r\n");
            request.write(value.getBytes(StandardCharsets.UTF_8));
            request.writeBytes("\r\n");
         }

         // The closing delimiter has a trailing "--"; the stream is closed before the response is
         // read.
         request.writeBytes("--" + "*****" + "--" + "\r\n");
         request.flush();
         request.close();
         int responseCode = connection.getResponseCode();
         BufferedReader reader;
         if (responseCode == 200) {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
         } else {
            reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
         }

         String response = IOUtils.toString(reader);
         result = new HttpResponse(response, responseCode);
      } finally {
         if (connection != null) {
            connection.disconnect();
         }

      }

      return result;
   }

   /**
    * Opens the maintenance activity from the application context.
    */
   private static void showMaintenanceScreen() {
      Context context = ApplicationLevel.getInstance().getApplicationContext();
      Intent intent = new Intent(context, AppMaintenanceActivity.class);
      // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK
      // removes the existing task so only the maintenance screen remains.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      context.startActivity(intent);
   }

   // The names other screens call the requests above by.

   public static HttpResponse postRequest(String urlPath, Map<String, String> args) throws IOException {
      // Same behaviour as post, including the 503 null result and the single re-login retry.
      return post(urlPath, args);
   }

   public static HttpResponse getRequest(String urlPath, Map<String, String> args) throws IOException {
      return get(urlPath, args);
   }

   public static HttpResponse fetch(String urlPath, Map<String, String> args, boolean checkAuthenticated) throws IOException {
      // Goes through getAuthenticated, so it may wait for or start a login before the GET.
      return getAuthenticated(urlPath, args, checkAuthenticated);
   }

   public static HttpResponse upload(String serverUrl, Map<String, String> metaData, byte[] fileBytes, String fileName,
         String contentType) throws IOException {
      // upload and postMultipart both delegate to uploadFile with the same arguments.
      return uploadFile(serverUrl, metaData, fileBytes, fileName, contentType);
   }

   public static HttpResponse postMultipart(String serverUrl, Map<String, String> metaData, byte[] fileBytes,
         String fileName, String contentType) throws IOException {
      return uploadFile(serverUrl, metaData, fileBytes, fileName, contentType);
   }
}
