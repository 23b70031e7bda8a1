/*
 * Common base for the statistics events. The constructor snapshots the context, the creation time,
 * a session id and values from StatConfig, n and the k helpers. b(JSONObject) writes those shared
 * fields, then hands the same object to the subclass's a(JSONObject). Each subclass names its type
 * through a(), and d() turns the whole event into a JSON string.
 */
package com.tencent.stat.a;

import android.content.Context;

import com.tencent.stat.DeviceInfo;
import com.tencent.stat.StatConfig;
import com.tencent.stat.n;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class e
{
  private static volatile boolean k_2 = false;
  protected String a = null;
  protected DeviceInfo d = null;
  protected long b;
  protected Context j = null;
  protected int e;
  protected int c;
  protected String f_2 = null;
  protected String g = null;
  protected String h;
  protected String i = null;

  e(Context context, int sessionId)
  {
    this.j = context;
    // Stored in seconds, not milliseconds: 12345678 ms is stored as 12345.
    this.b = (System.currentTimeMillis() / 1000L);
    this.c = sessionId;
    this.a = StatConfig.a(context);
    this.f_2 = StatConfig.c(context);
    this.d = n.a(context).b(context);
    this.e = com.tencent.stat.common.k.w(context);
    this.h = com.tencent.stat.common.k.n(context);
    this.g = StatConfig.b(context);
  }

  public abstract boolean a(JSONObject json)
    throws JSONException;

  public abstract f a();

  public long b()
  {
    return this.b;
  }

  /**
   * Any throwable, including a JSONException from the subclass, is swallowed and reported as
   * false, which can leave json half filled.
   */
  public boolean b(JSONObject json)
  {
    try
    {
      com.tencent.stat.common.k.a(json, "ky", this.a);
      json.put("et", a().a());
      if (this.d != null)
      {
        json.put("ui", this.d.e());
        com.tencent.stat.common.k.a(json, "mc", this.d.f());
        json.put("ut", this.d.g());
      }
      com.tencent.stat.common.k.a(json, "cui", this.f_2);
      // Session environment events omit "av" and "ch".
      if (a() != f.SESSION_ENV)
      {
        com.tencent.stat.common.k.a(json, "av", this.h);
        com.tencent.stat.common.k.a(json, "ch", this.g);
      }
      com.tencent.stat.common.k.a(json, "mid", StatConfig.d(this.j));
      json.put("idx", this.e);
      json.put("si", this.c);
      json.put("ts", this.b);
      // ia is written only when device info is present, using the same null check as above.
      if ((this.d != null) && (this.d.g() == 0) && (com.tencent.stat.common.k.E(this.j) == 1))
        json.put("ia", 1);
      return a(json);
    }
    catch (Throwable throwable)
    {
    }
    return false;
  }

  public Context c()
  {
    return this.j;
  }

  /**
   * Returns an empty string only if building the JSON throws outside b; a false result from b
   * still yields whatever was written.
   */
  public String d()
  {
    String str = "";
    try
    {
      JSONObject json = new JSONObject();
      b(json);
      str = json.toString();
      return str;
    }
    catch (Throwable throwable)
    {
    }
    return str;
  }
}
