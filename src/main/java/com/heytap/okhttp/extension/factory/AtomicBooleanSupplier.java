/*
 * Kotlin zero-argument function whose invoke builds a new AtomicBoolean set to false on each call.
 * INSTANCE and SECOND_INSTANCE differ only in classId, and both ids take branches with the same
 * result, so callers get an independent flag every time.
 */
package com.heytap.okhttp.extension.factory;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AtomicBooleanSupplier extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function0<Object> {
   public static final AtomicBooleanSupplier INSTANCE = new AtomicBooleanSupplier(0);
   public static final AtomicBooleanSupplier SECOND_INSTANCE = new AtomicBooleanSupplier(1);
   public final int classId;

   public AtomicBooleanSupplier(int classId) {
      super(0);
      this.classId = classId;
   }

   @Override
   public final Object invoke() {
      switch(this.classId) {
      case 0:
         return new AtomicBoolean(false);
      case 1:
         return new AtomicBoolean(false);
      default:
         throw null;
      }
   }
}
