package ir.pribedex.konjed.Oauth;

/**
 * A key/value pair of an OAuth signature base string, ordered by key, then value.
 */
public class Parameter implements Comparable<Parameter>
{
  private final String key;
  private final String value;

  public Parameter(String key, String value)
  {
    this.key = key;
    this.value = value;
  }

  public String asUrlEncodedPair()
  {
    // Key and value are each encoded, so "a b" and "c" give "a%20b=c".
    return OAuthEncoder.encode(key).concat("=").concat(OAuthEncoder.encode(value));
  }

  /**
   * Compares the key and value as given. Equal keys are ordered by value, so repeated keys always
   * sort the same way. A null key or value throws.
   */
  public int compareTo(Parameter parameter)
  {
    int keyDiff = key.compareTo(parameter.key);
    return keyDiff != 0 ? keyDiff : value.compareTo(parameter.value);
  }
}
