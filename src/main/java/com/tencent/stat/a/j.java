/*
 * Page view event that writes the page id as "pi", the referrer as "rf" and, only when a duration
 * was given, "du".
 */
package com.tencent.stat.a;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class j extends e
{
  String m = null;
  String l;
  Long k_3 = null;

  /**
   * Arguments come as referrer, then page id; the duration may be null.
   */
  public j(Context context, String referrer, String pageId, int sessionId, Long duration)
  {
    super(context, sessionId);
    this.m = referrer;
    this.l = pageId;
    this.k_3 = duration;
  }

  @Override
  public f a()
  {
    return f.PAGE_VIEW;
  }

  @Override
  public boolean a(JSONObject json)
    throws JSONException
  {
    com.tencent.stat.common.k.a(json, "pi", this.l);
    com.tencent.stat.common.k.a(json, "rf", this.m);
    if (this.k_3 != null)
      json.put("du", this.k_3);
    return true;
  }
}
