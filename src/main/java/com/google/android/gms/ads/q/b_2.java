/*
 * Declares an interface with one int-returning method and one String-returning method.
 */
package com.google.android.gms.ads.q;

public interface b_2 {
    int p0();

    String h0();
}
