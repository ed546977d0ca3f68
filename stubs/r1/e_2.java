// Stand-in for the encoders library's object encoder context.
package r1;

import java.io.IOException;

public interface e_2 {
    e_2 a(c_2 descriptor, Object obj) throws IOException;

    e_2 d(c_2 descriptor, long value) throws IOException;

    e_2 e(c_2 descriptor, int value) throws IOException;
}
