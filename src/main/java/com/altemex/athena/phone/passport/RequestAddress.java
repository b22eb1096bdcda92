/*
 * Holds the passport service base address and the relative paths for sending and checking phone
 * codes, registration, password or code login, password reset, access-token fetch and the
 * user-existence check.
 */
package com.altemex.athena.phone.passport;

public class RequestAddress {
    /**
     * Assigned once, when this class is initialized; later changes to
     * UserRequestClient.passportServiceUrl do not reach it.
     */
    public final static String BASE_ADDRESS = UserRequestClient.passportServiceUrl;

    //phone register
    public final static String PHONE_GET_PHONECODE = "phone/send_phone_code";//验证手机,获取短信验证码
    public final static String PHONE_USER_PHONECODE_REGISTER ="phone/register_user";//通过手机号和验证码注册用户
    public final static String PHONE_CHECK_PHONECODE_RIGHT = "phone/validate_phone_code";   //验证短信码是否正确
    public final static String PHONE_USER_PASSWORD_LOGIN    =   "user/login";  //通过用户名、邮箱、手机号和密码登录
    public final static String PHONE_USER_PHONECODE_LOGIN   =   "phone/login";  //通过手机号和验证码登录
    public final static String PHONE_RESET_PASSWORD_PHONECODE   =   "phone/reset_pwd"; //通过手机号和验证码重置密码
    //获取ACCESSTOKEN
    public final static String TOKEN_GET_ACCESS_TOKEN = "token/get_access_token";
    //用户是否存在
    public final static String USER_IS_EXIST_REGISTER = "user/is_user_exist";

}
