/*
 * Holds a protobuf message with two int fields, first (field 1) and second (field 2), both
 * required for initialization. The parsing constructor reads tags until the end marker, records
 * presence bits in bitField0 and routes unrecognized tags into unknownFields. The size, equality,
 * hashing and writing methods consult those bits, so unset fields are neither counted nor written.
 * The initialization check and serialized size are each computed once and cached in the memoized
 * fields.
 */
package com.google.analytics.protos;

import com.google.tagmanager.protobuf.CodedOutputStream;
import com.google.tagmanager.protobuf.InvalidProtocolBufferException;
import com.google.tagmanager.protobuf.ap;
import com.google.tagmanager.protobuf.aq;
import com.google.tagmanager.protobuf.as;
import com.google.tagmanager.protobuf.at_2;
import com.google.tagmanager.protobuf.h;
import com.google.tagmanager.protobuf.j;
import com.google.tagmanager.protobuf.k;
import com.google.tagmanager.protobuf.m;
import com.google.tagmanager.protobuf.r;
import com.google.tagmanager.protobuf.t;

import java.io.IOException;

public final class IntPairMessage extends r
  implements IntPairMessageOrBuilder
{
  public static at_2<IntPairMessage> parser = new IntPairMessageParser();
  private static final IntPairMessage defaultInstance = new IntPairMessage(true);
  private static final long serialVersionUID = 0L;
  private static volatile as descriptor = null;
  /**
   * Presence bits are 1 = first and 2 = second.
   */
  int bitField0;
  int first;
  /**
   * Cached result of j(): -1 means not yet checked, 0 false, 1 true.
   */
  private byte memoizedIsInitialized = -1;
  /**
   * Cached byte size from k(); -1 means not yet computed.
   */
  private int memoizedSize = -1;
  final h unknownFields;
  int second;

  static
  {
    defaultInstance.initFields();
  }

  private IntPairMessage(t builder)
  {
    super(builder);
    this.unknownFields = builder.s();
  }

  private IntPairMessage(k input, m extensionRegistry)
    throws InvalidProtocolBufferException
  {
    initFields();
    boolean done = false;
    j unknownFieldsOutput = h.i();
    CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.a(unknownFieldsOutput);
    try
    {
      while (!done)
      {
        // Tag 8 is field 1 and 16 is field 2, both varint under the protobuf wire format (field
        // number times 8 plus wire type); 0 ends the input.
        int tag = input.a();
        switch (tag)
        {
        case 0:
          done = true;
          break;
        case 8:
          this.bitField0 |= 1;
          this.first = input.f();
          break;
        case 16:
          this.bitField0 |= 2;
          this.second = input.f();
          break;
        default:
          // Other tags go to the inherited handler along with the unknown-field stream; a false
          // result ends the loop.
          if (!a(input, unknownFieldsCodedOutput, extensionRegistry, tag))
            done = true;
          break;
        }
      }
    }
    catch (InvalidProtocolBufferException localInvalidProtocolBufferException)
    {
      throw localInvalidProtocolBufferException.a(this);
    }
    catch (IOException localIOException)
    {
      throw new InvalidProtocolBufferException(localIOException.getMessage()).a(this);
    }
    finally
    {
      try
      {
        unknownFieldsCodedOutput.a();
      }
      catch (IOException localIOException)
      {
      }
      finally
      {
        // The nested finally makes sure the final unknownFields is assigned even if flushing
        // throws; the outer finally also runs when parsing fails.
        this.unknownFields = unknownFieldsOutput.a();
      }
      X();
    }
  }

  private IntPairMessage(boolean noInit)
  {
    // Used only for defaultInstance; first and second are set by initFields in the static block.
    this.unknownFields = h.a;
  }

  public static IntPairMessage getDefaultInstance()
  {
    return defaultInstance;
  }

  private void initFields()
  {
    this.first = 0;
    this.second = 0;
  }

  public static IntPairMessageBuilder newBuilder()
  {
    return IntPairMessageBuilder.create();
  }

  public static IntPairMessageBuilder newBuilderFrom(IntPairMessage prototype)
  {
    return newBuilder().a(prototype);
  }

  public IntPairMessage getDefaultInstanceForType()
  {
    return defaultInstance;
  }

  @Override
  public at_2<IntPairMessage> c()
  {
    return parser;
  }

  public int getFirst()
  {
    return this.first;
  }

  public int getSecond()
  {
    return this.second;
  }

  public boolean hasFirst()
  {
    return (this.bitField0 & 0x1) == 1;
  }

  public boolean hasSecond()
  {
    return (this.bitField0 & 0x2) == 2;
  }

  @Override
  public final boolean j()
  {
    byte initialized = this.memoizedIsInitialized;
    if (initialized != -1)
      return initialized == 1;
    // Both fields must be present, so a message missing either one, such as the default instance,
    // reports false.
    if (!hasFirst())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasSecond())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    this.memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public int k()
  {
    int i = this.memoizedSize;
    if (i == -1)
    {
      int k = 0;
      // Absent fields add nothing, so a message with no fields set and no unknown fields has size
      // 0.
      if ((this.bitField0 & 0x1) == 1)
        k = 0 + CodedOutputStream.d(1, this.first);
      int j = k;
      if ((this.bitField0 & 0x2) == 2)
        j = k + CodedOutputStream.d(2, this.second);
      i = j + this.unknownFields.a();
      this.memoizedSize = i;
    }
    return i;
  }

  @Override
  protected Object writeReplace()
  {
    return super.writeReplace();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
      return true;
    if (!(obj instanceof IntPairMessage))
      return super.equals(obj);
    IntPairMessage other = (IntPairMessage) obj;
    // Fields compare presence first and values only when present; unknown fields must also match.
    boolean result = hasFirst() == other.hasFirst();
    if (hasFirst())
      result = result && getFirst() == other.getFirst();
    result = result && hasSecond() == other.hasSecond();
    if (hasSecond())
      result = result && getSecond() == other.getSecond();
    result = result && this.unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode()
  {
    // A stored nonzero hash is reused; a hash that works out to 0 is recomputed on every call.
    if (this.b != 0)
      return this.b;
    int hash = IntPairMessage.class.hashCode() + 779;
    // Each present field mixes in as (hash * 37 + field number) * 53 + value; with first 5 and
    // second unset, only (hash * 37 + 1) * 53 + 5 is applied before the unknown fields.
    if (hasFirst())
      hash = (hash * 37 + 1) * 53 + getFirst();
    if (hasSecond())
      hash = (hash * 37 + 2) * 53 + getSecond();
    hash = hash * 29 + this.unknownFields.hashCode();
    this.b = hash;
    return hash;
  }

  @Override
  public aq o()
  {
    return toBuilder();
  }

  @Override
  public aq p()
  {
    return newBuilderForType();
  }

  @Override
  public ap q()
  {
    return getDefaultInstanceForType();
  }

  public IntPairMessageBuilder newBuilderForType()
  {
    return newBuilder();
  }

  public IntPairMessageBuilder toBuilder()
  {
    return newBuilderFrom(this);
  }

  @Override
  public void a(CodedOutputStream output)
    throws IOException
  {
    // Fills memoizedSize first; only present fields are written, followed by the unknown fields.
    k();
    if ((this.bitField0 & 0x1) == 1)
      output.a(1, this.first);
    if ((this.bitField0 & 0x2) == 2)
      output.a(2, this.second);
    output.c(this.unknownFields);
  }
}
