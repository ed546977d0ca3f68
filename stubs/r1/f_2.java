// Stand-in for the encoders library's value encoder.
package r1;

import java.io.IOException;

public interface f_2 {
    void a(Object obj, app.proto.h_2 context) throws IOException;
}
