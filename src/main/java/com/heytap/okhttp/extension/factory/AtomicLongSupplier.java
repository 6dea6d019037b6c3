/*
 * Kotlin no-argument function that produces a fresh AtomicLong starting at 0 on each invoke. The
 * two shared instances carry classId 0 and 1, which select identical branches, so every returned
 * counter is separate.
 */
package com.heytap.okhttp.extension.factory;

import java.util.concurrent.atomic.AtomicLong;

public final class AtomicLongSupplier extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function0<Object> {
   public static final AtomicLongSupplier INSTANCE = new AtomicLongSupplier(0);
   public static final AtomicLongSupplier SECOND_INSTANCE = new AtomicLongSupplier(1);
   public final int classId;

   public AtomicLongSupplier(int classId) {
      super(0);
      this.classId = classId;
   }

   @Override
   public final Object invoke() {
      switch(this.classId) {
      case 0:
         return new AtomicLong(0L);
      case 1:
         return new AtomicLong(0L);
      default:
         throw null;
      }
   }
}
