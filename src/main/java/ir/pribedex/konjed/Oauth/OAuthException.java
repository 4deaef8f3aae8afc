package ir.pribedex.konjed.Oauth;

/**
 * Unchecked exception that keeps a message together with the exception that caused it.
 */
public class OAuthException extends RuntimeException
{
  public OAuthException(String message, Exception e)
  {
    super(message,e);
  }
}
