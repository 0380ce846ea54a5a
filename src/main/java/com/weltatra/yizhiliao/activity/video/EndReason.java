/*
 * Pairs each call-end cause with a fixed integer: getCode gives the number and name() the text.
 * Both must stay stable, since each is sent out of the app.
 */
package com.weltatra.yizhiliao.activity.video;

/**
 * Why a connected video call ended. The name is what the end-call request sends to the server;
 * the code travels in the RTC network-error broadcast.
 */
public enum EndReason {
    DEFAULT(0),
    REFUSE_CALL(1),
    CREATE_CALL_ERROR(2),
    JOIN_RENEW_ERR_CODE(3),
    FORBID_CUT_DOWN(4),
    AGORA_NEWWORK_ERROR(5),
    OFFLINE(6),
    NO_ENOUTH_MONEY(7),
    TIME_OUT(8);

    private final int code;

    EndReason(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
