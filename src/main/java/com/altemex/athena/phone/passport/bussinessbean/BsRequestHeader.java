/*
 * Request envelope for a business call: a business type, a command name, a typed payload, a
 * version string and an authentication part. It can only be created through the nested Builder.
 * The Builder rejects an empty type or command, and the constructor then reads the stored access
 * token and the device IMEI into the authentication part.
 */
package com.altemex.athena.phone.passport.bussinessbean;

import android.content.Context;
import android.text.TextUtils;

import com.altemex.athena.phone.message.AppGlobalConstant;
import com.altemex.athena.phone.message.SystemUitls;
import com.altemex.athena.phone.util.SharedPerferenceUtil;

public class BsRequestHeader<T> {
    private String businessType;
    private String command;
    private T data;
    /**
     * Filled once in the constructor, so it holds the token that was stored at build time; a later
     * token refresh does not change an already built header.
     */
    private EffectiveToken tcl;
    /**
     * Defaults to 1.0.0 unless setVersion is called after building.
     */
    private String version = "1.0.0";

    /**
     * Private, so build() is the only way to create an instance and check() always runs first.
     */
    private BsRequestHeader(String businessType, String command, T data) {
        this.businessType = businessType;
        this.command = command;
        this.data = data;
        tcl = getEffective();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Reads the global application context and the saved access token on each call; if no token is
     * saved yet, the header carries whatever getAccessToken returns for that case.
     */
    private EffectiveToken getEffective() {
        Context context = AppGlobalConstant.getContext();
        String user_token = SharedPerferenceUtil.getAccessToken();
        String cliecntId = SystemUitls.getIMEI(context);
        return new EffectiveToken(cliecntId, user_token);
    }

    public static class Builder<E> {
        private String businessType;
        private String command;
        private E data;

        public Builder setBusinessType(String businessType) {
            this.businessType = businessType;
            return this;
        }

        public Builder setCommand(String command) {
            this.command = command;
            return this;
        }

        public Builder setData(E data) {
            this.data = data;
            return this;
        }

        /**
         * TextUtils.isEmpty treats both null and "" as empty, so either one throws; data is not
         * checked and may be null.
         */
        void check() {
            if (TextUtils.isEmpty(businessType)) {
                throw new IllegalArgumentException("businessType may not be null.");
            } else if (TextUtils.isEmpty(command)) {
                throw new IllegalArgumentException("command may not be null.");
            }
        }

        /**
         * Runs check() first, so an IllegalArgumentException is thrown before any token or IMEI
         * lookup happens.
         */
        public BsRequestHeader build() {
            check();
            return new BsRequestHeader(businessType, command, data);
        }
    }
}
