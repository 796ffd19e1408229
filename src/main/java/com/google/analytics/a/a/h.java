/*
 * Declares nothing beyond ar; c implements it.
 */
package com.google.analytics.a.a;

import com.google.tagmanager.protobuf.ar;

public abstract interface h
  extends ar
{
}
