/*
 * Network monitor event. "op" is read once into a static field shared by all instances, "cn" is
 * read per instance, and "sp" comes from a(String). The org.json put drops "sp" when it is null.
 */
package com.tencent.stat.a;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class i extends e
{
  /**
   * Filled by the first instance only; later instances reuse it.
   */
  private static String k_3 = null;
  private String l = null;
  private String m = null;

  public i(Context context, int sessionId)
  {
    super(context, sessionId);
    this.l = com.tencent.stat.common.k.p(context);
    if (k_3 == null)
      k_3 = com.tencent.stat.common.k.m(context);
  }

  public void a(String serviceProvider)
  {
    this.m = serviceProvider;
  }

  @Override
  public f a()
  {
    return f.NETWORK_MONITOR;
  }

  @Override
  public boolean a(JSONObject json)
    throws JSONException
  {
    com.tencent.stat.common.k.a(json, "op", k_3);
    com.tencent.stat.common.k.a(json, "cn", this.l);
    json.put("sp", this.m);
    return true;
  }
}
