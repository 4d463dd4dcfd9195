/*
 * Sends a logout request for a device token to the app's API and reports the outcome through the
 * shared EventLogger. The constructor takes the scheme, authority and base path from ServerConfig,
 * the device id from DeviceInfo, and the version name for the user agent. logOut posts these as a
 * form, parses the reply as JSON and returns whether its worked flag was true. It leaves a reason
 * in lastError, which getLastError exposes. Failures inside logOut are logged through
 * logException, with the method name read from a local probe class's enclosing method.
 */
package com.velbetra.ilos.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import util.json.JsonMap;

import com.velbetra.ilos.tools.ServerConfig;
import com.velbetra.ilos.uploader.DeviceInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public final class LogoutClient {

    private String scheme;
    private String host;
    private String basePath;
    private Boolean fastTimeout;
    /**
     * The constructor resets this to the bare prefix and appends the package's version name
     * directly after the V.
     */
    private String userAgent = "";
    private String appName = null;
    private String appVersion = null;
    private String deviceId = null;

    private EventLogger logger;

    private String deviceToken = null;
    /**
     * Raw reply text from the last logOut, with its lines joined without separators.
     */
    private String responseBody = "";
    /**
     * Holds a fixed step name, the timeout text, or the server's failReason, depending on where
     * the last logOut stopped.
     */
    private String lastError = "";

    /**
     * fastTimeout picks 1-second rather than 10-second connect and read limits in logOut.
     */
    public LogoutClient(String deviceToken, boolean fastTimeout, Context context) {
        logger = EventLogger.getInstance();
        this.deviceToken = deviceToken;
        this.fastTimeout = fastTimeout;

        // Each ServerConfig getter is called with false. Together with basePath, the results build
        // the logout URL.
        this.scheme = ServerConfig.getScheme(false);
        this.host = ServerConfig.getAuthority(false);
        this.basePath = ServerConfig.getApiBasePath(false);

        // Process deviceId
        DeviceInfo deviceInfo = DeviceInfo.of(context);
        this.deviceId = deviceInfo.deviceId;

        // Process appName, appVersion
        this.appName = "ILOS_APP_Android";
        this.userAgent = "ILOS_APP_Android V";
        // If the package is not found, userAgent keeps the bare prefix and appVersion stays null.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.userAgent+=pInfo.versionName;
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            try {
                // Any exception from building the name or from logging is caught and dropped, so
                // construction still completes.
                logger.logException(e, new InitProbe(this).getClass().getEnclosingMethod().getName(), this.getClass().getSimpleName());
            } catch (Exception er) {
            }
        }

    }

    /**
     * Returns true only when the server's parsed reply has worked set to true; any other return is
     * false. An Informational record goes to the logger before the request. A second record goes
     * after a parseable reply, and both carry the same random logoutUUID so they can be matched.
     */
    public boolean logOut() {
        // Hold no state; each is created only for a method-name lookup.
        final class TimeoutProbe{
            TimeoutProbe(LogoutClient logoutClient) {
            }
        }
        final class IoProbe{
            IoProbe(LogoutClient logoutClient) {
            }
        }
        final class ResponseProbe{
            ResponseProbe(LogoutClient logoutClient) {
            }
        }
        final class MalformedUrlProbe{
            MalformedUrlProbe(LogoutClient logoutClient) {
            }
        }
        final class ProtocolProbe{
            ProtocolProbe(LogoutClient logoutClient) {
            }
        }
        final class IoExceptionProbe{
            IoExceptionProbe(LogoutClient logoutClient) {
            }
        }
        final class UriProbe{
            UriProbe(LogoutClient logoutClient) {
            }
        }

        boolean logoutGood = false;
        final UUID uuid = UUID.randomUUID();
        JsonMap jsonObject = new JsonMap();
        jsonObject.put("class", "IlosLogout");
        jsonObject.put("calledFrom", "logOut");
        jsonObject.put("severity", "Informational");
        jsonObject.put("deviceToken", this.deviceToken);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("logoutUUID", uuid.toString());
        logger.enqueue(jsonObject);
        try {
            // basePath is joined without adding a separator.
            String postURL = this.basePath + "logout/deviceToken";

            String params = null;
            String method = "POST";

            // Each value is URL-encoded as UTF-8. deviceName joins manufacturer and model with a
            // space, so manufacturer M and model X1 are sent as M+X1.
            params = "token=" + URLEncoder.encode(this.deviceToken, "UTF-8")
                    + "&deviceId=" + URLEncoder.encode(this.deviceId, "UTF-8")
                    + "&deviceOS=" + URLEncoder.encode("android", "UTF-8")
                    + "&deviceType=" + URLEncoder.encode("UNKNOWN", "UTF-8")
                    + "&deviceName=" + URLEncoder.encode(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, "UTF-8")
                    + "&appName=" + URLEncoder.encode(this.appName, "UTF-8")
                    + "&appVersion=" + URLEncoder.encode(this.appVersion, "UTF-8");

            // The query argument is null, so the form travels in the request body rather than the
            // URL.
            final URL url = new URI(this.scheme, this.host, postURL, null, "").toURL();
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setDoOutput(true);
            // A redirect is not followed, so the redirect's own reply is what gets read and
            // parsed. An error status makes getInputStream throw, and that is handled as an
            // IOException below.
            httpConnection.setInstanceFollowRedirects(false);
            httpConnection.setRequestMethod(method);
            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConnection.setRequestProperty("User-Agent", this.userAgent);
            if (this.fastTimeout) {
                httpConnection.setConnectTimeout(1000);
                httpConnection.setReadTimeout(1000);
            } else {
                httpConnection.setConnectTimeout(10000);
                httpConnection.setReadTimeout(10000);
            }

            try {
                OutputStream os = httpConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(params);
                // Closing the writer flushes the encoded form into the request body before the
                // reply is requested.
                writer.close();
                os.close();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(httpConnection.getInputStream()));

                String serverLine;
                this.responseBody = "";

                serverLine = in.readLine();

                this.responseBody += serverLine;
                while (serverLine != null) {
                    serverLine = in.readLine();

                    if (serverLine != null) {
                        this.responseBody += serverLine;
                    }
                }
                in.close();
            } catch (SocketTimeoutException ste) {
                // This handler must come before the IOException handler, because
                // SocketTimeoutException extends IOException. A timeout on the write or the read
                // returns here, without queuing the outcome record.
                this.lastError = "Timeout logging out";
                try {
                    // The local class's enclosing method is logOut, so "logOut" is passed as
                    // calledFrom. The other probes in this method work the same way.
                    logger.logException(ste, new TimeoutProbe(this).getClass().getEnclosingMethod().getName(), this.getClass().getSimpleName());
                } catch (Exception er) {
                }
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                this.lastError = "IOException";
                try {
                    logger.logException(e, new IoProbe(this).getClass().getEnclosingMethod().getName(), this.getClass().getSimpleName());
                } catch (Exception er) {
                }
                return false;
            } finally {
                // Also closes the request and reply streams when writing or reading failed.
                httpConnection.disconnect();
            }

            // got a response, now see if it worked
            JsonMap logoutObj = new JsonMap();
            // The outcome record is queued only once the reply has parsed. Timeouts and I/O errors
            // leave only the first record.
            logoutObj.put("class", "IlosLogout");
            logoutObj.put("calledFrom", "logOut");
            logoutObj.put("deviceToken", this.deviceToken);
            logoutObj.put("deviceId", this.deviceId);
            logoutObj.put("logoutUUID", uuid.toString());

            JsonMap responseObj;
            String badResponseReason = "Server response invalid";
            try {
                // If building a JsonMap from the reply throws, the call ends with "Server response
                // invalid".
                responseObj = new JsonMap(this.responseBody);
            } catch (Exception e) {
                this.lastError = badResponseReason;
                try {
                    logger.logException(e, new ResponseProbe(this).getClass().getEnclosingMethod().getName(), this.getClass().getSimpleName());
                } catch (Exception er) {
                }
                return false;
            }
            String failReason = null;
            // lastError is overwritten only when the reply has a failReason; otherwise it keeps
            // its earlier value, even on success.
            if (responseObj.has("failReason")) {
                failReason = responseObj.optString("failReason");
                this.lastError = failReason;
            }
            // A reply without worked counts as failed. For example, {"failReason":"x"} returns
            // false and leaves "x" in lastError.
            Boolean worked = false;
            if (responseObj.has("worked")) {
                worked = responseObj.optBoolean("worked");
            }

            logoutObj.put("worked", worked);
            if (worked) {
                logoutObj.put("severity", "Informational");
                logger.enqueue(logoutObj);
                return true;
            } else {
                logoutObj.put("severity", "Error");
                logoutObj.put("failReason", this.lastError);
                logger.enqueue(logoutObj);
                // The record above carries lastError as it was. lastError is then replaced with
                // optString's result for the key, which may differ when the reply had no
                // failReason.
                this.lastError = responseObj.optString("failReason");
                return false;
            }

        } catch (MalformedURLException e) {
            // MalformedURLException and ProtocolException come before IOException because both
            // extend it. These outer handlers cover URL building, setRequestMethod and opening the
            // connection, and then fall through to the final return.
            e.printStackTrace();
            this.lastError = "MalformedURLException";
            try {
                logger.logException(e, new MalformedUrlProbe(this).getClass().getEnclosingMethod().getName(), this.getClass().getSimpleName());
            } catch (Exception er) {
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            this.lastError = "ProtocolException";
            try {
                logger.logException(e, new ProtocolProbe(this).getClass().getEnclosingMethod().getName(), this.getClass().getSimpleName());
            } catch (Exception er) {
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.lastError = "IOException";
            try {
                logger.logException(e, new IoExceptionProbe(this).getClass().getEnclosingMethod().getName(), this.getClass().getSimpleName());
            } catch (Exception er) {
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            this.lastError = "URISyntaxException";
            try {
                logger.logException(e, new UriProbe(this).getClass().getEnclosingMethod().getName(), this.getClass().getSimpleName());
            } catch (Exception er) {
            }
        }

        // Reached only from the outer handlers. logoutGood is never changed, so this returns
        // false.
        return logoutGood;
    }

    /**
     * Holds the reason left by the latest logOut that set one.
     */
    public String getLastError() {
        return this.lastError;
    }

}
