package okhttp3;

import java.io.IOException;

public interface A {

   M intercept(a_2 chain) throws IOException;

   public interface a_2 {
   }
}
