/*
 * Session environment event that adds "ut" when device info exists and the given config as "cfg"
 * when it is non-null. It then lets its helper of class a add its own fields.
 */
package com.tencent.stat.a;

import android.content.Context;

import com.tencent.stat.common.a;

import org.json.JSONException;
import org.json.JSONObject;

public class k extends e
{
  private JSONObject l = null;
  private a k;

  public k(Context context, int sessionId, JSONObject config)
  {
    super(context, sessionId);
    this.k = new a(context);
    this.l = config;
  }

  @Override
  public f a()
  {
    return f.SESSION_ENV;
  }

  @Override
  public boolean a(JSONObject json)
    throws JSONException
  {
    // The base class already wrote "ut" under the same check; this puts the same value again.
    if (this.d != null)
      json.put("ut", this.d.g());
    if (this.l != null)
      json.put("cfg", this.l);
    this.k.a(json);
    return true;
  }
}
