package com.android.mileslife.model.entity;

import com.android.mileslife.xutil.IsSignatureField;

/**
 * <b>Descriptions:</b> 步数上报的签名体. Fields marked with IsSignature = true are the ones
 * SignatureService signs; the token is signed although it is not sent in the payload.
 */
public class SignBody {

    /**
     * Device token (push token or the chat SDK token).
     */
    @IsSignatureField(IsSignature = true)
    private String device;

    /**
     * Date of the steps, "yyyyMMdd".
     */
    @IsSignatureField(IsSignature = true)
    private String day;

    /**
     * Server token fetched before the upload.
     */
    @IsSignatureField(IsSignature = true)
    private String token;

    @IsSignatureField(IsSignature = true)
    private long steps;

    /**
     * The user's phone.
     */
    @IsSignatureField(IsSignature = true)
    private String user;

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getSteps() {
        return steps;
    }

    public void setSteps(long steps) {
        this.steps = steps;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "SignBody{" +
                "device='" + device + '\'' +
                ", day='" + day + '\'' +
                ", steps=" + steps +
                ", user='" + user + '\'' +
                '}';
    }
}
