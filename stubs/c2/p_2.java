// Stand-in for the UI engine's result of one method call.
package c2;

public interface p_2 {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
