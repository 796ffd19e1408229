/*
 * Message with three optional fields read from and written to the protocol buffer wire format.
 * Presence of each field is a bit in e_3 (1, 2, 4), set while parsing and tested by d(), f() and
 * h() before the values from e(), g() and i() are compared, hashed or written. Unrecognized input,
 * including field 1 numbers f.valueOf does not map, is kept in d and written after the known
 * fields. Serialized size, initialization check and hash are each computed once and cached.
 */
package com.google.analytics.a.a;

import com.google.tagmanager.protobuf.CodedOutputStream;
import com.google.tagmanager.protobuf.InvalidProtocolBufferException;
import com.google.tagmanager.protobuf.ad;
import com.google.tagmanager.protobuf.ap;
import com.google.tagmanager.protobuf.aq;
import com.google.tagmanager.protobuf.as;
import com.google.tagmanager.protobuf.at_2;

import java.io.IOException;

public final class c extends com.google.tagmanager.protobuf.r
  implements h
{
  private static final long serialVersionUID = 0L;
  public static at_2<c> a = new d();
  private static volatile as k;
  private static final c c = new c(true);
  int e_3;
  f f_2;
  int g;
  int h_2;
  final com.google.tagmanager.protobuf.h d;
  private byte i = -1;
  private int j = -1;
  
  /**
   * The default instance comes from the no-parse constructor, which assigns no field values, so
   * the defaults are applied here.
   */
  static
  {
    c.r();
  }
  
  /**
   * o, p and q return n, m and b under the types the superclass declares.
   */
  @Override
  public aq o()
  {
    return n();
  }
  
  @Override
  public aq p()
  {
    return m();
  }
  
  @Override
  public ap q()
  {
    return b();
  }
  
  private c(com.google.tagmanager.protobuf.t builder)
  {
    super(builder);
    this.d = builder.s();
  }
  
  private c(boolean noInit)
  {
    this.d = com.google.tagmanager.protobuf.h.a;
  }
  
  public static c a()
  {
    return c;
  }
  
  public c b()
  {
    return c;
  }
  
  private c(com.google.tagmanager.protobuf.k input, com.google.tagmanager.protobuf.m extensionRegistry)
    throws InvalidProtocolBufferException
  {
    // Defaults go in first so that fields absent from the input keep them.
    r();
    com.google.tagmanager.protobuf.j unknownFields = com.google.tagmanager.protobuf.h.i();
    CodedOutputStream unknownFieldsOutput = CodedOutputStream.a(unknownFields);
    boolean done = false;
    try
    {
      while (!done)
      {
        int tag = input.a();
        // A tag is field number times eight plus wire type: 8, 16 and 24 are fields 1 to 3 with
        // varint wire type, and 0 ends the input.
        switch (tag)
        {
        case 0: 
          done = true;
          break;
        case 8: 
          int rawValue = input.n();
          f value = f.valueOf(rawValue);
          // An unmapped number is not dropped: its tag and raw value go to the unknown-field
          // output, so a() writes them back.
          if (value == null)
          {
            unknownFieldsOutput.o(tag);
            unknownFieldsOutput.o(rawValue);
          }
          else
          {
            this.e_3 |= 1;
            this.f_2 = value;
          }
          break;
        case 16: 
          this.e_3 |= 2;
          this.g = input.f();
          break;
        case 24: 
          this.e_3 |= 4;
          this.h_2 = input.f();
          break;
        default: 
          // Any other tag goes to a(...) with the unknown-field output; a false return ends the
          // loop.
          if (!a(input, unknownFieldsOutput, extensionRegistry, tag)) {
            done = true;
          }
          break;
        }
      }
    }
    catch (InvalidProtocolBufferException e)
    {
      throw e.a(this);
    }
    catch (IOException e)
    {
      throw new InvalidProtocolBufferException(e.getMessage()).a(this);
    }
    finally
    {
      try
      {
        unknownFieldsOutput.a();
      }
      catch (IOException e) {}finally
      {
        // Unknown fields collected so far are stored in d even when parsing throws.
        this.d = unknownFields.a();
      }
      X();
    }
  }
  
  @Override
  public at_2<c> c()
  {
    return a;
  }
  
  public boolean d()
  {
    return (this.e_3 & 0x1) == 1;
  }
  
  public f e()
  {
    return this.f_2;
  }
  
  public boolean f()
  {
    return (this.e_3 & 0x2) == 2;
  }
  
  public int g()
  {
    return this.g;
  }
  
  public boolean h()
  {
    return (this.e_3 & 0x4) == 4;
  }
  
  public int i()
  {
    return this.h_2;
  }
  
  private void r()
  {
    this.f_2 = f.NO_CACHE;
    this.g = 0;
    this.h_2 = 0;
  }
  
  @Override
  public final boolean j()
  {
    // -1 means not yet checked; no field is required, so the first call stores 1 and later calls
    // return that.
    byte isInitialized = this.i;
    if (isInitialized != -1) {
      return isInitialized == 1;
    }
    this.i = 1;
    return true;
  }
  
  @Override
  public void a(CodedOutputStream output)
    throws IOException
  {
    // Computes and caches the serialized size in j before any bytes are written.
    k();
    if ((this.e_3 & 0x1) == 1) {
      output.c(1, this.f_2.getNumber());
    }
    if ((this.e_3 & 0x2) == 2) {
      output.a(2, this.g);
    }
    if ((this.e_3 & 0x4) == 4) {
      output.a(3, this.h_2);
    }
    output.c(this.d);
  }
  
  @Override
  public int k()
  {
    // -1 means not computed; only fields with their presence bit set add to the size, followed by
    // the length of d.
    int size = this.j;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((this.e_3 & 0x1) == 1) {
      size += CodedOutputStream.e(1, this.f_2.getNumber());
    }
    if ((this.e_3 & 0x2) == 2) {
      size += CodedOutputStream.d(2, this.g);
    }
    if ((this.e_3 & 0x4) == 4) {
      size += CodedOutputStream.d(3, this.h_2);
    }
    size += this.d.a();
    this.j = size;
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
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof c)) {
      return super.equals(obj);
    }
    c other = (c)obj;
    boolean result = true;
    // Presence flags must match, and values are compared only for fields that are present.
    result = (result) && (d() == other.d());
    if (d()) {
      result = (result) && (e() == other.e());
    }
    result = (result) && (f() == other.f());
    if (f()) {
      result = (result) && (g() == other.g());
    }
    result = (result) && (h() == other.h());
    if (h()) {
      result = (result) && (i() == other.i());
    }
    return result;
  }
  
  @Override
  public int hashCode()
  {
    // A nonzero b is the hash stored by an earlier call.
    if (this.b != 0) {
      return this.b;
    }
    // Each present field mixes in its field number and its value, so field 2 and field 3 holding
    // the same value hash differently.
    int hash = 779 + c.class.hashCode();
    if (d())
    {
      hash = hash * 37 + 1;
      hash = hash * 53 + ad.a(e());
    }
    if (f())
    {
      hash = hash * 37 + 2;
      hash = hash * 53 + g();
    }
    if (h())
    {
      hash = hash * 37 + 3;
      hash = hash * 53 + i();
    }
    hash = hash * 29 + this.d.hashCode();
    this.b = hash;
    return hash;
  }
  
  public static e l()
  {
    return e.m();
  }
  
  public e m()
  {
    return l();
  }
  
  public static e a(c prototype)
  {
    return l().a(prototype);
  }
  
  public e n()
  {
    return a(this);
  }
}
