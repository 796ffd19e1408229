/*
 * Bundles an int b, a bo value c, two flags and an af, returning them through q's accessors;
 * comparisons subtract b values, and both merge methods cast their arguments and delegate to the
 * target's own a.
 */
package com.google.tagmanager.protobuf;

final class y implements q {
   int b;
   bo c;
   boolean d;
   boolean e;
   af<?> a;

   @Override
   public int compareTo(Object obj) {
      return a((y)obj);
   }

   @Override
   public int a() {
      return this.b;
   }

   @Override
   public bo b() {
      return this.c;
   }

   @Override
   public bt c() {
      return this.c.getJavaType();
   }

   @Override
   public boolean d() {
      return this.d;
   }

   @Override
   public boolean e() {
      return this.e;
   }

   public af<?> f() {
      return this.a;
   }

   @Override
   public aq a(aq target, ap source) {
      // Throws ClassCastException unless target is a t and source an r.
      return ((t)target).a((r)source);
   }

   @Override
   public as a(as target, as source) {
      return ((ab)target).a((ab)source);
   }

   // Orders by field number.
   public int a(y other) {
      return this.b - other.b;
   }
}
