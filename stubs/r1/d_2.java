// Stand-in for the encoders library's object encoder.
package r1;

import java.io.IOException;

public interface d_2 {
    void a(Object obj, e_2 context) throws IOException;
}
