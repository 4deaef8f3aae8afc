/*
 * Percent-encodes and decodes UTF-8 text; encode patches URLEncoder's form-style output into the
 * OAuth form, and both methods wrap a missing charset in an OAuthException.
 */
package ir.pribedex.konjed.Oauth;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Percent-encoding as OAuth 1.0a wants it (RFC 3986: only A-Z a-z 0-9 - . _ ~ stay as they are).
 */
public class OAuthEncoder
{
  private static final String CHARSET = "UTF-8";

  public static String encode(String plain)
  {
    try
    {
      // URLEncoder writes a space as "+", keeps "*" and escapes "~", so "a b*~" first becomes
      // "a+b*%7E" and then "a%20b%2A~".
      return URLEncoder.encode(plain, CHARSET).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new OAuthException("Charset not found while encoding string: " + CHARSET, e);
    }
  }

  public static String decode(String encoded)
  {
    try
    {
      return URLDecoder.decode(encoded, CHARSET);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new OAuthException("Charset not found while decoding string: " + CHARSET, e);
    }
  }
}
