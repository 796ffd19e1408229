/*
 * Maps a number to its f value through f.valueOf, returned under af's ae type.
 */
package com.google.analytics.a.a;

import com.google.tagmanager.protobuf.ae;
import com.google.tagmanager.protobuf.af;

final class g
  implements af
{
  @Override
  public ae b(int number)
  {
    return a(number);
  }
  
  public f a(int number)
  {
    return f.valueOf(number);
  }
}
