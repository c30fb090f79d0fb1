// Stand-in for the Fetch download library (fetch2 is not served by Maven): com.tonyodev.fetch2core.Func, a single-method interface so callers can pass lambdas.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
