package com.altemex.athena.phone.passport;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking helper around HttpURLConnection; each call opens and closes its own connection, so
 * nothing is shared between calls.
 */
public class HttpRequestUtil {

    /**
     * 向指定URL发送GET方法的请求，默认请求超时时间为30秒
     *
     * @param url 发送请求的URL
     * @return URL 所代表远程资源的响应结果
     * @throws Exception
     */
    public String sendGet(String url) throws Exception {
        // 30000 ms bounds both connecting and each wait for the response.
        return sendGet(url, 30000);
    }

    /**
     * 向指定 URL 发送POST方法的请求，默认请求超时时间为30秒
     *
     * @param url   发送请求的 URL
     * @param param 请求参数，请求参数应该是 key1=value1&key2=value2 的形式。
     * @return 所代表远程资源的响应结果
     * @throws Exception
     */
    public String sendPost(String url, String param) throws Exception {
        return sendPost(url, param, 30000);
    }

    /**
     * 向指定URL发送GET方法的请求
     *
     * @param url           发送请求的URL
     * @param connectTimeout 请求超时时间
     * @return URL 所代表远程资源的响应结果
     * @throws Exception
     */
    public String sendGet(String url, int connectTimeout) throws Exception {
        // A null or empty URL yields null, not an exception, so callers must check for null before
        // parsing the result.
        if (!StringHandler.isNullorEmpty(url)) {
            BufferedReader in = null;
            HttpURLConnection conn = null;
            StringBuilder result = new StringBuilder();
            try {
                URL realUrl = new URL(url);
                // 打开和URL之间的连接
                conn = (HttpURLConnection) realUrl.openConnection();
                // 设置通用的请求属性
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                conn.setRequestProperty("user-agent",
                        "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                // This bounds establishing the connection and each wait for the response, so a
                // server that accepts and then stalls ends in a SocketTimeoutException.
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(connectTimeout);
                conn.setRequestMethod("GET");
                // 建立实际的连接
                conn.connect();
                // 定义 BufferedReader输入流来读取URL的响应
                in = new BufferedReader(new InputStreamReader(conn
                        .getInputStream(), "UTF-8"));
                String line;
                // readLine strips line terminators, so a multi-line response comes back joined
                // into one line with no separators.
                while ((line = in.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                // Rethrows unchanged; the finally block still closes the reader and disconnects
                // first.
                throw e;
            } finally {
                // If close throws, disconnect is skipped and that exception replaces the one from
                // the try block.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            }
            return result.toString();
        }
        return null;
    }

    /**
     * 向指定 URL 发送POST方法的请求
     *
     * @param url           发送请求的 URL
     * @param param         请求参数，请求参数应该是 key1=value1&key2=value2 的形式。
     * @param connectTimeout 请求超时时间
     * @return 所代表远程资源的响应结果
     * @throws Exception
     */
    public String sendPost(String url, String param, int connectTimeout) throws Exception {
        return sendPost(url, param, connectTimeout, null);
    }

    public String sendPostJson(String url, String param) throws Exception {
        // The body is written by a PrintWriter that uses the platform default encoding, not UTF-8.
        return sendPost(url, param, 30000, "application/json;charset=utf-8");
    }

    /**
     * 向指定 URL 发送POST方法的请求
     *
     * @param contentType appliction/json or text/xml
     */
    public String sendPost(String url, String param, int connectTimeout, String contentType) throws Exception {
        // As in sendGet, an empty URL returns null without sending anything.
        if (!StringHandler.isNullorEmpty(url)) {
            PrintWriter out = null;
            BufferedReader in = null;
            HttpURLConnection conn = null;
            StringBuilder result = new StringBuilder();
            try {
                URL realUrl = new URL(url);
                // 打开和URL之间的连接
                conn = (HttpURLConnection) realUrl.openConnection();
                // 设置通用的请求属性
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                conn.setRequestProperty("user-agent",
                        "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                // With no content type given, HttpURLConnection usually sends form encoding by
                // default, which matches the key1=value1&key2=value2 param format.
                if (!TextUtils.isEmpty(contentType)) {
                    conn.setRequestProperty("content-type", contentType);
                }
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(connectTimeout);
                conn.setRequestMethod("POST");
                // 发送POST请求必须设置如下两行
                conn.setDoOutput(true);
                // Output must be enabled before getOutputStream is called, or that call throws.
                conn.setDoInput(true);
                // 获取URLConnection对象对应的输出流
                out = new PrintWriter(conn.getOutputStream());
                // 发送请求参数
                out.print(param);
                // flush输出流的缓冲
                out.flush();
                // 定义BufferedReader输入流来读取URL的响应
                in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                throw e;
            } finally {// 使用finally块来关闭输出流、输入流
                try {
                    // The writer is closed before the reader, and that closes the request body
                    // stream, which it has already written out.
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException ex) {
                    throw ex;
                }
            }
            return result.toString();
        }
        return null;
    }

}
