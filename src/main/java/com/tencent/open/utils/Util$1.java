/*
 * Background thread that hands its context and bundle, with a fixed report address and the method
 * GET, to HttpUtils.a; any exception is caught and its message passed to f.d.
 */
package com.tencent.open.utils;

import android.content.Context;
import android.os.Bundle;

import com.tencent.open.a.f;

final class Util$1 extends Thread
{
  final Context a;
  final Bundle b;

  Util$1(Context context, Bundle bundle)
  {
    this.a = context;
    this.b = bundle;
  }

  @Override
  public void run()
  {
    try
    {
      HttpUtils.a(this.a, "http://cgi.qplus.com/report/report", "GET", this.b);
      return;
    }
    catch (Exception exception)
    {
      f.d(Util.a_3, "reportBernoulli has exception: " + exception.getMessage());
    }
  }
}
