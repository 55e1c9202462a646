/*
 * A URL span that draws its link without an underline, plus a helper that swaps every URLSpan in a
 * text for one of these.
 */
package com.velrador.welcome.myapplication;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan
{
  public URLSpanNoUnderline(String url)
  {
    super(url);
  }
  
  @Override
  public void updateDrawState(TextPaint paint)
  {
    super.updateDrawState(paint);
    paint.setUnderlineText(false);
  }
  
  public static void removeUnderlines(Spannable p_Text)
  {
    URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);
    
    for (URLSpan span:spans)
    {
      int start = p_Text.getSpanStart(span);
      int end = p_Text.getSpanEnd(span);
      p_Text.removeSpan(span);
      // The new span keeps the same URL and range, so the link still works and only the underline
      // is gone.
      span = new URLSpanNoUnderline(span.getURL());
      p_Text.setSpan(span, start, end, 0);
    }
  }
}
