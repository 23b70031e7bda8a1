/*
 * Error event that keeps either the printed stack trace of a throwable or a possibly shortened
 * message, plus an error type. Both are added to the event JSON as "er" and "ea".
 */
package com.tencent.stat.a;

import android.content.Context;

import com.tencent.stat.StatConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class d extends e
{
  private String k_3;
  private int l;
  /**
   * Frame limit: a 250-frame trace keeps only its first 100.
   */
  private int m = 100;

  public d(Context context, int sessionId, int errorType, Throwable throwable)
  {
    super(context, sessionId);
    if (throwable != null)
    {
      // The wrapper's own frames are the stack of this constructor call; the original throwable's
      // trace is printed after them as its cause.
      Throwable wrapper = new Throwable(throwable);
      try
      {
        // keep at most m frames of the stack trace
        StackTraceElement[] stackTrace = wrapper.getStackTrace();
        if ((stackTrace != null) && (stackTrace.length > this.m))
        {
          StackTraceElement[] trimmed = new StackTraceElement[this.m];
          for (int j = 0; j < this.m; j++)
            trimmed[j] = stackTrace[j];
          wrapper.setStackTrace(trimmed);
        }
      }
      catch (Throwable trimError)
      {
        trimError.printStackTrace();
      }
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      wrapper.printStackTrace(printWriter);
      this.k_3 = stringWriter.toString();
      // With a null throwable neither field is set, so the text stays null and the type stays 0.
      this.l = errorType;
      printWriter.close();
    }
  }

  public d(Context context, int sessionId, String message, int errorType, int maxLength)
  {
    super(context, sessionId);
    if (message != null)
    {
      // Non-positive limits use StatConfig.t(); a 300-character message with a limit of 200 keeps
      // its first 200 characters.
      if (maxLength <= 0)
        maxLength = StatConfig.t();
      if (message.length() <= maxLength)
        this.k_3 = message;
      else
        this.k_3 = message.substring(0, maxLength);
    }
    this.l = errorType;
  }

  /**
   * Replaces the creation time that the base constructor recorded.
   */
  public void a(long timestamp)
  {
    this.b = timestamp;
  }

  @Override
  public f a()
  {
    return f.ERROR;
  }

  @Override
  public boolean a(JSONObject json)
    throws JSONException
  {
    com.tencent.stat.common.k.a(json, "er", this.k_3);
    json.put("ea", this.l);
    return true;
  }
}
