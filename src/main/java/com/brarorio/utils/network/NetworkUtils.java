/*
 * Sends the app's GET, DELETE, POST, PUT and multipart upload requests through Apache HttpClient,
 * and adds static helpers for connectivity checks, query-string parsing and HttpURLConnection
 * downloads. The GET, DELETE, POST and PUT methods each check connectivity, build a request with
 * the getHeaderDuang headers, a token header and a Cookie header read from the "sessionId"
 * preference, and run it on a fresh client from getHttpClient. After the response they call
 * getSessionId, which writes the client's cookies back into that preference, so each request
 * replays the cookies saved by an earlier one. synCookies copies the same preference into the
 * WebView CookieManager. Static maps keyed by URL hold download sizes, progress and ProgressUpdate
 * listeners for the file download.
 */
package com.brarorio.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.brarorio.brarorio.api.ApiConstants;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.http.request.EtResponse;
import com.brarorio.log.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {
    private static final String TAG = NetworkUtils.class.getSimpleName();
    /**
     * getHttpClient uses this for the connect, socket-read and connection-manager wait timeouts,
     * so each wait allows 60000 ms, which is 60 seconds.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS = 60000;
    public static final String GET_APPEND_TYPE = "?type=";
    public static final String GET_APPEND_INFO = "&info=";
    /**
     * Generated once when the class loads, so every multipart upload in the process shares this
     * boundary; sendFileByPost puts it both in the Content-Type header and in the body delimiters.
     */
    private static String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
    /**
     * A part opens with PREFIX + BOUNDARY + LINE_END, and the body closes with PREFIX + BOUNDARY +
     * PREFIX + LINE_END.
     */
    private static String PREFIX = "--", LINE_END = "\r\n";
    private static String CONTENT_TYPE = "application/json";
    private static String CHARSET = "UTF-8";
    public static String CON_TYPE = "Content-Type";
    /**
     * POST and PUT label their string bodies with this value, so they declare them as
     * application/json.
     */
    public static String CONTENT_TYPE_HEADER = CONTENT_TYPE;
    public static String CONTENT_DISPOSITION = "Content-Disposition: form-data; name=\"updata\"; filename=\"";
    public static String CONTENT_TYPE_BODY = "Content-Type: application/octet-stream; charset="
            + CHARSET + LINE_END;

    /**
     * %1$s takes the part's media type; with contentType image/jpeg the line becomes Content-Type:
     * image/jpeg; charset=UTF-8 followed by CRLF.
     */
    public static String CONTENT_TYPE_BODY_FORMAT = "Content-Type: %1$s; charset="
            + CHARSET + LINE_END;
    /**
     * %1$s takes the form field name, and the caller appends the file name and closing quote;
     * field file and name a.jpg give Content-Disposition: form-data; name="file";
     * filename="a.jpg".
     */
    public static String CONTENT_DISPOSITION_FORMAT = "Content-Disposition: form-data; name=\"%1$s\"; filename=\"";
    public static String CONNECTION = "connection";
    public static String KEEP_ALIVE = "keep-alive";
    /**
     * Header name used as it stands, paired with the CHARSET value on POST, PUT and multipart
     * requests.
     */
    public static String CHARSERT = "Charsert";
    public static String CONTENT_TYPE_IMAGE = "image/jpeg";

    /**
     * Header name under which GET, DELETE, POST and PUT send the current user's token id, or an
     * empty value when there is no user.
     */
    private static String TOKEN = "token";
    /**
     * Http请求的公用HttpClient
     *
     * @return
     */
    private HttpClient getHttpClient() {
        // 创建 HttpParams 以用来设置 HTTP 参数
        HttpClient client;
        HttpParams httpParams;
        // A new DefaultHttpClient is created on every call, so each request gets its own
        // connection manager and empty cookie store; callers shut that manager down in their
        // finally blocks.
        client = new DefaultHttpClient();
        // 设置连接超时和 Socket 超时
        httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_REQUEST_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpParams, HTTP_REQUEST_TIMEOUT_MS);
        ConnManagerParams.setTimeout(httpParams, HTTP_REQUEST_TIMEOUT_MS);
        return client;
    }

    /**
     * 判断网络是否连接
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns true only when an active network exists and reports isAvailable; with no active
        // network the result is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null ? networkInfo.isAvailable() : false;
    }

    /**
     * 判断是否是wifi连接
     *
     * @param context
     * @return
     */
    public static boolean isWIFIConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Queries the Wi-Fi network by type whether or not it is the active one; a null
        // NetworkInfo gives false.
        NetworkInfo mWiFiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWiFiNetworkInfo != null ? mWiFiNetworkInfo.isAvailable() : false;
    }

    /**
     * 判断手机网络数据是否打开
     *
     * @return
     */
    public static boolean isMOBILEConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Queries the mobile data network by type whether or not it is active; a null NetworkInfo
        // gives false.
        NetworkInfo mobNetInfoActivity = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobNetInfoActivity != null ? mobNetInfoActivity.isAvailable() : false;
    }

    public static String getNetworkType(Context context){
        // Wi-Fi is checked first, so a device with both Wi-Fi and mobile available reports WIFI;
        // when neither is available the result is UNKNOWN.
        if(isWIFIConnected(context)){
            return "WIFI";
        }else if(isMOBILEConnected(context)){
            return "MOBILE";
        }else{
            return "UNKNOWN";
        }
    }

    /**
     * Performs a GET and returns an EtResponse holding the status code and body text. It returns
     * null only when no network is available or address is null. An exception during the request
     * is logged, and the partly filled EtResponse is still returned, so callers must inspect the
     * code and body rather than test for null.
     */
    public EtResponse getEtString(Context context, String address) {
        Log.d(TAG, "get address-------" + address);
        if (!isNetworkConnected(context)) {
            Log.w(TAG, "no avaliable network, stop trying to send the message");
            return null;
        }

        if (address == null) {
            return null;
        }

        EtResponse response = new EtResponse();
        HttpGet httpRequest = null;
        HttpClient httpClient = null;
        HttpResponse httpResponse = null;
        String url1 = address;
        try {
            try {

                // encodeUrl URL-encodes each query value before the request is built; on an
                // encoding failure it hands back the raw address.
                url1 = encodeUrl(address);

                httpRequest = new HttpGet(url1);
                // setHeaders replaces every header on the request, so the common set must be
                // applied before the token and Cookie headers are added, or those would be wiped.
                httpRequest.setHeaders(getHeaderDuang());
                User user = UserManager.getInstance().getUser();
                if(user != null){
                    // addHeader appends the token beside the common headers; when no user is set,
                    // the header is still sent with an empty value.
                    httpRequest.addHeader(TOKEN,user.getTokenId());
                }else {
                    httpRequest.addHeader(TOKEN,"");
                }

                // The cookie string that getSessionId saved after an earlier request is sent by
                // hand as the Cookie header, because the client built below starts with an empty
                // cookie store.
                String sessionId = PrefsUtils.getString(AppUtils.getAppContext(),"sessionId");
                httpRequest.setHeader("Cookie",sessionId);
                httpClient = getHttpClient();
                httpResponse = httpClient.execute(httpRequest);

                int code = httpResponse.getStatusLine().getStatusCode();
                response.setResponseCode(code);
                MLog.d(TAG,"url="+url1+",response code="+code);
                // This must run after execute, so the client's cookie store already holds any
                // cookies set by this response; it overwrites the saved sessionId only when there
                // are some.
                getSessionId(httpClient);

                HttpEntity resEntity = httpResponse.getEntity();
                // EntityUtils.toString reads the entire body into one string, decoding it with the
                // charset the response declares.
                String respStr = EntityUtils.toString(resEntity);
                response.setResponseBody(respStr);
            } catch (Exception e) {
                // Failures in encoding, execute or body reading end here, and the response keeps
                // whatever was already set; for example, a failed body read leaves a status code
                // with no body.
                Log.e(TAG, "failed to get the info: " + url1);
            }
        } finally {

            // httpClient is null here only when the failure came before getHttpClient ran;
            // otherwise the per-request connection manager is shut down to release its
            // connections.
            if( httpClient != null ) {
                try {
                    httpClient.getConnectionManager().closeExpiredConnections();
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }


    /**
     * Follows the same flow and return rules as getEtString but sends a DELETE, and the address is
     * used as given without passing through encodeUrl.
     */
    public EtResponse deleteEtString(Context context, String address) {
        Log.d(TAG, "get address-------" + address);
        if (!isNetworkConnected(context)) {
            Log.w(TAG, "no avaliable network, stop trying to send the message");
            return null;
        }

        if (address == null) {
            return null;
        }

        EtResponse response = new EtResponse();
        HttpDelete httpRequest = null;
        HttpClient httpClient = null;
        HttpResponse httpResponse = null;
        try {
            try {
                httpRequest = new HttpDelete(address);
                httpRequest.setHeaders(getHeaderDuang());
                User user = UserManager.getInstance().getUser();
                if(user != null){
                    httpRequest.addHeader(TOKEN,user.getTokenId());
                }else {
                    httpRequest.addHeader(TOKEN,"");
                }

                String sessionId = PrefsUtils.getString(AppUtils.getAppContext(),"sessionId");
                httpRequest.setHeader("Cookie",sessionId);
                httpClient = getHttpClient();
                httpResponse = httpClient.execute(httpRequest);
                int code = httpResponse.getStatusLine().getStatusCode();
                response.setResponseCode(code);
                MLog.d(TAG,"url="+address+",response code="+code);
                getSessionId(httpClient);
                HttpEntity resEntity = httpResponse.getEntity();
                String respStr = EntityUtils.toString(resEntity);
                response.setResponseBody(respStr);
            } catch (Exception e) {
                Log.e(TAG, "failed to get the info: " + address);
            }
        } finally {
            if( httpClient != null ) {
                try {
                    httpClient.getConnectionManager().closeExpiredConnections();
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    /**
     * Sends sendString as a UTF-8 body labelled with the JSON content type and returns the status
     * and body in an EtResponse. It returns null when offline or when address is null; an
     * exception is printed, and the EtResponse is returned with whatever was set before the
     * failure.
     */
    public EtResponse postEtString(Context context, String address, String sendString) {
        if (!isNetworkConnected(context)) {
            Log.w(TAG, "no avaliable network, stop trying to send the message");
            return null;
        }

        if (address == null) {
            return null;
        }

        EtResponse response = new EtResponse();

        HttpPost httpPost = null;
        HttpClient httpClient = null;
        HttpResponse httpResponse = null;

        HttpEntity resEntity = null;
        try {
            try {
                httpPost = new HttpPost(address);
                httpPost.setHeaders(getHeaderDuang());
                // These setHeader calls come after setHeaders, so they add to the common set
                // instead of being replaced by it.
                httpPost.setHeader(CON_TYPE, CONTENT_TYPE_HEADER);
                httpPost.setHeader(CONNECTION, KEEP_ALIVE);
                httpPost.setHeader(CHARSERT, CHARSET);

                User user = UserManager.getInstance().getUser();
                if(user != null){
                    httpPost.addHeader(TOKEN,user.getTokenId());
                }else {
                    httpPost.addHeader(TOKEN,"");
                }

                String sessionId = PrefsUtils.getString(AppUtils.getAppContext(),"sessionId");
                httpPost.setHeader("Cookie",sessionId);
                // The body bytes are encoded as UTF-8, which matches the CHARSET value sent in the
                // Charsert header.
                StringEntity stringEntity = new StringEntity(sendString, "UTF-8");
                httpPost.setEntity(stringEntity);
                httpClient = getHttpClient();
                httpResponse = httpClient.execute(httpPost);

                if (httpResponse != null) {
                    int code = httpResponse.getStatusLine().getStatusCode();
                    response.setResponseCode(code);
                    MLog.d(TAG,"url="+address+",response code="+code);
                    // Saves any cookies from this response, so the next request sends them in its
                    // Cookie header.
                    getSessionId(httpClient);
                    resEntity = httpResponse.getEntity();
                    String respStr = EntityUtils.toString(resEntity);
                    response.setResponseBody(respStr);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if( httpClient != null ) {
                try {
                    // The connection manager is null-checked before its expired connections are
                    // closed and it is shut down.
                    ClientConnectionManager conn = httpClient.getConnectionManager();
                    if( conn != null ) {
                        conn.closeExpiredConnections();
                        conn.shutdown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }


    /**
     * Uses the same header, body and cookie sequence as postEtString, with the same return rules,
     * but sends the request as a PUT.
     */
    public EtResponse putEtString(Context context, String address, String sendString) {
        if (!isNetworkConnected(context)) {
            Log.w(TAG, "no avaliable network, stop trying to send the message");
            return null;
        }

        if (address == null) {
            return null;
        }

        EtResponse response = new EtResponse();

        HttpPut httpPut = null;
        HttpClient httpClient = null;
        HttpResponse httpResponse = null;
        HttpEntity resEntity = null;
        try {
            try {
                httpPut = new HttpPut(address);

                httpPut.setHeaders(getHeaderDuang());
                httpPut.setHeader(CON_TYPE, CONTENT_TYPE_HEADER);
                httpPut.setHeader(CONNECTION, KEEP_ALIVE);
                httpPut.setHeader(CHARSERT, CHARSET);

                User user = UserManager.getInstance().getUser();
                if(user != null){
                    httpPut.addHeader(TOKEN,user.getTokenId());
                }else {
                    httpPut.addHeader(TOKEN,"");
                }

                String sessionId = PrefsUtils.getString(AppUtils.getAppContext(),"sessionId");
                httpPut.setHeader("Cookie",sessionId);

                StringEntity stringEntity = new StringEntity(sendString, "UTF-8");
                httpPut.setEntity(stringEntity);
                httpClient = getHttpClient();
                httpResponse = httpClient.execute(httpPut);

                if (httpResponse != null) {
                    int code = httpResponse.getStatusLine().getStatusCode();
                    response.setResponseCode(code);
                    MLog.d(TAG,"url="+address+",response code="+code);
                    getSessionId(httpClient);
                    resEntity = httpResponse.getEntity();
                    String respStr = EntityUtils.toString(resEntity);
                    response.setResponseBody(respStr);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if( httpClient != null ) {
                try {
                    ClientConnectionManager conn = httpClient.getConnectionManager();
                    if( conn != null ) {
                        conn.closeExpiredConnections();
                        conn.shutdown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }


    /**
     * 向服务器发送数据
     *
     * @param context
     * @param address
     * @param contentType
     * @param fieldName
     * @param fileName
     * @param mainbody
     * @return
     */
    public byte[] sendFileByPost(Context context, String address, String contentType, String fieldName, String fileName, byte[] mainbody) {
        if (!isNetworkConnected(context) ) {
            Log.w(TAG, "no avaliable network, stop trying to send the message");
            return null;
        }

        if (address == null) {
            return null;
        }
        // A null body is sent as an empty file part rather than being rejected.
        if(mainbody == null){
            mainbody = new byte[0];
        }

        // This stays null unless the server answers 200, so a null return covers being offline, a
        // null address, a non-200 status and any exception alike.
        byte[] byteResp = null;

        HttpPost httpPost = null;
        ByteArrayEntity byteArrayEntity = null;
        HttpClient httpClient = null;
        HttpResponse httpResponse = null;
        HttpEntity httpEntity = null;
        try {
            try {
                httpPost = new HttpPost(address);
                // This request carries neither the getHeaderDuang headers nor the token or Cookie
                // header, and getSessionId is not called afterwards.
                httpPost.setHeader(CON_TYPE, "multipart/form-data; boundary=" + BOUNDARY);
                httpPost.setHeader(CONNECTION, KEEP_ALIVE);
                httpPost.setHeader(CHARSERT, CHARSET);

                // The whole multipart body is built in memory in this growing buffer before
                // anything is sent.
                ByteArrayBuffer buffer = new ByteArrayBuffer(0);


                StringBuilder sb = new StringBuilder();
                sb.append(String.format(CONTENT_DISPOSITION_FORMAT, fieldName));
                sb.append(fileName).append("\"").append(LINE_END);
                // The part header is --BOUNDARY CRLF, the Content-Disposition line ending in CRLF,
                // then the Content-Type line ending in CRLF, plus one more CRLF that leaves a
                // blank line before the raw file bytes.
                String res =   PREFIX + BOUNDARY + LINE_END + sb.toString()
                        + String.format(CONTENT_TYPE_BODY_FORMAT, contentType) + LINE_END;
                // getBytes without a charset uses the platform default, which is UTF-8 on Android,
                // so a non-ASCII file name is sent in UTF-8.
                byte[] bin1 = res.getBytes();
                buffer.append(bin1, 0, bin1.length);
                buffer.append(mainbody, 0, mainbody.length);
                // The CRLF after the file bytes separates them from the closing delimiter, which
                // ends the body's single part.
                byte[] bin2 = LINE_END.getBytes();
                buffer.append(bin2, 0, bin2.length);
                byte[] endData = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                buffer.append(endData, 0, endData.length);
                byteArrayEntity = new ByteArrayEntity(buffer.toByteArray());

                httpPost.setEntity(byteArrayEntity);
                httpClient = getHttpClient();
                httpResponse = httpClient.execute(httpPost);
                if (httpResponse != null) {
                    int code = httpResponse.getStatusLine().getStatusCode();
                    if (200 == code) {
                        //正确返回
                        httpEntity = httpResponse.getEntity();
                        // The raw response bytes are returned; the UTF-8 decode below serves only
                        // the log line.
                        byteResp = EntityUtils.toByteArray(httpEntity);
                        String respStr = new String(byteResp,"UTF-8");
                        Log.d(TAG,"response str="+respStr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if( httpClient != null ) {
                try {
                    ClientConnectionManager conn = httpClient.getConnectionManager();
                    if( conn != null ) {
                        conn.closeExpiredConnections();
                        conn.shutdown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return byteResp;
    }


    // < url 与 下载文件大小映射
    private static HashMap<String, Integer> sDirectDownloadMap = new HashMap<String, Integer>();
    // < url 与 下载完成文件大小映射
    private static HashMap<String, Integer> sDirectDownloadProgressMap = new HashMap<String, Integer>();
    /**
     * Holds the listener for each URL, registered through setDirectDownloadCallback and looked up
     * by the file-download overload; this class never removes entries.
     */
    private static HashMap<String, ProgressUpdate> sDirectDownloadListeners = new HashMap<String, ProgressUpdate>();

    /**
     * Returns the map object itself, so any change the caller makes alters the shared download
     * state.
     */
    public static Map<String, Integer> getDownloadMap() {
        return sDirectDownloadMap;
    }

    /**
     * Copies the URLs whose file download has recorded a size; an empty map gives an empty list,
     * not null.
     */
    public static List<String> getDownloadList() {
        List<String> lists = new ArrayList<String>();
        if (sDirectDownloadMap.size() > 0) {
            Set<String> keySet = sDirectDownloadMap.keySet();
            Iterator<String> keys = keySet.iterator();
            while (keys.hasNext()) {
                lists.add(keys.next());
            }
        }
        return lists;
    }

    /**
     * An unknown URL gives 0, while a URL whose server sent no Content-Length is stored, and
     * returned, as -1.
     */
    public static int getDirectDownloadSize(String url) {
        Integer size = sDirectDownloadMap.get(url);
        return size == null ? 0 : size;
    }

    /**
     * Bytes written so far for url, or 0 if none; this is updated only when the server reported a
     * length.
     */
    public static int getDirectDownloadCompleted(String url) {
        Integer completed = sDirectDownloadProgressMap.get(url);
        return completed == null ? 0 : completed;
    }

    /**
     * Register before calling download(urlPath, downloadFile), because that method reads the
     * listener once before its read loop and a running download does not see a later registration.
     */
    public static void setDirectDownloadCallback(String url, ProgressUpdate listener) {
        sDirectDownloadListeners.put(url, listener);
    }


    /**
     * Saves urlPath into downloadFile and returns false only on a malformed URL or an I/O error.
     * Both download overloads are static synchronized, so they share the class lock and only one
     * download runs at a time.
     */
    public static synchronized boolean download(String urlPath, String downloadFile) {
        boolean success = true;
        try {
            URL url = new URL(urlPath);
            // 下载函数
            File file = new File(downloadFile);
            if (!file.exists()) {
                file.createNewFile();
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(300000);
            conn.setReadTimeout(300000);
            conn.connect();
            InputStream is = conn.getInputStream();
            int length = conn.getContentLength();

            //here add check if already downloaded full file
            if (file.length() == length){
                is.close();
                conn.disconnect();
                return success;
            }

            // The size is recorded before the read loop, so getDirectDownloadSize already reports
            // it while bytes are still arriving.
            sDirectDownloadMap.put(urlPath, length);
            // Each read takes up to 512 * 1024 = 524288 bytes.
            byte[] temp = new byte[512 * 1024];
            int i = 0;
            int completedSize = 0;
            // FileOutputStream truncates the file, so a partial earlier download is rewritten from
            // the start rather than resumed.
            OutputStream os = new FileOutputStream(file);
            // Progress is stored and reported only when the length is known; with -1 the bytes are
            // copied without touching the progress map or the listener.
            if (-1 != length) {
                ProgressUpdate listener = sDirectDownloadListeners
                        .get(urlPath);
                // read returns -1 at the end of the stream, which the > 0 test treats as the end
                // of the loop.
                while ((i = is.read(temp)) > 0) {
                    os.write(temp, 0, i);
                    completedSize += i;
                    sDirectDownloadProgressMap.put(urlPath, completedSize);

                    if (null != listener) {
                        listener.updateProgress(urlPath, length, completedSize);
                    }
                }

                if (null != listener) {
                    listener.endDownload();
                }
            } else {
                while ((i = is.read(temp)) > 0) {
                    os.write(temp, 0, i);
                }
            }
            is.close();
            os.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            success = false;
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Reads urlPath fully into memory and returns the bytes. It returns null on a malformed URL,
     * on an I/O error, or when the server sends no Content-Length. preDownload receives the
     * length, which may be -1, and the 512-byte chunk size before any read.
     */
    public static synchronized byte[] download(String urlPath, ProgressUpdate progressUpdate) {
        byte[] imgData = null;
        URL myFileUrl;
        try {
            myFileUrl = new URL(urlPath);

        } catch (MalformedURLException e1) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(300000);
            conn.setReadTimeout(300000);
            conn.connect();
            InputStream is = conn.getInputStream();
            int length = conn.getContentLength();
            byte[] temp = new byte[512]; //each time read up to 512 bytes

            if (progressUpdate != null)
                progressUpdate.preDownload(length, temp.length);
            if (-1 != length) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int i = 0;
                int completedSize = 0;
                // Each chunk reports the running total; if every read fills the buffer, a
                // 2000-byte body reports 512, 1024, 1536 and 2000.
                while ((i = is.read(temp)) != -1) {
                    output.write(temp, 0, i);
                    completedSize += i;

                    if (null != progressUpdate) {
                        progressUpdate.updateProgress(urlPath, length, completedSize);
                    }
                }

                imgData = output.toByteArray();
                // toByteArray never yields null, so endDownload runs whenever a listener was given
                // and the whole body has been read.
                if (progressUpdate != null && imgData != null)
                    progressUpdate.endDownload();


                output.close();
                is.close();
                conn.disconnect();
            }


        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
            e.printStackTrace();
            imgData = null;
        }
        return imgData;
    }

    /**
     * Splits a query string on & and then on =, keeping only pieces with a non-empty key. The
     * piece a= yields the value "", while a=b=c is dropped because it splits into three parts.
     * Null input gives null.
     */
    public static ArrayList<NameValuePair> httpParam2NameValuePair(String param) {
        if (param == null)
            return null;
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        try {
            String[] arrStr = param.split("&");
            for (int i = 0; i < arrStr.length; i++) {
                // Pieces without = are skipped, and so is a lone =, which has a length of 1.
                if (!arrStr[i].contains("=") || arrStr[i].length() <= 1)
                    continue;
                String[] arrKeyValue = arrStr[i].split("=");
                if (arrKeyValue.length <= 0)
                    continue;
                if (arrKeyValue[0].length() <= 0)
                    continue;
                if (arrKeyValue.length == 1) {
                    list.add(new BasicNameValuePair(arrKeyValue[0], ""));
                } else if (arrKeyValue.length == 2) {
                    list.add(new BasicNameValuePair(arrKeyValue[0],
                            arrKeyValue[1]));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Joins pairs back as name=value separated by &, without any encoding; a null or empty list
     * gives "", and a null value becomes the text null.
     */
    public static String getParamsStrFromPairList(ArrayList<NameValuePair> lResult) {
        String ret = "";
        if (lResult == null ||lResult.size() <= 0) return ret;
        for (NameValuePair p : lResult) {
            if (ret.length() < 1) {
                ret = p.getName() +"="+ p.getValue();
            } else {
                ret += "&" + p.getName() +"=" + p.getValue();
            }
        }
        return ret;
    }

    /**
     * get the value of key from a params string such as a=b&c=d&e=f...
     *
     * @param request
     * @param key
     * @return
     */
    public static String getValueFormHttpParams(String request, String key) {
        if (request == null)
            return null;

        String ret = null;
        try {
            String[] arrStr = request.split("&");
            for (int i = 0; i < arrStr.length; i++) {
                if (!arrStr[i].contains("=") || arrStr[i].length() <= 1)
                    continue;
                String[] arrKeyValue = arrStr[i].split("=");
                if (arrKeyValue.length <= 0)
                    continue;
                if (arrKeyValue[0].length() <= 0)
                    continue;
                // Only a piece with exactly one key and one value can match, and the first match
                // wins: for a=1&b=2&a=3 with key a the result is 1, while a= or a=b=c give null.
                if (arrKeyValue.length == 2 && arrKeyValue[0].equals(key)) {
                    ret = arrKeyValue[1];
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Rebuilds request with every piece whose key equals key given the new value, keeping all
     * other pieces in order; x=1&y=2&x=3 with key x and value 9 becomes x=9&y=2&x=9. Pieces
     * without =, with an empty key, with no value such as a=, or with extra = signs are copied
     * unchanged.
     */
    public static String getHttpParamsReplaceValue(String request, String key, String value) {
        if (request == null)
            return null;

        String finalStr = "";
        try {
            String[] arrStr = request.split("&");
            // This happens only when request holds nothing but separators, such as &&, which split
            // turns into an empty array.
            if (arrStr.length < 1)
                return null;
            for (int i = 0; i < arrStr.length; i++) {
                if (!arrStr[i].contains("=") || arrStr[i].length() <= 1) {
                    if (finalStr.length() > 0) {
                        finalStr += "&" + arrStr[i];
                    } else {
                        finalStr += arrStr[i];
                    }
                    continue;
                }

                String[] arrKeyValue = arrStr[i].split("=");
                String arrKeyValueNew;
                if (arrKeyValue.length > 0 && arrKeyValue[0].length() > 0) {
                    if (arrKeyValue.length == 2 && arrKeyValue[0].equals(key)) {
                        arrKeyValue[1] = value;
                        arrKeyValueNew = arrKeyValue[0] + "="
                                + arrKeyValue[1];
                    } else {
                        arrKeyValueNew = arrStr[i];
                    }
                } else {
                    arrKeyValueNew = arrStr[i];
                }

                if (finalStr.length() > 0) {
                    finalStr += "&" + arrKeyValueNew;
                } else {

                    finalStr += arrKeyValueNew;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalStr;
    }

    /**
     * 將url字符串分割成字符數組
     *
     * @param url
     * @return
     */
    public static String[] url2StringArray(String url) {
        if (url == null)
            return null;

        // A URL without ? comes back as a one-element array, so callers test for a length above 1
        // to find a query.
        if (!url.contains("?")) {
            return new String[]{url};
        }
        // The split happens at every ?, so in a?b?c the query seen by callers is b, and anything
        // after a second ? sits in later elements that callers in this class never read.
        String[] urlTmp = url.split("\\?");
        return urlTmp;

    }

    /**
     * 從url請求字符串中取出相對應的值
     *
     * @param url
     * @param key
     * @return
     */
    public static String getValueFromUrl(String url, String key) {
        String value = null;
        String[] arr = NetworkUtils.url2StringArray(url);
        if (arr != null && arr.length > 1) {
            String request = arr[1];
            value = getValueFormHttpParams(request, key);
        }
        return value;
    }


    /**
     * Builds a new header array on each call, reading the AppUtils and MainApplication values each
     * time instead of caching them. idfa and traceId are sent empty, and channelid and market both
     * carry getmChannelName. The request methods apply this set with setHeaders before adding
     * anything else.
     */
    public static Header[] getHeaderDuang(){
        Header[] headers = new Header[]{
                new BasicHeader("deviceId", AppUtils.getIMEI()),
                new BasicHeader("idfa", ""),
                new BasicHeader("os", "ANDROID"),
                new BasicHeader("osVersion", AppUtils.getOsVersion()),
                new BasicHeader("deviceType", AppUtils.getModel()),

                new BasicHeader("channelid", MainApplication.getmChannelName()),
                new BasicHeader("appVersion",AppUtils.getApplicationVersion()),
                new BasicHeader("h5Version",AppUtils.getH5Version()),

                new BasicHeader("traceId", ""),

                new BasicHeader("source", ApiConstants.API_SOURCE),

                new BasicHeader("clientType", "android"),

                new BasicHeader("market", MainApplication.getmChannelName()),
        };
        return headers;
    }

    /**
     * Joins every cookie in the client's store as name=value pairs separated by ;, so cookies a=1
     * and b=2 give a=1;b=2, and saves the string under the sessionId preference that the request
     * methods send as the Cookie header. An empty store leaves the saved value unchanged. The cast
     * holds for clients built by getHttpClient.
     */
    private void getSessionId(HttpClient httpClient){
        if(httpClient != null) {
            List<Cookie> cookies = ((AbstractHttpClient) (httpClient)).getCookieStore().getCookies();
            if (!cookies.isEmpty()) {
                String cookieStr = "";
                for (int i = 0; i < cookies.size(); i++) {
                    Cookie cookie = cookies.get(i);
                    String name = cookie.getName();
                    String value = cookie.getValue();
                    MLog.d(TAG, "name=" + name);
                    if (cookieStr.trim().length() < 1) {
                        cookieStr = name + "=" + value;
                    } else {
                        cookieStr += ";" + name + "=" + value;
                    }
                }

                PrefsUtils.putString(AppUtils.getAppContext(), "sessionId", cookieStr);
                MLog.d(TAG, "********************sessionID saved");
            }
        }
    }

    /**
     * Removes the WebView session cookies and then sets the saved sessionId string for
     * ApiConstants.getApiHost(). createInstance must run before CookieSyncManager.getInstance is
     * called for the sync.
     */
    public static void synCookies(Context context){
        String cookies = PrefsUtils.getString(AppUtils.getAppContext(),"sessionId");
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();

        cookieManager.setCookie(ApiConstants.getApiHost(),cookies);
        CookieSyncManager.getInstance().sync();
    }
    private String encodeUrl(String url){
        String lUrl = url;

        try {
            String[] lData = url2StringArray(url);
            if(lData.length > 1){
                lUrl = lData[0];
                String lRequest = lData[1];
                ArrayList<NameValuePair> lRequestList = httpParam2NameValuePair(lRequest);
                String params = "";
                for (NameValuePair pair : lRequestList) {
                    if (params.length() < 1) {
                        String lValue = URLEncoder.encode(pair.getValue(),"UTF-8");
                        params = pair.getName() +"="+ lValue;
                    } else {
                        String lValue = URLEncoder.encode(pair.getValue(),"UTF-8");
                        params += "&" + pair.getName() +"=" + lValue;
                    }
                }
                lUrl = lUrl + "?" + params;

            }
        }catch (Exception e){
            // on any encoding failure fall back to the original url
            lUrl = url;
        }


        return lUrl;
    }
}
