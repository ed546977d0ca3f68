// Stand-in for Play services: a feature that a call needs.
package O0;

public final class c_2 {
}
