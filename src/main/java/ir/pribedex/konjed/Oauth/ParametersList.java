/*
 * Keeps an ordered list of key/value Parameter objects and turns it into strings.
 * asFormUrlEncodedString joins the encoded pairs with '&', and asOauthBaseString encodes that
 * whole result again through OAuthEncoder. addQuerystring appends decoded pairs parsed from a
 * query string. sort returns a sorted copy and leaves this list's order unchanged.
 */
package ir.pribedex.konjed.Oauth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of key/value pairs.
 *
 */
public class ParametersList
{
  private final List<Parameter> params;

  public ParametersList()
  {
    params = new ArrayList<Parameter>();
  }

  ParametersList(List<Parameter> params)
  {
    // The list is copied, so sorting this instance never reorders the caller's list.
    this.params = new ArrayList<Parameter>(params);
  }

  public String asOauthBaseString()
  {
    // The joined string is encoded a second time, so its '&' and '=' separators end up escaped as
    // well.
    return OAuthEncoder.encode(asFormUrlEncodedString());
  }

  public String asFormUrlEncodedString()
  {

    if (params.size() == 0)
    {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    for (Parameter p : params)
    {
      builder.append('&').append(p.asUrlEncodedPair());
    }
    // Every pair is preceded by '&', and substring(1) removes the first one. For example, a=1 and
    // b=2 give "&a=1&b=2", which becomes "a=1&b=2".
    return builder.toString().substring(1);
  }

  /**
   * Add parameters from an HTTP Query String to the internal list
   *
   * @param queryString - a valid query string
   */
  public void addQuerystring(String queryString)
  {
    if (queryString != null && queryString.length() > 0)
    {
      for (String param : queryString.split("&"))
      {
        // A piece with no '=' becomes a key with an empty value: "flag" gives key "flag" and value
        // "".
        String pair[] = param.split("=");
        String key = OAuthEncoder.decode(pair[0]);
        String value = "";
        if (pair.length > 1)
        {
          value = OAuthEncoder.decode(pair[1]);
        }
        params.add(new Parameter(key, value));

      }
    }
  }

  public ParametersList sort()
  {
    ParametersList sorted = new ParametersList(params);
    // Order comes from Parameter's own compareTo; Collections.sort is stable, so equal parameters
    // keep their insertion order.
    Collections.sort(sorted.params);
    return sorted;
  }

}
