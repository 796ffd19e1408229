/*
 * Marker type implemented by IntPairMessage; declares no members beyond those it inherits.
 */
package com.google.analytics.protos;

import com.google.tagmanager.protobuf.ar;

public abstract interface IntPairMessageOrBuilder extends ar
{
}
