/*
 * Holds a protobuf message with four optional scalar fields and one repeated int field: enabled
 * (field 1), count (field 2), values (field 3), offset (field 4) and active (field 6). Instances
 * come from the stream-parsing constructor, the builder constructor, or the shared default
 * instance. Parsing records which scalar fields were present in bitField0, and the has-methods,
 * size computation, equality, hashing and writer all consult those bits. Tags the parser does not
 * recognize are collected into unknownFields and carried through size, equality, hashing and
 * output. The initialization check and serialized size are each computed once and cached; count is
 * the only field the check requires.
 */
package com.google.analytics.protos;

import com.google.tagmanager.protobuf.CodedOutputStream;
import com.google.tagmanager.protobuf.InvalidProtocolBufferException;
import com.google.tagmanager.protobuf.ad;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IntListMessage extends r
  implements IntListMessageOrBuilder
{
  public static at_2<IntListMessage> parser = new IntListMessageParser();
  /**
   * Shared empty instance built with the no-init constructor and given its field defaults by the
   * static block below; no presence bits are set, so it fails the count requirement in j().
   */
  private static final IntListMessage defaultInstance = new IntListMessage(true);
  private static final long serialVersionUID = 0L;
  private static volatile as descriptor = null;
  boolean active;
  /**
   * Presence bits are 1 = count, 2 = offset, 4 = active and 8 = enabled, which do not follow field
   * numbers, since enabled is field 1 but uses bit 8.
   */
  int bitField0;
  int count;
  boolean enabled;
  /**
   * Cached result of j(): -1 means not yet checked, 0 false, 1 true.
   */
  private byte memoizedIsInitialized = -1;
  /**
   * Cached byte size from k(); -1 means not yet computed.
   */
  private int memoizedSize = -1;
  int offset;
  /**
   * Holds fields with unrecognized tags collected during parsing; included in size, equality,
   * hashing and output.
   */
  final h unknownFields;
  /**
   * Repeated field 3, an empty list by default and wrapped as unmodifiable once parsing has filled
   * it.
   */
  List<Integer> values;

  static
  {
    defaultInstance.initFields();
  }

  /**
   * Only the builder's unknown fields are assigned in this constructor; the other fields are not
   * set here.
   */
  private IntListMessage(t builder)
  {
    super(builder);
    this.unknownFields = builder.s();
  }

  private IntListMessage(k input, m extensionRegistry)
    throws InvalidProtocolBufferException
  {
    initFields();
    // Bit 1 records that this parse has allocated its own values list, so the list is created once
    // even when values arrive both unpacked and packed.
    int mutableBitField0 = 0;
    boolean done = false;
    j unknownFieldsOutput = h.i();
    CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.a(unknownFieldsOutput);
    try
    {
      while (!done)
      {
        // Tags follow the protobuf wire format, field number times 8 plus wire type: 8 is field 1
        // varint, 16 field 2, 24 field 3 varint, 26 field 3 length-delimited, 32 field 4, 48 field
        // 6, and 0 ends the input.
        int tag = input.a();
        switch (tag)
        {
        case 0:
          done = true;
          break;
        case 8:
          this.bitField0 |= 8;
          this.enabled = input.i();
          break;
        case 16:
          this.bitField0 |= 1;
          this.count = input.f();
          break;
        case 24:
          if ((mutableBitField0 & 0x1) != 1)
          {
            this.values = new ArrayList();
            mutableBitField0 |= 1;
          }
          this.values.add(Integer.valueOf(input.f()));
          break;
        case 26:
          // packed encoding of the repeated values
          int limit = input.c(input.s());
          // Shares the list created by the unpacked case, so mixed encodings append to one list in
          // stream order.
          if ((mutableBitField0 & 0x1) != 1 && input.w() > 0)
          {
            this.values = new ArrayList();
            mutableBitField0 |= 1;
          }
          while (input.w() > 0)
            this.values.add(Integer.valueOf(input.f()));
          input.d(limit);
          break;
        case 32:
          this.bitField0 |= 2;
          this.offset = input.f();
          break;
        case 48:
          this.bitField0 |= 4;
          this.active = input.i();
          break;
        default:
          // Any other tag goes to the inherited handler along with the unknown-field stream; a
          // false result stops the loop.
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
      // Runs even when parsing fails, so the list is made unmodifiable in every case; the default
      // empty list is left as is when no values were read.
      if ((mutableBitField0 & 0x1) == 1)
        this.values = Collections.unmodifiableList(this.values);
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
        // throws.
        this.unknownFields = unknownFieldsOutput.a();
      }
      X();
    }
  }

  private IntListMessage(boolean noInit)
  {
    // Used only for defaultInstance; the other fields stay at Java defaults until the static block
    // calls initFields.
    this.unknownFields = h.a;
  }

  public static IntListMessage getDefaultInstance()
  {
    return defaultInstance;
  }

  private void initFields()
  {
    this.values = Collections.emptyList();
    this.count = 0;
    this.offset = 0;
    this.active = false;
    this.enabled = false;
  }

  public static IntListMessageBuilder newBuilder()
  {
    return IntListMessageBuilder.create();
  }

  public static IntListMessageBuilder newBuilderFrom(IntListMessage prototype)
  {
    return newBuilder().a(prototype);
  }

  public IntListMessage getDefaultInstanceForType()
  {
    return defaultInstance;
  }

  @Override
  public at_2<IntListMessage> c()
  {
    return parser;
  }

  public boolean getActive()
  {
    return this.active;
  }

  public int getCount()
  {
    return this.count;
  }

  public boolean getEnabled()
  {
    return this.enabled;
  }

  public int getOffset()
  {
    return this.offset;
  }

  public int getValuesCount()
  {
    return this.values.size();
  }

  public List<Integer> getValuesList()
  {
    return this.values;
  }

  public boolean hasActive()
  {
    return (this.bitField0 & 0x4) == 4;
  }

  public boolean hasCount()
  {
    return (this.bitField0 & 0x1) == 1;
  }

  public boolean hasEnabled()
  {
    return (this.bitField0 & 0x8) == 8;
  }

  public boolean hasOffset()
  {
    return (this.bitField0 & 0x2) == 2;
  }

  @Override
  public final boolean j()
  {
    byte initialized = this.memoizedIsInitialized;
    if (initialized != -1)
      return initialized == 1;
    // Count is the only required field; the other scalars and an empty values list do not affect
    // the result.
    if (!hasCount())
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
    int size = this.memoizedSize;
    if (size == -1)
    {
      size = 0;
      if ((this.bitField0 & 0x8) == 8)
        size += CodedOutputStream.b(1, this.enabled);
      if ((this.bitField0 & 0x1) == 1)
        size += CodedOutputStream.d(2, this.count);
      int dataSize = 0;
      for (int index = 0; index < this.values.size(); index++)
        dataSize += CodedOutputStream.g(this.values.get(index).intValue());
      // Each value also costs one tag byte, since tag 24 fits in one varint byte, so three values
      // add 3 bytes on top of their own encodings, matching the unpacked form written in a().
      size = size + dataSize + 1 * getValuesList().size();
      if ((this.bitField0 & 0x2) == 2)
        size += CodedOutputStream.d(4, this.offset);
      if ((this.bitField0 & 0x4) == 4)
        size += CodedOutputStream.b(6, this.active);
      size += this.unknownFields.a();
      this.memoizedSize = size;
    }
    return size;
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
    if (!(obj instanceof IntListMessage))
      return super.equals(obj);
    IntListMessage other = (IntListMessage) obj;
    // The values list is always compared; scalar fields compare presence first and values only
    // when present, so two unset fields are equal whatever they store.
    boolean result = getValuesList().equals(other.getValuesList());
    result = result && hasCount() == other.hasCount();
    if (hasCount())
      result = result && getCount() == other.getCount();
    result = result && hasOffset() == other.hasOffset();
    if (hasOffset())
      result = result && getOffset() == other.getOffset();
    result = result && hasActive() == other.hasActive();
    if (hasActive())
      result = result && getActive() == other.getActive();
    result = result && hasEnabled() == other.hasEnabled();
    if (hasEnabled())
      result = result && getEnabled() == other.getEnabled();
    result = result && this.unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode()
  {
    // A stored nonzero hash is reused; a hash that works out to 0 is recomputed on every call.
    if (this.b != 0)
      return this.b;
    int hash = IntListMessage.class.hashCode() + 779;
    // Each present field mixes in as (hash * 37 + field number) * 53 + value, e.g. count 5 applies
    // (hash * 37 + 2) * 53 + 5; absent fields and an empty list leave the hash unchanged.
    if (getValuesCount() > 0)
      hash = (hash * 37 + 3) * 53 + getValuesList().hashCode();
    if (hasCount())
      hash = (hash * 37 + 2) * 53 + getCount();
    if (hasOffset())
      hash = (hash * 37 + 4) * 53 + getOffset();
    if (hasActive())
      hash = (hash * 37 + 6) * 53 + ad.a(getActive());
    if (hasEnabled())
      hash = (hash * 37 + 1) * 53 + ad.a(getEnabled());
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

  public IntListMessageBuilder newBuilderForType()
  {
    return newBuilder();
  }

  public IntListMessageBuilder toBuilder()
  {
    return newBuilderFrom(this);
  }

  @Override
  public void a(CodedOutputStream output)
    throws IOException
  {
    // Fills memoizedSize before anything is written.
    k();
    if ((this.bitField0 & 0x8) == 8)
      output.a(1, this.enabled);
    if ((this.bitField0 & 0x1) == 1)
      output.a(2, this.count);
    // Values are written with one tag each, unpacked, even when they were read in packed form.
    for (int i = 0; i < this.values.size(); i++)
      output.a(3, this.values.get(i).intValue());
    if ((this.bitField0 & 0x2) == 2)
      output.a(4, this.offset);
    if ((this.bitField0 & 0x4) == 4)
      output.a(6, this.active);
    output.c(this.unknownFields);
  }
}
