package com.google.tagmanager.protobuf;

public class z<ContainingType extends ap, Type> {
   ap a;
   y b;

   public int a() {
      return this.b.a();
   }

   public ap b() {
      return this.a;
   }

   // Enum values are stored by their number.
   Object a(Object o) {
      // Other types pass through unchanged; an enum value that is not an ae throws
      // ClassCastException.
      return this.b.c() == bt.ENUM?Integer.valueOf(((ae)o).getNumber()):o;
   }
}
