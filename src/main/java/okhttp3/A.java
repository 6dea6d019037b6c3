/*
 * Interceptor contract: intercept takes a chain and returns a Response, possibly throwing
 * IOException.
 */
package okhttp3;

import java.io.IOException;

public interface A {

   Response intercept(a_2 chain) throws IOException;

   public interface a_2 {
   }
}
