/*
 * Client for the Passport account service: checks whether an account exists, sends and validates
 * SMS codes, registers users, logs in by code, password or voiceprint, resets passwords, and
 * exchanges a flush token for an access token. Form-based calls fill a header bean, sign it,
 * serialize it with formateParam, post it through HttpRequestUtil to RequestAddress.BASE_ADDRESS
 * plus a path, and parse the JSON reply into UserCResult with Gson. Voiceprint calls instead put
 * their parameters in the query string of passportServiceUrl, stream raw audio through
 * sendInputStream and parse a ResultVO. setSubSystemId must be called with a positive value before
 * any instance is constructed, and setPassportServiceUrl before the voiceprint calls.
 */
package com.altemex.athena.phone.passport;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.altemex.athena.phone.passport.bean.PhoneCodeHeader;
import com.altemex.athena.phone.passport.bean.UserAccountHeader;
import com.altemex.athena.phone.passport.bean.UserCResult;
import com.altemex.athena.phone.passport.bean.UserTokenHeader;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.vui.util.LogMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PassportClient {

    private static final String TAG                           = "PassportClient";
    private HttpRequestUtil httpUtil;
    private Gson gson;

    /**
     * Shared by all instances and zero until setSubSystemId runs; the constructor rejects zero.
     */
    private static int         subSystemId;
    public static final int    SUBSYSID                       = 4;
    /**
     * Base URL for the voiceprint calls only; the form-based calls use RequestAddress.BASE_ADDRESS
     * instead.
     */
    public static String passportServiceUrl;

    public PassportClient() throws Exception {
        this.httpUtil = new HttpRequestUtil();
        this.gson = new Gson();
        // The static field is read at construction time, so a zero or negative id makes
        // construction fail until setSubSystemId is given a positive value.
        if (subSystemId <= 0) {
            throw new Exception("业务系统在Passport中的标识必须大于零，请使用setSubSystemId()方法设置此值");
        }
    }

    /**
     * Takes effect for every instance, including ones already created, because each voiceprint URL
     * reads the static field again.
     */
    public static void setSubSystemId(int subsystemId) {
        PassportClient.subSystemId = subsystemId;
    }

    public static void setPassportServiceUrl(String url) {
        PassportClient.passportServiceUrl = url;
    }

    /**
     * 判断手机号或者邮箱对应的用户是否已存在
     *
     * @param account
     * @return 用户已存在时为真
     * @throws Exception
     */
    public boolean isUserExist(String account) throws Exception {
        if (StringHandler.isNullorEmpty(account)) {
            throw new Exception("参数不完整");
        }

        String url = RequestAddress.BASE_ADDRESS + "user/is_user_exist";
        UserAccountHeader header = new UserAccountHeader();
        header.setAccount(account);
        // The signature is computed only after all other fields are set, then stored on the same
        // header before formateParam serializes it.
        header.setSignature(header.generateSignature());
        String param = header.formateParam();
        String content;
        try {
            content = httpUtil.sendPost(url, param);
        } catch (Exception e) {
            // Any transport failure, including a timeout under the 30000 ms default, becomes an
            // exception whose message is just "0"; the original cause is dropped.
            throw new Exception("0");
        }
        LogMgr.d(TAG, "-->>isUserExist param:" + param + ";resposne:" + content);
        // Gson returns null for a null or empty body, for example when sendPost got an empty URL
        // and returned null, so the null check below covers that case too.
        UserCResult result = gson.fromJson(content, UserCResult.class);
        if (result == null || TextUtils.isEmpty(result.getReturnCode())) {
            throw new Exception("调用Passport系统出错");
        }

        // Only the exact code 0206 yields true; every other nonempty code, including 0000, yields
        // false rather than an exception.
        return result.getReturnCode().equals("0206");
    }

    /**
     * 根据手机号注册用户
     *
     * @param cell
     * @return
     * @throws Exception
     */
    public String regPassportByCell(String cell, String phoneCode, String pwd) throws Exception {
        // pwd is not checked, so a null or empty password is passed to the header as given.
        if (StringHandler.isNullorEmpty(cell) || StringHandler.isNullorEmpty(phoneCode)) {
            throw new Exception("参数不完整");
        }
        String url = RequestAddress.BASE_ADDRESS + "phone/register_user";
        PhoneCodeHeader header = new PhoneCodeHeader();
        header.setUserCell(cell);
        header.setPhoneCode(phoneCode);
        header.setPassword(pwd);
        header.setSignature(header.generateSignature());

        String param = header.formateParam();
        String content;
        try {
            content = httpUtil.sendPost(url, param);
        } catch (Exception e) {
            throw new Exception("0");
        }

        UserCResult result = gson.fromJson(content, UserCResult.class);
        if (result == null || TextUtils.isEmpty(result.getReturnCode())) {
            throw new Exception("调用Passport系统出错");
        }

        // Any code other than 0000 becomes a PassportCallException carrying the server message, or
        // the fallback text when that message is null or empty.
        if (!"0000".equals(result.getReturnCode())) {
            throw new PassportCallException(result.getMessage(), "手机验证码不正确");
        }
        // Concatenating with an empty string turns the passport id into a String.
        return result.getResult().getPassportId() + "";
    }

    /**
     * 调用短信系统发送手机验证码
     *
     * @param cell
     * @return
     * @throws Exception
     */
    public boolean sendPhoneCode(String cell) throws Exception {
        if (StringHandler.isNullorEmpty(cell)) {
            throw new Exception("手机号不能为空");
        }
        String url = RequestAddress.BASE_ADDRESS + "phone/send_phone_code";
        PhoneCodeHeader header = new PhoneCodeHeader();
        header.setUserCell(cell);
        header.setSignature(header.generateSignature());
        String param = header.formateParam();
        // Unlike most methods here, transport exceptions from sendPost reach the caller unchanged.
        String result = httpUtil.sendPost(url, param);
        LogMgr.d(TAG, "-->>sendPhoneCode requestParam:" + param + ";response:" + result);
        UserCResult response = gson.fromJson(result, UserCResult.class);
        // Only a null code is rejected here; an empty code reaches the comparison below and yields
        // false.
        if (response == null || response.getReturnCode() == null) {
            throw new Exception("调用Passport系统出错");
        } else {
            return "0000".equals(response.getReturnCode());
        }
    }

    /**
     * 验证手机验证码是否匹配
     *
     * @param phoneNum
     * @param phoneCode
     * @return boolean
     * @throws Exception
     */
    public boolean isPhoneCodeRight(String phoneNum, String phoneCode) throws Exception {
        if (StringHandler.isNullorEmpty(phoneNum) || StringHandler.isNullorEmpty(phoneCode)) {
            throw new Exception("参数不完整");
        }
        String url = RequestAddress.BASE_ADDRESS + "phone/validate_phone_code";
        PhoneCodeHeader param = new PhoneCodeHeader();
        param.setUserCell(phoneNum);
        param.setPhoneCode(phoneCode);
        param.setSignature(param.generateSignature());
        String paramStr = param.formateParam();
        String result;
        try {
            result = httpUtil.sendPost(url, paramStr);
        } catch (Exception e) {
            throw new Exception("0");
        }
        UserCResult response = gson.fromJson(result, UserCResult.class);
        if (response == null || TextUtils.isEmpty(response.getReturnCode())) {
            // A missing or unparseable reply is reported with message "2", distinct from the "0"
            // used for transport failures.
            throw new Exception("2");
        }

        return ("0000".equals(response.getReturnCode()));
    }

    /**
     * 根据手机号重置密码
     *
     * @param cell
     * @param phoneCode
     * @param newPwd
     * @return 真验证通过
     * @throws Exception
     */
    public boolean resetPwdByCell(String cell, String phoneCode, String newPwd) throws Exception {
        if (StringHandler.isNullorEmpty(cell) || StringHandler.isNullorEmpty(phoneCode)
                || StringHandler.isNullorEmpty(newPwd)) {
            throw new Exception("参数不完整");
        }
        String url = RequestAddress.BASE_ADDRESS + "phone/reset_pwd";
        PhoneCodeHeader header = new PhoneCodeHeader();
        header.setUserCell(cell);
        header.setPhoneCode(phoneCode);
        header.setPassword(newPwd);
        header.setSignature(header.generateSignature());

        String param = header.formateParam();
        String content;
        try {
            content = httpUtil.sendPost(url, param);
        } catch (Exception e) {
            throw new Exception("0");
        }
        UserCResult result = gson.fromJson(content, UserCResult.class);
        if (result == null || TextUtils.isEmpty(result.getReturnCode())) {
            throw new Exception("2");
        }

        // The 0401 check must come before the generic non-0000 check, or that code would be
        // reported as "3" instead of "4". Success always returns true, so failure is signalled
        // only by exceptions.
        if ("0401".equals(result.getReturnCode())) {
            throw new Exception("4");
        } else if (!"0000".equals(result.getReturnCode())) {
            throw new Exception("3");
        }

        return true;
    }

    /**
     * 根据手机号+验证码登录
     *
     * @return UserCResult
     * @throws Exception
     */
    public UserCResult loginByCell(String cell, String pwd) throws Exception {
        if (StringHandler.isNullorEmpty(cell) || StringHandler.isNullorEmpty(pwd)) {
            throw new Exception("用户登录信息不能为空");
        }

        String url = RequestAddress.BASE_ADDRESS + "phone/login";
        PhoneCodeHeader header = new PhoneCodeHeader();
        header.setUserCell(cell);
        // The second argument goes into the phone code field, not the password field.
        header.setPhoneCode(pwd);
        header.setSignature(header.generateSignature());

        String param = header.formateParam();
        String content;
        // With no try block, transport exceptions reach the caller unchanged rather than as "0".
        content = httpUtil.sendPost(url, param);

        UserCResult result = gson.fromJson(content, UserCResult.class);
        if (result == null || TextUtils.isEmpty(result.getReturnCode())) {
            throw new Exception("调用Passport系统出错");
        }

        if (!"0000".equals(result.getReturnCode())) {
            throw new PassportCallException(result.getMessage(), "手机验证码不正确");
        }
        // Returns the whole parsed result so the caller can read whatever ids and tokens it needs.
        return result;
    }

    /**
     * 根据手机号+密码登录
     *
     * @param account
     * @param pwd
     * @return flushToken
     * @throws Exception
     */
    public String loginByPassword(String account, String pwd) throws Exception {
        if (StringHandler.isNullorEmpty(account) || StringHandler.isNullorEmpty(pwd)) {
            throw new Exception("用户登录信息不能为空");
        }

        String url = RequestAddress.BASE_ADDRESS + "user/login";
        LogMgr.d(TAG, "user center url:" + url);
        UserAccountHeader header = new UserAccountHeader();
        header.setAccount(account);
        header.setPassword(pwd);
        header.setSignature(header.generateSignature());

        String param = header.formateParam();
        String content;
        try {
            content = httpUtil.sendPost(url, param);
        } catch (Exception e) {
            throw new Exception("0");
        }

        UserCResult result = gson.fromJson(content, UserCResult.class);
        if (result == null || TextUtils.isEmpty(result.getReturnCode())) {
            throw new Exception("2");
        }
        // Every non-0000 code collapses to message "1"; the server message is not kept.
        if (!"0000".equals(result.getReturnCode())) {
            throw new Exception("1");
        }
        // Returns only the flush token, which getAccessToken can then exchange for an access
        // token.
        return result.getResult().getFlushToken();
    }

    /**
     * 根据flushToken获取accessToken
     *
     * @param flushToken
     * @return accessToken
     * @throws Exception
     */
    public String getAccessToken(String flushToken) throws Exception {
        if (StringHandler.isNullorEmpty(flushToken)) {
            throw new Exception("flushToken is null");
        }

        String url = RequestAddress.BASE_ADDRESS + "token/get_access_token";
        LogMgr.d(TAG, "user center url:" + url);
        UserTokenHeader header = new UserTokenHeader();
        header.setFlushToken(flushToken);
        header.setSignature(header.generateSignature());

        String param = header.formateParam();
        String content;
        try {
            content = httpUtil.sendPost(url, param);
        } catch (Exception e) {
            throw new Exception("0");
        }
        LogMgr.d(TAG, "--->>getAccessToken response received");

        UserCResult result = gson.fromJson(content, UserCResult.class);
        if (result == null || TextUtils.isEmpty(result.getReturnCode())) {
            throw new Exception("2");
        }
        if (!"0000".equals(result.getReturnCode())) {
            throw new Exception("1");
        }
        // The validity time is stored in shared preferences before the token is returned, so it is
        // saved only for a 0000 reply.
        SharedPerferenceUtil.setAccessTokenValidTime(result.getResult().getValidTime());
        return result.getResult().getAccessToken();
    }

    /**
     * 调用Passport中的声纹注册服务
     *
     * @param passportId  通行证编号
     * @param tid         令牌
     * @param voicePrint  声纹数据流
     * @throws Exception
     */
    public void registerVpr(String passportId, String tid, InputStream voicePrint)
            throws Exception {
        if (StringHandler.isNullorEmpty(passportId) || StringHandler.isNullorEmpty(tid)
                || voicePrint == null) {
            throw new Exception("参数不完整");
        }
        // Only tid is URL-encoded; passportId and subSystemId are appended as they are.
        tid = URLEncoder.encode(tid, "UTF-8");
        String url = passportServiceUrl + "?method=registerVpr&subSystemId=" + subSystemId
                + "&passportId=" + passportId + "&token=" + tid;
        String result = sendInputStream(url, voicePrint);
        ResultVO response = gson.fromJson(result, ResultVO.class);
        if (response == null || response.getStatus() == null) {
            throw new Exception("调用Passport系统出错");
        }
        // Status is boxed and was checked for null above, so unboxing here cannot fail; any status
        // other than 0 is a failure.
        if (response.getStatus() != 0) {
            throw new PassportCallException(response.getMessage(), "声纹注册失败");
        }
    }

    /**
     * 调用服务端的声纹登录服务
     *
     * @param loginName 登录用户名
     * @return
     * @throws Exception
     */
    public String[] loginByVpr(String loginName, String loginType, InputStream voicePrint)
            throws Exception {
        if (StringHandler.isNullorEmpty(loginName) || StringHandler.isNullorEmpty(loginType)
                || voicePrint == null) {
            throw new Exception("参数不完整");
        }
        // Both values are URL-encoded before going into the query string, where loginType is sent
        // under the name clientId.
        loginName = URLEncoder.encode(loginName, "UTF-8");
        loginType = URLEncoder.encode(loginType, "UTF-8");
        String url = passportServiceUrl + "?method=loginByVpr&subSystemId=" + subSystemId
                + "&loginName=" + loginName + "&clientId=" + loginType;
        String result = sendInputStream(url, voicePrint);
        ResultVO response = gson.fromJson(result, ResultVO.class);
        if (response == null || response.getStatus() == null) {
            throw new Exception("调用Passport系统出错");
        }

        // Even status 0 counts as failure unless both passportId and token are nonempty; userName
        // is not checked and may be null in the returned array.
        if (response.getStatus() != 0
                || StringHandler.isNullorEmpty(response.getPassportId())
                || StringHandler.isNullorEmpty(response.getToken())) {
            throw new PassportCallException(response.getMessage(), "用户声纹验证失败");
        }

        // The array order is fixed: passport id, user name, token.
        return new String[]{response.getPassportId(), response.getUserName(),
                response.getToken()};
    }

    /**
     * 向指定URL发送流数据
     *
     * @param url
     * @param inputStream
     * @return
     * @throws Exception
     */
    private String sendInputStream(String url, InputStream inputStream) throws Exception {
        // Returns null without sending anything when the URL is null or empty or the stream is
        // null; both callers already reject a null stream.
        if (!StringHandler.isNullorEmpty(url) && inputStream != null) {
            OutputStream out = null;
            BufferedReader in = null;
            HttpURLConnection conn = null;
            StringBuilder result = new StringBuilder();
            try {
                URL realUrl = new URL(url);
                // 打开和URL之间的连接
                conn = (HttpURLConnection) realUrl.openConnection();

                // 发送POST请求必须设置如下两行
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // No connect or read timeout is set on this connection, unlike the requests made
                // through HttpRequestUtil.
                conn.setRequestProperty("content-type", "text/html");

                // 获取URLConnection对象对应的输出流
                out = conn.getOutputStream();
                // 发送请求参数
                int totalCount = 0;
                int  numReadByte = 0;
                // The stream is copied in chunks of up to 1 MiB; when each read fills the buffer,
                // a 2.5 MiB stream takes three writes of 1048576, 1048576 and 524288 bytes.
                byte[] bytes = new byte[1024 * 1024]; //1M
                // Copying stops at the first read that returns zero or less, with -1 meaning end
                // of stream; the caller's stream is not closed here.
                while ((numReadByte = inputStream.read(bytes, 0, bytes.length)) > 0) {
                    out.write(bytes, 0, numReadByte);
                    totalCount = totalCount + numReadByte;
                }
                // flush输出流的缓冲
                out.flush();
                // totalCount is used only for this console output.
                System.out.println("input stream size:" + totalCount);

                // 定义BufferedReader输入流来读取URL的响应
                in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                // Lines are joined without separators, so line breaks in the reply are lost before
                // Gson parses it.
                while ((line = in.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                // The wrapper keeps the original exception as its cause and adds a prefix to its
                // message.
                throw new Exception("向指定URL发送输入流时出错：" + e.getMessage(), e);
            } finally {// 使用finally块来关闭输出流、输入流
                // Errors while closing are printed and swallowed, so a response already read is
                // still returned.
                try {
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
                    ex.printStackTrace();
                }
            }
            return result.toString();
        }

        return null;
    }
}
