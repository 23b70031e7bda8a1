/*
 * Stand-in for the Tencent stat SDK's event type (com.tencent.stat.a.f); a() is the code written
 * as "et".
 */
package com.tencent.stat.a;

public enum f {
    PAGE_VIEW(1), SESSION_ENV(2), ERROR(3), NETWORK_MONITOR(4);

    private final int code;

    f(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
