// Stand-in for the location SDK (its obfuscated names kept), over Android's LocationManager.
package com.tencent.a.a;

/**
 * Stand-in for the location SDK's listener: a(fix, 0 on success, hint) and a status callback.
 */
public interface c {
    void a(b location, int code, String hint);

    void a(String name, int status, String desc);
}
