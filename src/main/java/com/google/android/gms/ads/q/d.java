/*
 * Declares an interface of six no-argument methods, one method taking a b_2 and one taking an int.
 */
package com.google.android.gms.ads.q;

public interface d {
    void Q();

    void R();

    void S();

    void T();

    void U();

    void a(b_2 item);

    void b(int code);

    void o0();
}
