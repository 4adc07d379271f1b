/*
 * Stand-in for IronSource's interstitial listener (IronSource's SDK is not served here), under the
 * short name the app implements. The stand-in g0 calls a(error) when a load fails and f(error) when
 * a show fails; no ad ever loads, so the other callbacks are never called.
 */
package b.e.e.r1;

import b.e.e.o1.c_2;

public interface l {
    void a(c_2 error);

    void c();

    void f(c_2 error);

    void g();

    void h();

    void i();

    void k();
}
